/*
 * Supplies one row per string in arrayList, each row a cargo item layout whose status text is set
 * to the same fixed string; the strings themselves are not displayed.
 */
package com.bririlin.bibicargo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bririlin.bibicargo.R;

import java.util.ArrayList;

public class MainAdapter extends BaseAdapter {
    private ArrayList<String> arrayList = new ArrayList<>();
    private ArrayList<String> childList = new ArrayList<>();
    private Context context;
    private LayoutInflater inflater;

    public MainAdapter(Context context, ArrayList arrayList, ArrayList<String> childList) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.arrayList = arrayList;
        this.childList = childList;
    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    /**
     * Returns the string at the position, and getItemId uses the position itself as the row id.
     */
    @Override
    public Object getItem(int position) {
        return arrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is not reused, so each call inflates a new row. Passing parent with false
        // applies the parent's layout parameters without attaching the row.
        View view = inflater.inflate(R.layout.activity_cargo_list_item, parent, false);
        TextView tv_flow_number = (TextView) view.findViewById(R.id.flow_number_status_tv);
        tv_flow_number.setText("已發貨");
        return view;
    }
}
