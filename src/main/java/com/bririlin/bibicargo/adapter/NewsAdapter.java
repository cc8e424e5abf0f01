/*
 * Binds each News item to the shared two-line row layout, with the title in tv_text and the post
 * time in tv_time. Rows are recycled in the same way as in the tracking-list adapter, through a
 * ViewHolder kept in each view's tag.
 */
package com.bririlin.bibicargo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bririlin.bibicargo.R;
import com.bririlin.bibicargo.model.News;

import java.util.List;

/**
 * Lists news titles with their time.
 */
public class NewsAdapter extends BaseAdapter {
	private List<News> list;
	private Context context;
	/**
	 * Scratch slot only; each row's holder is stored in and read back from its tag.
	 */
	private ViewHolder holder;

	public NewsAdapter(Context context, List<News> list) {
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated and looked up once; after that the row is reused through its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_two_lines, null);
			holder.tv_text = (TextView) convertView.findViewById(R.id.tv_text);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_text.setText(list.get(position).getTitle());
		holder.tv_time.setText(list.get(position).getPost_time());
		return convertView;
	}

	private static class ViewHolder {
		TextView tv_text;
		TextView tv_time;
	}
}
