/*
 * Lists the company names from the ExpressCompanyList extra as plain one-line rows and returns the
 * tapped name to the caller. onItemClick puts the name under choiceExpressCompanyData, sets the
 * result and closes, so the caller gets one pick. Leaving with back returns no data.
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

import java.util.List;

@ContentView(R.layout.activity_bibi_choice_list)
public class ShiDaExpressCompanyListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    @ViewInject(R.id.lv)
    private ListView lv;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        setTopTitle("請選擇快遞公司");
        setBackButtonVISIBLE();
        // Unchecked cast: the extra must be a serializable List of String, and there is no
        // fallback when it is absent.
        List<String> expressCompanyList = (List<String>) getIntent().getExtras().getSerializable("ExpressCompanyList");
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, expressCompanyList);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        // The row's String is passed back exactly as listed, with no trimming or id.
        intent.putExtra("choiceExpressCompanyData", "" + lv.getItemAtPosition(position));
        // The forecast screen reads the pick under result code 0X03.
        setResult(0X03, intent);
        finish();
    }
}
