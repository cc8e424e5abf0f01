/*
 * Binds a list of ItemRegister records to the rows of a list widget, one row per entry. getView
 * inflates a row only when no recycled view is given, caches its widgets in a ViewHolder stored as
 * the view's tag, and then fills text, colours and button visibility from the record at the
 * position. Taps are not handled here. They are forwarded to the onItemListener registered through
 * setOnItemListener, with the record's id or the record itself plus the position. The isShow value
 * passed at construction decides whether rows show a checkbox.
 */
package com.bririlin.bibicargo.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bririlin.bibicargo.R;
import com.bririlin.bibicargo.model.ItemRegister;
import com.bririlin.bibicargo.utils.Utils;

import java.util.List;

public class ItemRegisterAdapter extends BaseAdapter {

    /**
     * Shared by every getView call; it is overwritten with a new or tagged holder before any
     * widget is touched, so it only refers to the row being bound at that moment.
     */
    private ViewHolder holder;
    private List<ItemRegister>list;
    private Context context;
    private int isShow;

    private onItemListener mOnItemListener;

    /**
     * Delete, check and image callbacks receive the record's getId() as warehouse_id plus the row
     * position, while edit receives the whole record.
     */
    public interface onItemListener {
        void onItemDeleteClick(int warehouse_id, int position);

        void onItemCheckClick(int warehouse_id, int position);

        void onItemEditClick(ItemRegister itemRegister, int position);

        void onItemImgClick(int warehouse_id, int position);
    }

