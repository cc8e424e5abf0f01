/*
 * Binds each tracking record to the shared two-line row, with the record's getContext() text in
 * tv_text and its getTime() text in tv_time. The constructor stores the caller's list without
 * copying it, so changes to that list show only after notifyDataSetChanged. Each row is inflated
 * once, and its text views are kept in a ViewHolder stored as the view's tag for reuse.
 */
package com.bririlin.bibicargo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bririlin.bibicargo.R;
import com.bririlin.bibicargo.model.LogisticsInfo;

import java.util.List;

/**
 * Lists tracking records: what happened, and when.
 */
public class CargoLogisticsInfoAdapter extends BaseAdapter {
	private List<? extends LogisticsInfo> list;
	private Context context;
	/**
	 * Only a scratch slot for the holder of the row being bound right now; each row's own holder
	 * lives in its view's tag.
	 */
	private ViewHolder holder;

	public CargoLogisticsInfoAdapter(Context context, List<? extends LogisticsInfo> list) {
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
		// The position doubles as the id, so an id follows the slot rather than the record when
		// the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated and its two text views are looked up once; a recycled row gets
		// them back from its tag and skips findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_two_lines, null);
			holder.tv_text = (TextView) convertView.findViewById(R.id.tv_text);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_text.setText(list.get(position).getContext());
		holder.tv_time.setText(list.get(position).getTime());
		return convertView;
	}

	private static class ViewHolder {
		TextView tv_text;
		TextView tv_time;
	}
}
