/*
 * Binds a list of Address records to list rows and reuses inflated rows through a ViewHolder
 * stored in each row's tag. Each row shows the contact name, the phone, a joined address, and a
 * default marker only for the default address. Tapping the edit area passes that address's id to
 * the listener, so setOnItemEditListener must be called before any row can be tapped.
 */
package com.bririlin.bibicargo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bririlin.bibicargo.R;
import com.bririlin.bibicargo.model.Address;

import java.util.List;

public class AddressAdapter extends BaseAdapter {
	private List<Address> list;
	
	
	private Context context;
	private ViewHolder holder;
	private onItemEditListener mOnItemEditListener;
	public AddressAdapter(Context context,List<Address> list) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.activity_address_list_item, null);
			holder.receive_name = (TextView)convertView.findViewById(R.id.receive_name);
			holder.receive_telephone = (TextView)convertView.findViewById(R.id.receive_telephone);
			holder.receive_address = (TextView)convertView.findViewById(R.id.receive_address);
			holder.edit_layout = (LinearLayout)convertView.findViewById(R.id.edit_layout);
			holder.default_button = (TextView)convertView.findViewById(R.id.default_button);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		// The listener is replaced on each bind so it captures this call's position rather than
		// the item the recycled row showed before.
		holder.edit_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mOnItemEditListener.onEditClick(list.get(position).getId());
			}
		});
		// Only an is_default of 1 shows the marker; any other value hides it, which also clears a
		// marker left on a recycled row.
		if(list.get(position).getIs_default()==1){
			holder.default_button.setVisibility(View.VISIBLE);
		}else{
			holder.default_button.setVisibility(View.GONE);
		}
		holder.receive_name.setText(list.get(position).getLink_name());
		holder.receive_telephone.setText(list.get(position).getLink_telephone());
		// The four parts are joined with no separator, so province "A", city "B", country "C" and
		// address "D" display as "ABCD".
		holder.receive_address.setText(list.get(position).getProvince()+list.get(position).getCity()+list.get(position).getCountry()+list.get(position).getAddress());
		return convertView;
	}
	private static class ViewHolder{
		TextView receive_name;
		TextView receive_telephone;
		TextView receive_address;
		TextView default_button;
		LinearLayout edit_layout;
	}
	public interface onItemEditListener{
		void onEditClick(int id);
	}
	public void setOnItemEditListener(onItemEditListener listener){
		this.mOnItemEditListener = listener;
	}
}
