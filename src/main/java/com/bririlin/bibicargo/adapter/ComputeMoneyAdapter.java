/*
 * Binds each freight estimate entry to a three-field row showing the route name, the billed weight
 * and the price. Each row is inflated once and keeps its three text views in a ViewHolder set as
 * the view's tag, so a recycled row only has its text replaced. The list is held by reference, and
 * getCount reads its current size.
 */
package com.bririlin.bibicargo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bririlin.bibicargo.R;
import com.bririlin.bibicargo.model.ComputeMoneyModel;

import java.util.List;

/**
 * Lists each channel of the freight estimate with the billed weight and its price.
 */
public class ComputeMoneyAdapter extends BaseAdapter {
	private List<ComputeMoneyModel> list;
	private Context context;
	/**
	 * Scratch slot for the holder of the row being bound; the lasting holder for each row is its
	 * tag.
	 */
	private ViewHolder holder;

	public ComputeMoneyAdapter(Context context, List<ComputeMoneyModel> list) {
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
		// Only a new row pays for inflation and the three lookups; a recycled row reuses the
		// holder from its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.compute_money_item, null);
			holder.tv_route = (TextView) convertView.findViewById(R.id.tv_route);
			holder.tv_weight = (TextView) convertView.findViewById(R.id.tv_weight);
			holder.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_route.setText(list.get(position).getRouteName());
		// The unit is appended by string concatenation, with no space and no conversion, to
		// whatever value the model returns.
		holder.tv_weight.setText(list.get(position).getWeight() + "KG");
		// The price gets the same fixed RMB suffix, whatever currency the model's number is in.
		holder.tv_money.setText(list.get(position).getMoney() + "RMB");
		return convertView;
	}

	private static class ViewHolder {
		TextView tv_route;
		TextView tv_weight;
		TextView tv_money;
	}
}
