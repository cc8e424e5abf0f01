/*
 * Lets the user pick a shipping channel from the CargoChannel list passed in, showing each one's
 * cargo route, and returns the chosen object with result code 3.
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
import com.bririlin.bibicargo.model.CargoChannel;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_bibi_choice_list)
public class BiBiCargoChannelListActivity extends BaseActivity implements AdapterView.OnItemClickListener{
	@ViewInject(R.id.lv)
	private ListView lv;

	private List<CargoChannel> cargoChannelList = new ArrayList<>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		setTopTitle("請選擇集運方式");
		setBackButtonVISIBLE();

		Bundle bundle = getIntent().getExtras();
		// Extras must hold the list under CargoChannelList; the field keeps it so a tapped row can
		// be mapped back to its object.
		cargoChannelList = (List<CargoChannel>) bundle.getSerializable("CargoChannelList");
        List<String> cargoRouteList = new ArrayList<>();
        // Routes are added in list order, so adapter position equals the index into
        // cargoChannelList.
        for (CargoChannel cargoChannel : cargoChannelList) {
            cargoRouteList.add(cargoChannel.getCargo_route());
        }
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, cargoRouteList);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		CargoChannel cargoChannel = cargoChannelList.get(position);

		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		// The whole CargoChannel is returned serialized, not just the route text shown in the row.
		bundle.putSerializable("ChoiceCargoChannel", cargoChannel);
		intent.putExtras(bundle);

		setResult(3, intent);
		finish();
	}
}
