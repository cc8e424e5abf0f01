/*
 * Shows the tracking records of one local mail package, passed in through the intent by
 * LocalMailAllListActivity, under a title carrying its flow number, or shows a no-info label when
 * that number is empty.
 */
package com.bririlin.bibicargo.bibi;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bririlin.bibicargo.adapter.LocalMailLogisticsInfoAdapter;
import com.bririlin.bibicargo.model.LocalMailExpressBean;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_bibi_cargo_logistics_info_list)
public class LocalMailLogisticsInfoListActivity extends BaseActivity {

    private LocalMailLogisticsInfoAdapter adapter;
    private List<LocalMailExpressBean> localMailExpressList = new ArrayList<>();
    /**
     * Static, so it is shared by all instances of this screen and overwritten by each onCreate.
     */
    private static String logisticsNumber = "";
    @ViewInject(R.id.lv)
    private ListView lv;
    @ViewInject(R.id.tv_no_info)
    private TextView tv_no_info;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        setBackButtonVISIBLE();
        logisticsNumber =  (String)getIntent().getExtras().getSerializable("logisticsNumber");
        setTopTitle("物流信息:" + logisticsNumber);
        if (!logisticsNumber.equals("")) {
            logisticsSearch();
        } else {
            tv_no_info.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The records are taken from the "LocalMailExpressList" extra as they were passed in; no
     * request is made.
     */
    private void logisticsSearch() {
        localMailExpressList =  (List<LocalMailExpressBean>)getIntent().getExtras().getSerializable("LocalMailExpressList");
        adapter = new LocalMailLogisticsInfoAdapter(this, localMailExpressList);
        lv.setAdapter(adapter);
    }
}