    /**
     * Keeps the caller's list by reference, so changes to it appear once the adapter is told the
     * data changed; isShow equal to 1 enables the checkbox, and any other value hides it.
     */
    public ItemRegisterAdapter(Context context, List<ItemRegister> list, int isShow) {
        this.list = list;
        this.context = context;
        this.isShow = isShow;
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
        // A new row needs inflating and one lookup per widget; a recycled row gets its holder back
        // from the tag. Inflating with a null parent means the XML layout parameters of the row's
        // root are not applied.
        if (v == null) {
            holder = new ViewHolder();
            v = LayoutInflater.from(context).inflate(R.layout.activity_shida_goods_list_item, null);
            holder.tv_create_time = v.findViewById(R.id.tv_create_time);
            holder.tv_status = v.findViewById(R.id.tv_status);
            holder.tv_express_number = v.findViewById(R.id.tv_express_number);
            holder.tv_express_company = v.findViewById(R.id.tv_express_company);
            holder.tv_weight = v.findViewById(R.id.tv_weight);
            holder.tv_volume = v.findViewById(R.id.tv_volume);
            holder.tv_remarks = v.findViewById(R.id.tv_remarks);
            holder.tv_item_content = v.findViewById(R.id.tv_item_content);
            holder.remarks_linear = v.findViewById(R.id.remarks_linear);
            holder.item_checkBox = v.findViewById(R.id.item_checkBox);
            holder.delete_button = v.findViewById(R.id.delete_button);
            holder.edit_button = v.findViewById(R.id.edit_button);
            holder.img_button = v.findViewById(R.id.img_button);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        holder.tv_create_time.setText(list.get(position).getPost_time());
        holder.tv_status.setText(Utils.getItemTypeDes(list.get(position).getItem_type()));
        holder.tv_express_number.setText(list.get(position).getExpress_number());
        holder.tv_express_company.setText(list.get(position).getExpress_company());

        String weight_long = list.get(position).getWeight_long();
        String weight_height = list.get(position).getWeight_height();
        String weight_wide = list.get(position).getWeight_wide();
        // The three dimension strings are parsed by Utils.stringTransformDouble and passed to
        // Utils.volumeCountsWeight in the order length, width, height.
        double l = Utils.stringTransformDouble(weight_long);
        double wi = Utils.stringTransformDouble(weight_wide);
        double h = Utils.stringTransformDouble(weight_height);
        final double volumeWeight = Utils.volumeCountsWeight(l, wi, h);

        // The raw strings are joined without separators, so length 30, width 20 and height 10
        // display as 體積：30cm20cm10cm.
        holder.tv_volume.setText("體積："+list.get(position).getWeight_long()+"cm"+list.get(position).getWeight_wide()+"cm"
        +list.get(position).getWeight_height()+"cm");

        // volumeWeight is a double, so a whole value still prints with a decimal part, for example
        // 2.0KG.
        holder.tv_weight.setText(list.get(position).getKg()+"KG，體積重："+volumeWeight+"KG");

        // A null or empty description, or one equal to either literal checked here, is replaced by
        // a prompt in the colour Utils.getCargoTypeColor returns for 1. Every other description is
        // shown as is in the normal text colour. Both branches set the colour, so a recycled row
        // never keeps the other branch's colour.
        if (TextUtils.isEmpty(list.get(position).getItem_content())||list.get(position).getItem_content().equals("代入仓")||list.get(position).getItem_content().equals("代入倉")){
            holder.tv_item_content.setText("請補錄報關名稱");
            holder.tv_item_content.setTextColor(Color.parseColor(Utils.getCargoTypeColor(1)));

        }else {
            holder.tv_item_content.setText(list.get(position).getItem_content());
            holder.tv_item_content.setTextColor(context.getResources().getColor(R.color.text));
        }

        // Visibility is set in both branches, so a recycled row does not carry over the previous
        // record's remarks state.
        if (TextUtils.isEmpty(list.get(position).getRemarks())) {
            holder.remarks_linear.setVisibility(View.GONE);
        } else {
            holder.remarks_linear.setVisibility(View.VISIBLE);
            holder.tv_remarks.setText(list.get(position).getRemarks());
        }

        // Only item type 0 gets a delete button. The listener is attached on each bind, so the
        // captured position belongs to the current record and not to the one this recycled view
        // showed before.
        if (list.get(position).getItem_type() == 0) {
            holder.delete_button.setVisibility(View.VISIBLE);
            holder.delete_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mOnItemListener.onItemDeleteClick(list.get(position).getId(), position);
                }
            });

        } else {
            holder.delete_button.setVisibility(View.GONE);
        }
        // The checkbox appears only when isShow is 1, and its ticked state is reset from the
        // record's isCheck on every bind.
        if (isShow == 1) {
            //是否選擇
            holder.item_checkBox.setChecked(list.get(position).isCheck());
            holder.item_checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                        if (list.get(position).isCheck()){
                            list.get(position).setCheck(false);
                        }else{
                            int item_type = list.get(position).getItem_type();
                            double weight = list.get(position).getKg();
                            String city = list.get(position).getCity();
                            if (item_type == 1) {
                                if (weight > 0) {
                                    if (!TextUtils.isEmpty(city)) {
                                        if (!TextUtils.isEmpty(list.get(position).getItem_content())
                                                && !list.get(position).getItem_content().equals("代入仓")
                                                && !list.get(position).getItem_content().equals("代入倉")) {
                                            list.get(position).setCheck(true);
                                        }
                                    }
                                }
                            }
                        }

                    }

            });
            holder.item_checkBox.setVisibility(View.VISIBLE);
            // A tap only forwards the id and position to onItemCheckClick; this handler leaves the
            // record's check flag unchanged. Because each bind resets the box from isCheck, the
            // tick shown after a rebind follows whatever the callback stores there.
            holder.item_checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mOnItemListener.onItemCheckClick(list.get(position).getId(), position);

                }
            });

        } else {
            holder.item_checkBox.setVisibility(View.GONE);
        }


        // Edit is offered on every row, whatever the item type or isShow.
        holder.edit_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //編輯
                mOnItemListener.onItemEditClick(list.get(position),position);

            }
        });

        // The image button shows only when item_image is neither null nor empty.
        if (list.get(position).getItem_image()!=null&&!list.get(position).getItem_image().equals("")){
            holder.img_button.setVisibility(View.VISIBLE);
            holder.img_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //圖片
                    mOnItemListener.onItemImgClick(list.get(position).getId(),position);

                }
            });

        }else {
            holder.img_button.setVisibility(View.GONE);


        }

        return v;
    }

    /**
     * Holds the row's widgets, so findViewById runs once per inflated row instead of on every
     * bind.
     */
    private static class ViewHolder {
        TextView tv_create_time;
        TextView tv_status;
        TextView tv_express_number;
        TextView tv_express_company;
        TextView tv_weight;
        TextView tv_volume;
        TextView tv_remarks;
        TextView tv_item_content;
        Button img_button;
        LinearLayout remarks_linear;
        CheckBox item_checkBox;
        Button delete_button;
        Button edit_button;

    }

    /**
     * Must be called before any row is tapped, as every click handler calls this listener without
     * a null check.
     */
    public void setOnItemListener(onItemListener listener) {
        mOnItemListener = listener;
    }

}
