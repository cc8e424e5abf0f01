/*
 * Shows the delivery time slots passed in under the "TimeList" extra. It returns the tapped slot
 * to the caller as the "timeData" extra with result code 4, then closes.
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
public class BiBiTimeListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    @ViewInject(R.id.lv)
    private ListView lv;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        setTopTitle("請選擇期望派送時段");
        setBackButtonVISIBLE();
        // The caller must put a Serializable List<String> under "TimeList"; getExtras() gives null
        // when no extras were sent at all.
        List<String> timeList = (List<String>) getIntent().getExtras().getSerializable("TimeList");
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1,timeList);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Concatenating with "" turns the item into a String, giving "null" for a null entry.
        String timeData = ""+lv.getItemAtPosition(position);
        Intent intent = new Intent();
        intent.putExtra("timeData",timeData);
        setResult(4,intent);
        finish();
    }
}
