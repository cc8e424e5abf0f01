/*
 * Each row is a bare ImageView built in code, so the resource id handed to the constructor plays
 * no part in building rows. Glide loads each URL into its row, and the same URL is set as the
 * content description.
 */
package com.bririlin.bibicargo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Shows pictures by URL, one per row, through Glide.
 */
public class ImageAdapter extends ArrayAdapter<String> {

	public ImageAdapter(Context context, int resource, String[] urls) {
		super(context, resource, urls);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = (ImageView) convertView;
		if (imageView == null) {
			imageView = new ImageView(getContext());
			// Every row is the full width and a fixed 600 px high, and FIT_CENTER fits the whole
			// picture inside that box without cropping.
			imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 600));
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		}
		imageView.setContentDescription(getItem(position));
		// The load is requested again on every bind, so a recycled view has its earlier request
		// replaced by Glide and shows the URL of its current position.
		Glide.with(getContext()).load(getItem(position)).into(imageView);
		return imageView;
	}
}
