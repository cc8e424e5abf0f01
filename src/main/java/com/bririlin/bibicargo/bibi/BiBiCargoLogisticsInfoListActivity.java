/*
 * Looks up the tracking entries for one shipment number and lists them, or shows a no-information
 * label when there are none. onCreate takes the number from the "logisticsNumber" extra, which the
 * order list fills with an order's flow number, and a non-empty number triggers one POST to
 * logisticsSearch. The reply is mapped into LogisticsInfo beans for CargoLogisticsInfoAdapter. The
 * right title button opens BiBiCargoImagesActivity for the same number.
 */
package com.bririlin.bibicargo.bibi;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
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
import com.bririlin.bibicargo.adapter.CargoLogisticsInfoAdapter;
import com.bririlin.bibicargo.model.LogisticsInfo;
import com.bririlin.bibicargo.utils.ApiUtils;
import com.bririlin.bibicargo.utils.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bibi集運系統--商品物流列表
 *
 */
@ContentView(R.layout.activity_bibi_cargo_logistics_info_list)
public class BiBiCargoLogisticsInfoListActivity extends BaseActivity {

	@ViewInject(R.id.lv)
	private ListView lv;

	@ViewInject(R.id.tv_no_info)
	private TextView tv_no_info;

	private CargoLogisticsInfoAdapter adapter;
	// 物流单号
	private static String logisticsNumber = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		setBackButtonVISIBLE();
		setRightTitle("圖片");

		// The number is stored in a static field shared by every instance of this screen, and both
		// getParams and the image button read it later.
		logisticsNumber = getIntent().getStringExtra("logisticsNumber");
		setTopTitle("單號:" + logisticsNumber);

		// An empty number skips the request and goes straight to the no-information label.
		if (!logisticsNumber.equals("")) {
			logisticsSearch();
		} else {
			tv_no_info.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 请求物流 数据
	 */
	private void logisticsSearch() {
		// 创建一个请求队列
		RequestQueue mQueue = ApplicationControl.getInstance().getRequestQueue();
		String url = ApiUtils.getHost() + "/app/CargoManage/logisticsSearch";
		showWait(true);
		StringRequest stringRequest = new StringRequest(Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						showWait(false);
						System.out.println("请求成功，此处对请求结果进行处理:" + response);
						try {
							// {"logisticsInfos":[],"status":0}
							JSONObject jsonObject = new JSONObject(response);
							JSONObject logisticsSearchResponse = jsonObject
									.getJSONObject("LogisticsSearchResponse");

							int status = logisticsSearchResponse
									.getInt("status");

							// Only status 1 counts as a result. Any other status, an empty array,
							// a parse error or a network failure each end with tv_no_info visible.
							if (status == 1) {
								JSONArray itemArray = logisticsSearchResponse
										.getJSONArray("logisticsInfos");

								if (itemArray.length() > 0) {
									List<LogisticsInfo> infos = new ArrayList<LogisticsInfo>();

									// Each element is turned into a LogisticsInfo by JsonUtil and
									// kept in the order the server sent.
									for (int i = 0; i < itemArray.length(); i++) {
										JSONObject obj = itemArray
												.getJSONObject(i);
										LogisticsInfo logisticsInfo = JsonUtil
												.jsonToBean(obj,
														LogisticsInfo.class);

										infos.add(logisticsInfo);

									}

									// The adapter is built here, once the entries are parsed, so
									// on the empty and failure paths the list never gets one.
									adapter = new CargoLogisticsInfoAdapter(
											BiBiCargoLogisticsInfoListActivity.this,
											infos);

									lv.setAdapter(adapter);
									tv_no_info.setVisibility(View.GONE);
								} else {
									tv_no_info.setVisibility(View.VISIBLE);
								}

							} else {
								tv_no_info.setVisibility(View.VISIBLE);

							}

						} catch (JSONException e) {
							e.printStackTrace();
							tv_no_info.setVisibility(View.VISIBLE);
							Toast.makeText(
									BiBiCargoLogisticsInfoListActivity.this,
									"解析JSON異常", Toast.LENGTH_SHORT).show();
						}
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A network failure or timeout shows a toast through the application
						// context, leaves the label visible and hides the wait indicator.
						Toast.makeText(
								BiBiCargoLogisticsInfoListActivity.this
										.getApplicationContext(), "请求失败,网络超时",
								Toast.LENGTH_SHORT).show();
						tv_no_info.setVisibility(View.VISIBLE);
						showWait(false);
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();

				// The shipment number is the only parameter, and no token is sent with this
				// request.
				map.put("logisticsNumber", logisticsNumber);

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
	 * 右边按钮,查看货物图片
	 * 
	 * @param v
	 */
	@OnClick(R.id.tvRightButton)
	public void tvRightButton(View v) {
		Intent intent = new Intent(this, BiBiCargoImagesActivity.class);
		// The images screen reads the key "flowNumber", so the logistics number is passed under
		// that name.
		intent.putExtra("flowNumber", logisticsNumber);
		startActivity(intent);
	}

}
