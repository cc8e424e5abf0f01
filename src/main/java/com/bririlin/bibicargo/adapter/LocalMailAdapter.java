/*
 * Binds LocalMailBean records to the rows of a list widget, one row per entry, and reuses recycled
 * rows through a ViewHolder kept in the view's tag. getView fills each row from the record at the
 * position. It uses Utils to turn the state, pay state and jiyun_type codes into text, and picks
 * which address field to show. Delete taps and taps on the number area are forwarded with the
 * record id and position to the listener set through setOnItemListener.
 */
package com.bririlin.bibicargo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bririlin.bibicargo.R;
import com.bririlin.bibicargo.model.LocalMailBean;
import com.bririlin.bibicargo.utils.Utils;

import java.util.List;

/*
    本地郵遞
 */

public class LocalMailAdapter extends BaseAdapter {
    private List<LocalMailBean>list;
    private ViewHolder holder;
    private Context context;
    /**
     * Stays null until setOnItemListener is called, and both click handlers call it without a
     * check.
     */
    private onItemListener mOnItemListener;

    public interface onItemListener {
        void onItemDeleteClick(int warehouse_id, int position);

        void onItemLookClick(int warehouse_id, int position);


    }

    /**
     * Keeps the caller's list by reference rather than copying it.
     */
    public LocalMailAdapter(Context context, List<LocalMailBean> list) {
        this.list = list;
        this.context = context;
    }
    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View v, ViewGroup p) {
        // Inflation and widget lookup run only for a new row; a recycled row gets its holder back
        // from the tag.
        if (v == null) {
            holder = new ViewHolder();
            v = LayoutInflater.from(context).inflate(R.layout.activity_local_mail_list_item, null);
            holder.tv_flow_number = v.findViewById(R.id.tv_flow_number);
            holder.tv_status = v.findViewById(R.id.tv_status);
            //weight
            holder.tv_weight = v.findViewById(R.id.tv_weight);
            holder.tv_goods_name=v.findViewById(R.id.tv_goods_name);
            holder.tv_cargo_money = v.findViewById(R.id.tv_cargo_money);
            holder.tv_pay_status = v.findViewById(R.id.tv_pay_status);
            holder.tv_jiyun_type=v.findViewById(R.id.tv_jiyun_type);
            holder.tv_create_time = v.findViewById(R.id.tv_create_time);
            holder.tv_remarks = v.findViewById(R.id.tv_remarks);
            holder.tv_address = v.findViewById(R.id.tv_address);
            holder.delete_button = v.findViewById(R.id.delete_button);
            holder.number_linear = v.findViewById(R.id.number_linear);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }
        holder.tv_flow_number.setText(list.get(position).getFlow_number());
        holder.tv_status.setText(Utils.getLocalMailCargoStateDes(list.get(position).getState()));

        //weight
        holder.tv_goods_name.setText(list.get(position).getGoods_name());
        // Values are concatenated into fixed label strings, so a weight of 1.5 shows as
        // 重量(公斤)：1.5KG.
        holder.tv_weight.setText("重量(公斤)："+list.get(position).getWeight()+"KG");
        holder.tv_cargo_money.setText("價格："+list.get(position).getCargo_money_hkd()+"HKD");

        holder.tv_pay_status.setText(Utils.getLocalMailPayStateDes(list.get(position).getPay_state()));
        holder.tv_jiyun_type.setText(Utils.getLocalMailJiYunTypeDes(list.get(position).getJiyun_type()));
        holder.tv_create_time.setText("創建時間："+list.get(position).getPost_time());
        holder.tv_remarks.setText(list.get(position).getRemarks());
        // jiyun_type 0 shows the receive_address field, and any other value shows the get_address
        // field. Either is joined with name and phone as name/phone/address, so name A, phone 123
        // and address B give A/123/B.
        if (list.get(position).getJiyun_type()==0){
            holder.tv_address.setText(list.get(position).getGet_name()+"/"+list.get(position).getGet_phone()+"/"+list.get(position).getReceive_address());
        }else {
            holder.tv_address.setText(list.get(position).getGet_name()+"/"+list.get(position).getGet_phone()+"/"+list.get(position).getGet_address());

        }
        // Delete is offered only while state is 1 or lower. The listener is set again on every
        // bind, so the captured position matches the current record.
        if (list.get(position).getState()>1){
            holder.delete_button.setVisibility(View.GONE);
        }else{
            holder.delete_button.setVisibility(View.VISIBLE);
            holder.delete_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mOnItemListener.onItemDeleteClick(list.get(position).getId(),position);
                }
            });

        }
        // Tapping the number area forwards the id and position to onItemLookClick on every row,
        // whatever its state.
        holder.number_linear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mOnItemListener.onItemLookClick(list.get(position).getId(),position);


            }
        });
        return v;
    }

    /**
     * Caches the widgets that are looked up once when the row is inflated.
     */
    private static class ViewHolder {
        TextView tv_flow_number;
        TextView tv_status;
        TextView tv_goods_name;
        TextView tv_weight;
        TextView tv_cargo_money;
        TextView tv_pay_status;
        TextView tv_jiyun_type;
        TextView tv_create_time;
        TextView tv_remarks;
        TextView tv_address;
        Button delete_button;
        RelativeLayout number_linear;

    }

    public void setOnItemListener(onItemListener listener) {
        mOnItemListener = listener;
    }

}
