/*
 * Stand-in for the 1.x banner library's image loader type (com.youth.banner, served by no
 * registry): Banner shows each picture through the subclass the app hands it.
 */
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {

    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
