/*
 * Lists the registered items of one consolidated order, taken from the CargoModel extra that the
 * order list passes in, with the item count in the title and the order's flow number shown above
 * the list.
 */
package com.bririlin.bibicargo.bibi;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bririlin.bibicargo.adapter.CargoItemRegisterAdapter;
import com.bririlin.bibicargo.model.CargoModel;
import com.bririlin.bibicargo.model.ItemRegister;

import java.util.List;

/**
 * BIBI登陆包装---登陆商品列表
 *
 */
@ContentView(R.layout.activity_cargo_list_goods)
public class BiBiCargoItemRegisterListActivity extends BaseActivity {

	@ViewInject(R.id.cargo_goods_list)
	private ListView listView;

	@ViewInject(R.id.tv_flow_number)
	private TextView tv_flow_number;

	private CargoItemRegisterAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		initData();
	}

	private void initData() {

		Bundle b = getIntent().getExtras();
		CargoModel cargoModel = (CargoModel) b.getSerializable("CargoModel");

		// With no CargoModel no adapter is set, so the list stays empty and only the back button
		// is set up.
		if (cargoModel != null) {

			String flow_number = cargoModel.getFlow_number();
			List<ItemRegister> iRModelList = cargoModel.getiRModelList();

			adapter = new CargoItemRegisterAdapter(this, iRModelList);
			listView.setAdapter(adapter);

			// The count comes from the item list size, so an order with three items gets the title
			// 集運貨物共3件.
			setTopTitle("集運貨物共" + iRModelList.size() + "件");

			tv_flow_number.setVisibility(View.VISIBLE);
			tv_flow_number.setText("訂單編號:" + flow_number);
		}

		setBackButtonVISIBLE();

	}
}
