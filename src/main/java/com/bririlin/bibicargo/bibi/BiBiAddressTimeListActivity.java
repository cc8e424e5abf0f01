/*
 * Lets the user pick one pickup point from a list passed in by the caller and hands it back as the
 * activity result.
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
import com.bririlin.bibicargo.model.AddressTime;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_bibi_choice_list)
public class BiBiAddressTimeListActivity extends BaseActivity implements AdapterView.OnItemClickListener{
	@ViewInject(R.id.lv)
	private ListView lv;

	private List<AddressTime> addressTimeList = new ArrayList<>();
	private int flag = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);

		setTopTitle("請選擇自取點");
		setBackButtonVISIBLE();

		Bundle bundle = getIntent().getExtras();
		// The extras must hold the AddressTime list under AddressTimeList; flag defaults to 1 and
		// is only passed back, never read here.
		addressTimeList = (List<AddressTime>) bundle.getSerializable("AddressTimeList");
        flag = bundle.getInt("flag", 1);
        List<String> addressList = new ArrayList<>();
        // Labels are built in list order, so a row position indexes straight into addressTimeList.
        for (AddressTime addressTime : addressTimeList) {
            addressList.add(addressTime.getAddress_get());
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, addressList);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		AddressTime addressTime = addressTimeList.get(position);

		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putSerializable("ChoiceAddressTime", addressTime);
		bundle.putInt("flag", flag);
		intent.putExtras(bundle);

		// Returns result code 7 with the chosen AddressTime under ChoiceAddressTime and the
		// original flag.
		setResult(7, intent);
		finish();
	}
}
