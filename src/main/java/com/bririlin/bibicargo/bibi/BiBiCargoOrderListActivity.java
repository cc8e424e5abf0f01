/*
 * Shows the signed-in user's consolidated-cargo orders in a list that supports pull-to-refresh and
 * load-more, fetched page by page from the cargoList endpoint. Every fetch goes through getData.
 * Its reply replaces cargoModelList for page 1 or appends to it, stores the payment-type names,
 * and posts a Handler message whose what says whether a refresh or a load-more finished and whose
 * arg1 carries the list size. pn and type must be set before getData is called, because getParams
 * reads pn when the request is built and the callbacks read type when it returns. Tapping an order
 * opens its items, its payment screen or its tracking, depending on its status.
 */
package com.bririlin.bibicargo.bibi;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.bririlin.bibicargo.adapter.CargoAdapter;
import com.bririlin.bibicargo.model.CargoModel;
import com.bririlin.bibicargo.model.ItemRegister;
import com.bririlin.bibicargo.ui.widget.AutoListView;
import com.bririlin.bibicargo.utils.ApiUtils;
import com.bririlin.bibicargo.utils.JsonUtil;
import com.bririlin.bibicargo.utils.UtilSound;
import com.bririlin.bibicargo.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * Bibi集运 --訂單列表
 *
 */
