/*
 * Binds ItemRegister goods records to list rows that show the post time, tracking number, courier,
 * dimensions, actual and volumetric weight, content and a picture. The three dimension strings are
 * converted to doubles by Utils and passed to Utils.volumeCountsWeight to get the volumetric
 * weight. Pictures come from one AsyncImageLoader created per adapter. A drawable it returns at
 * once is shown immediately; otherwise a placeholder icon is shown until the callback delivers the
 * image.
 */
package com.bririlin.bibicargo.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bririlin.bibicargo.R;
import com.bririlin.bibicargo.model.ItemRegister;
import com.bririlin.bibicargo.utils.AsyncImageLoader;
import com.bririlin.bibicargo.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class CargoItemRegisterAdapter extends BaseAdapter {
	private List<ItemRegister> list;
	
	
	private Context context;
	private ViewHolder holder;
	public List<ItemRegister> itemRegisterIdList = new ArrayList<ItemRegister>();
	private AsyncImageLoader asyncImageLoader;
	public CargoItemRegisterAdapter(Context context,List<ItemRegister> list) {
		this.list = list;
		this.context = context;
		asyncImageLoader = new AsyncImageLoader();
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
			convertView = LayoutInflater.from(context).inflate(R.layout.activity_cargo_list_goods_item, null);
			holder.tv_create_time = (TextView)convertView.findViewById(R.id.tv_create_time);
			holder.tv_express_number = (TextView)convertView.findViewById(R.id.tv_express_number);
			holder.tv_express_company = (TextView)convertView.findViewById(R.id.tv_express_company);
			holder.tv_weight = (TextView)convertView.findViewById(R.id.tv_weight);
			holder.tv_volume = (TextView)convertView.findViewById(R.id.tv_volume);
			holder.tv_item_content = (TextView)convertView.findViewById(R.id.tv_item_content);
			holder.item_good_img = (ImageView)convertView.findViewById(R.id.item_good_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		holder.tv_create_time.setText(list.get(position).getPost_time());
		holder.tv_express_number.setText(list.get(position).getExpress_number());
		holder.tv_express_company.setText("快遞公司："+list.get(position).getExpress_company());
		String weight_long = list.get(position).getWeight_long();
		String weight_height = list.get(position).getWeight_height();
		String weight_wide = list.get(position).getWeight_wide();
		// The dimensions are passed to volumeCountsWeight in the order length, width, height, the
		// same order the volume text below lists them.
		double longCm = Utils.stringTransformDouble(weight_long);
		double heightCm = Utils.stringTransformDouble(weight_height);
		double wideCm = Utils.stringTransformDouble(weight_wide);
		double volumeWeight = Utils.volumeCountsWeight(longCm, wideCm, heightCm);
		holder.tv_volume.setText("體積："+list.get(position).getWeight_long()+"cm"+list.get(position).getWeight_wide()+"cm"+list.get(position).getWeight_height()+"cm");
		holder.tv_weight.setText(list.get(position).getKg()+"KG"+"，體積重:"+volumeWeight+"KG");
		holder.tv_item_content.setText(list.get(position).getItem_content());
		Drawable drawable = null;
		// Null and empty image paths both go to the placeholder branch, so the loader is only
		// asked to load non-empty paths.
		if(list.get(position).getItem_image()!=null&&!list.get(position).getItem_image().equals("")){
				String path = list.get(position).getItem_image();
				// The path is stored as the view's tag so a finished load can check that the view
				// still belongs to this item. If the row is recycled for another item, the tag
				// changes and the late image is not shown.
				holder.item_good_img.setTag(path);
				final ImageView rowImage = holder.item_good_img;
				drawable =  asyncImageLoader.loadDrawable(list.get(position).getItem_image(), new AsyncImageLoader.ImageCallback() {
				    @Override
				    public void imageLoaded(Drawable imageDrawable, String imageUrl) {
				        // Calling findViewWithTag on the ImageView itself returns that view only
				        // while its tag still equals the loaded URL, and null otherwise.
				        ImageView imageViewByTag = (ImageView)rowImage.findViewWithTag(imageUrl);
				        if (imageViewByTag != null) {
				        	imageViewByTag.setImageDrawable(imageDrawable);
				        }
				    }
				});
				// A null result means the image is not ready yet; setting the placeholder also
				// replaces any picture left from the row's previous item.
				if(drawable==null){
					holder.item_good_img.setImageResource(R.mipmap.goods_icon);
				}else{
					holder.item_good_img.setImageDrawable(drawable);
				}
				
		}else{
			holder.item_good_img.setImageResource(R.mipmap.goods_icon);
		}
		return convertView;
	}
	private static class ViewHolder{
		ImageView item_good_img;
		TextView tv_create_time;
		TextView tv_item_content;
		TextView tv_volume;
		TextView tv_weight;
		TextView tv_express_company;
		TextView tv_express_number;
	}
}
