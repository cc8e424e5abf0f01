/*
 * Binds Consume records to list rows showing a description, the post time and an amount, and
 * recycles rows through a ViewHolder held in each row's tag. The description comes from
 * Utils.getConsumeTypeDes using the record's type and bank type. The amount's color comes from
 * Utils.getCargoTypeColor using the type, and Color.parseColor throws on any string it cannot read
 * as a color.
 */
package com.bririlin.bibicargo.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bririlin.bibicargo.R;
import com.bririlin.bibicargo.model.Consume;
import com.bririlin.bibicargo.utils.Utils;

import java.util.List;

public class ConsumeAdapter extends BaseAdapter {
	private List<Consume> list;
	
	
	private Context context;
	private ViewHolder holder;
	public ConsumeAdapter(Context context,List<Consume> list) {
		this.list = list;
		this.context = context;
	}
	@Override
	public int getCount() {
		return list.size();
	}
	
	@Override
	public Object getItem(int position) {
		return null;
	}
	
	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.activity_consume_list_item, null);
			holder.tv_consume_type_des = (TextView)convertView.findViewById(R.id.tv_consume_type_des);
			holder.tv_time = (TextView)convertView.findViewById(R.id.tv_time);
			holder.tv_consume_detail = (TextView)convertView.findViewById(R.id.tv_consume_detail);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		holder.tv_consume_type_des.setText(Utils.getConsumeTypeDes(list.get(position).getType(),list.get(position).getBank_type()));
		holder.tv_time.setText(list.get(position).getPost_time());
		// The amount appears exactly as the string getLastMoney returns, with no unit or sign
		// added here.
		holder.tv_consume_detail.setText(list.get(position).getLastMoney());
		holder.tv_consume_detail.setTextColor(Color.parseColor(Utils.getCargoTypeColor(list.get(position).getType())));
		return convertView;
	}
	private static class ViewHolder{
		TextView tv_consume_type_des;
		TextView tv_time;
		TextView tv_consume_detail;
	}
}