@ContentView(R.layout.activity_bibi_cargo_order_list)
public class BiBiCargoOrderListActivity extends BaseActivity implements
		AutoListView.OnRefreshListener, AutoListView.OnLoadListener {

	@ViewInject(R.id.list)
	private AutoListView listView;

	private CargoAdapter adapter;
	// 当前页
	private int pn = 1;
	// 每页总数
	private int page_size = 10;
	// token
	private String token = "";
	// 类型使用于更新和加载数据
	private int type = 1;

	WindowManager wm;
	int sw;

	@ViewInject(R.id.list_lay)
	LinearLayout list_lay;
	boolean hasMeasured = false;
	// 订单列表
	private ArrayList<CargoModel> cargoModelList = new ArrayList<CargoModel>();
	// 付款方式
	private List<String> payTypeList = null;

	/**
	 * Runs on the main thread. what 0 ends the pull-to-refresh, what 1 ends the load-more, and in
	 * every case arg1 goes to setResultSize before the adapter redraws from cargoModelList.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(final Message msg) {
			int size = msg.arg1;
			switch (msg.what) {
			case 0:
				listView.onRefreshComplete();
				break;
			case 1:
				listView.onLoadComplete();
				break;
			}
			listView.setResultSize(size);
			adapter.notifyDataSetChanged();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 注入view和事件
		ViewUtils.inject(this);
		UtilSound.initSoundPool(this);
		initView();

	}

	private void initView() {
		setTopTitle("訂單列表");

		SharedPreferences sp = getSharedPreferences("jrdr.setting",
				Context.MODE_PRIVATE);
		token = sp.getString("token", "");

		if (Utils.isNotEmpty(token)) {
			wm = this.getWindowManager();
			sw = wm.getDefaultDisplay().getWidth();
			ViewTreeObserver vto2 = list_lay.getViewTreeObserver();
			vto2.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
				public boolean onPreDraw() {
					if (!hasMeasured) {
						hasMeasured = true;
					}
					return true;
				}
			});

			initData();
		} else {
			// Without a saved token nothing is requested, and the login screen is opened in place
			// of this one.
			BaseActivity.loginAgain(this);
			finish();
		}
	}

	private void initData() {
		// getData only queues the request, so the adapter below is bound to the still-empty list
		// and this message reports its current size; the rows arrive later through the response
		// callback.
		getData();

		adapter = new CargoAdapter(this, cargoModelList);
		listView.setAdapter(adapter);

		listView.setOnRefreshListener(this);
		listView.setOnLoadListener(this);

		Message msg = handler.obtainMessage();
		msg.what = 1;
		msg.arg1 = cargoModelList.size();
		handler.sendMessage(msg);

		itemOnClick();
	}

	/**
	 * 物品详细或者付款
	 */
	private void itemOnClick() {
		adapter.setOnItemListener(new CargoAdapter.onItemListener() {

			@Override
			public void onItemPayClick(int position) {

				System.out.println("未付款payTypeList="
						+ String.valueOf(payTypeList));
				if (cargoModelList.get(position) != null
						&& payTypeList.size() > 0) {
					// Status 1 opens the payment screen with the payment names and the order. Any
					// status above 2 opens the tracking list keyed by the order's flow number.
					// Status 2, or anything below 1, does nothing.
					CargoModel model = cargoModelList.get(position);
					// 未付款
					if (model.getStatus() == 1) {
						Intent intent = new Intent(
								BiBiCargoOrderListActivity.this,
								BiBiPayTypeHandleListActivity.class);
						Bundle b = new Bundle();
						b.putSerializable("PayTypeList",
								(Serializable) payTypeList);
						b.putSerializable("CargoModel",
								cargoModelList.get(position));
						intent.putExtras(b);
						startActivity(intent);
					} else if (model.getStatus() > 2) {
						// 查詢物流狀態
						Intent intent = new Intent(
								BiBiCargoOrderListActivity.this,
								BiBiCargoLogisticsInfoListActivity.class);
						intent.putExtra("logisticsNumber", cargoModelList
								.get(position).getFlow_number());

						startActivity(intent);
					}
				}
			}

			@Override
			public void onItemLookClick(int position) {
				// Orders built by getData always get an item list, which may be empty.
				if (cargoModelList.get(position).getiRModelList() != null) {
					Intent intent = new Intent(
							BiBiCargoOrderListActivity.this,
							BiBiCargoItemRegisterListActivity.class);

					Bundle b = new Bundle();
					b.putSerializable("CargoModel",
							cargoModelList.get(position));
					intent.putExtras(b);
					startActivity(intent);
				}

			}
		});
	}

	/**
	 * 
	 * 异步请求数据然后更新
	 */
	private void getData() {
		// 创建一个请求队列
		RequestQueue mQueue = ApplicationControl.getInstance().getRequestQueue();
		String url = ApiUtils.getHost() + "/app/CargoManage/cargoList";

		// 显示加载
		showWait(true);
		StringRequest stringRequest = new StringRequest(Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// 取消加载
						showWait(false);
						// A page-1 reply, from a refresh or a resume, replaces the list and later
						// pages are appended. With page_size 10, pages 1 and 2 give up to 20
						// orders, and a refresh clears them before adding the new first page.
						if (pn == 1) {
							cargoModelList.clear();
						}
						
						final Message msg = handler.obtainMessage();

						System.out.println("请求成功，此处对请求结果进行处理:" + response);
						try {
							JSONObject jsonObject = new JSONObject(response);
							JSONObject cargoListResponse = jsonObject
									.getJSONObject("CargoListResponse");
							int code = cargoListResponse.getInt("code");
							String message = cargoListResponse.getString("message");

							// 登錄失敗處理

							if (code == 405) {
								// On 405 the screen closes and goes to login.
								UtilSound.play(1);
								
								loginAgain(BiBiCargoOrderListActivity.this);

								finish();
								Toast.makeText(
										BiBiCargoOrderListActivity.this,
										message, Toast.LENGTH_SHORT).show();
							} else {

								// 成功
								JSONObject Cargos = cargoListResponse
										.getJSONObject("Cargos");

								JSONArray dataJsonArray = Cargos
										.getJSONArray("list");

								if (dataJsonArray.length() > 0) {

									// 这次返回的条数
									for (int i = 0; i < dataJsonArray.length(); i++) {

										// Each order's items are converted first, then the order
										// itself, and the item list is set on the bean so the item
										// screen receives ItemRegister objects.
										JSONArray iRModelListArray = dataJsonArray
												.getJSONObject(i).getJSONArray(
														"iRModelList");

										ArrayList<ItemRegister> iRModelList = new ArrayList<ItemRegister>();

										if (iRModelListArray.length() > 0) {
											// iRModelList
											for (int m = 0; m < iRModelListArray
													.length(); m++) {
												JSONObject iRModelListObj = iRModelListArray
														.getJSONObject(m);
												ItemRegister itemRegister = JsonUtil
														.jsonToBean(
																iRModelListObj,
																ItemRegister.class);
												iRModelList.add(itemRegister);
											}

										}

										CargoModel cargoModel = JsonUtil
												.jsonToBean(
														dataJsonArray.getJSONObject(i),
														CargoModel.class);

										// 赋值
										cargoModel
												.setiRModelList(iRModelList);

										cargoModelList.add(cargoModel);

									}
									// arg1 is the list size after this page, not the number of
									// rows just received.
									msg.arg1 = cargoModelList.size();
								} else {
									msg.arg1 = 0;
								}

								// 支付方式
								payTypeList = new ArrayList<String>();
								// The payment names are rebuilt on each successful reply from the
								// payName of every CargoPayTypes entry.
								JSONArray payTypeListArray = cargoListResponse
										.getJSONArray("CargoPayTypes");
								for (int i = 0; i < payTypeListArray.length(); i++) {

									JSONObject e = payTypeListArray
											.getJSONObject(i);

									payTypeList.add(e.getString("payName"));
								}

							}

						} catch (JSONException e) {
							// The message is still sent after a parse error, so the list's refresh
							// or load state is closed either way.
							e.printStackTrace();
						}
						// 设置消息
						msg.what = type;
						handler.sendMessage(msg);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(BiBiCargoOrderListActivity.this,
								"請求失敗，網絡超時", Toast.LENGTH_SHORT).show();
						showWait(false);
						// For example, a load that moved pn from 2 to 3 and then failed puts it
						// back to 2, so the next load asks for page 3 again; a failed refresh
						// leaves pn at 1.
						if (type == 1) {
							pn--;
						}
						// The message still ends the pending list action and reports the unchanged
						// list size.
						handler.sendMessage(handler.obtainMessage(type, cargoModelList.size(), 0));
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("pn", String.valueOf(pn));
				map.put("page_size", String.valueOf(page_size));
				map.put("token", token);
				return map;

			}
		};

		// 请求超时60秒,不重试
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(60 * 1000,
				0,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		mQueue.add(stringRequest);

	}

	/**
	 * 重写刷新
	 */
	@Override
	public void onRefresh() {
		pn = 1;
		type = 0;
		getData();
	}

	@Override
	public void onResume() {
		super.onResume();
		// onResume also runs right after onCreate and each time the screen comes back to the
		// front, so the list reloads from page 1, for example after returning from the payment
		// screen.
		type = 0;
		pn = 1;
		getData();
	}

	/**
	 * 加载更多
	 */
	@Override
	public void onLoad() {
		type = 1;
		// pn is advanced before the request so that getParams sends the next page number. A failed
		// request steps it back.
		pn++;
		getData();
	}

	/**
	 * 返回主頁
	 * 
	 * @param v
	 */
	@OnClick(R.id.bt_back)
	public void back(View v) {
		// Back opens the bottom-navigation home screen and closes this list.
		startActivity(new Intent(this, BottomNavigationActivity.class));
		finish();
	}
}
