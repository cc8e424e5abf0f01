/*
 * Lets the banner library load its images through Glide, stretching each image to fill its
 * ImageView with FIT_XY and ignoring the aspect ratio.
 */
package com.bririlin.bibicargo.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.youth.banner.loader.ImageLoader;

public class GlideImageLoader extends ImageLoader {
	
    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
    	imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        //Glide 加载图片简单用法
        Glide.with(context).load(path).into(imageView);
    }
}
