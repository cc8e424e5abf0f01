/*
 * Shows the payment-type names passed in under PayTypeList and returns the tapped one as a string
 * under payTypeData with result code 6.
 */
package com.bririlin.bibicargo.bibi;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bririlin.bibicargo.utils.UtilSound;

import java.util.List;

@ContentView(R.layout.activity_bibi_choice_list)
public class BiBiBankListActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    @ViewInject(R.id.lv)
    private ListView lv;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        setTopTitle("請選擇付款方式");
        setBackButtonVISIBLE();
        UtilSound.initSoundPool(this);

        Bundle bundle = getIntent().getExtras();
        // The extras must be present and hold a serializable list of strings; the adapter shows
        // them in that order.
        List<String> payTypeList = (List<String>) bundle.getSerializable("PayTypeList");

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, payTypeList);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Concatenating with an empty string turns the adapter item into its String form.
        String payType = "" + lv.getItemAtPosition(position);

        Intent intent = new Intent();
        intent.putExtra("payTypeData", payType);
        // Finishing right after setResult delivers the choice to the launching activity.
        setResult(6, intent);
        finish();
    }
}
