/*
 * Binds CargoModel orders to list rows, filling in the order number, status, weight, service,
 * packaging fee, both prices, the pickup address and an optional payment line. Status text and
 * color both come from Utils keyed on the order status. The color string is parsed with
 * Color.parseColor, which throws if it is not a valid color. Two click areas report the row
 * position to one onItemListener: the order-number bar goes to onItemPayClick and the rest of the
 * item to onItemLookClick. setOnItemListener must therefore be called before rows are tapped.
 */
package com.bririlin.bibicargo.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bririlin.bibicargo.R;
import com.bririlin.bibicargo.model.CargoModel;
import com.bririlin.bibicargo.utils.Utils;

import java.util.List;

public class CargoAdapter extends BaseAdapter {
	private List<CargoModel> list;
	
	private Context context;
	private ViewHolder holder;
	private onItemListener mOnItemListener;
	public CargoAdapter(Context context,List<CargoModel> list) {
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.activity_cargo_list_item, null);
			holder.flow_number_tv = (TextView)convertView.findViewById(R.id.flow_number_tv);
			holder.flow_number_status_tv = (TextView)convertView.findViewById(R.id.flow_number_status_tv);
			holder.weight_tv = (TextView)convertView.findViewById(R.id.weight_tv);
			holder.server_tv = (TextView)convertView.findViewById(R.id.server_tv);
			holder.package_money_tv = (TextView)convertView.findViewById(R.id.package_money_tv);
			holder.order_money_tv = (TextView)convertView.findViewById(R.id.order_money_tv);
			holder.pay_type_tv = (TextView)convertView.findViewById(R.id.pay_type_tv);
			holder.receive_address_tv = (TextView)convertView.findViewById(R.id.receive_address_tv);
			holder.flow_number_layout = (RelativeLayout)convertView.findViewById(R.id.flow_number_layout);
			holder.item_linear = (LinearLayout)convertView.findViewById(R.id.item_linear);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		holder.flow_number_tv.setText("訂單編號:"+list.get(position).getFlow_number());
		holder.flow_number_status_tv.setText(Utils.getCargoTypeDes(list.get(position).getStatus()));
		holder.flow_number_status_tv.setTextColor(Color.parseColor(Utils.getCargoTypeColor(list.get(position).getStatus())));
		holder.weight_tv.setText("重量:"+list.get(position).getWeight()+"KG");
		holder.server_tv.setText("服務:"+Utils.changeString(list.get(position).getServerName()));
		holder.package_money_tv.setText("包裝費:"+list.get(position).getBagging_fee()+"HKD");
		// Both currencies share one line; for example, 100 HKD and 88 RMB display as
		// "價格:100HKD:88RMB".
		holder.order_money_tv.setText("價格:"+list.get(position).getMoney_hkd()+"HKD:"+list.get(position).getMoney_rmb()+"RMB");
		holder.receive_address_tv.setText("提派地址："+list.get(position).getAddress());
		// The payment line holds the pay type followed by a space and the order number, for
		// example "付款方式:X 123".
		if(Utils.isNotEmpty(list.get(position).getPay_type())){
			// a recycled row may have been hidden for an item without a pay type
			holder.pay_type_tv.setVisibility(View.VISIBLE);
			holder.pay_type_tv.setText("付款方式:"+list.get(position).getPay_type()+" "+Utils.changeString(list.get(position).getOrder_no()));
		}else{
			holder.pay_type_tv.setVisibility(View.GONE);
		}
		// The click listeners are set again on each bind so the captured final position matches
		// the order now shown in this row. The callbacks receive only the position, so the caller
		// looks the order up in its own list.
		holder.flow_number_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mOnItemListener.onItemPayClick(position);
			}
		});
		holder.item_linear.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mOnItemListener.onItemLookClick(position);
			}
		});
		return convertView;
	}
	private static class ViewHolder{
		TextView flow_number_tv;
		TextView flow_number_status_tv;
		TextView weight_tv;
		TextView server_tv;
		TextView package_money_tv;
		TextView order_money_tv;
		TextView pay_type_tv;
		TextView receive_address_tv;
		RelativeLayout flow_number_layout;
		LinearLayout item_linear;
	}
	public interface onItemListener{
		void onItemPayClick(int position);
		void onItemLookClick(int position);
	}
	public void setOnItemListener(onItemListener listener){
		this.mOnItemListener = listener;
	}
}
