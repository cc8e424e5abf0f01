/*
 * Lets the user change the goods name and remarks of one registered item and posts them to the
 * server's updateGoodItem endpoint. onCreate reads the ItemRegister passed under the
 * "ItemRegister" extra and the saved login token, fills both fields and keeps the item id. The
 * update button checks the input, then copies the field text into members that the request's
 * getParams reads when Volley builds the POST body. Any reply that parses closes the screen,
 * whether the update went through or the server asked for a new login.
 */
package com.bririlin.bibicargo.bibi;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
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
import com.bririlin.bibicargo.model.ItemRegister;
import com.bririlin.bibicargo.utils.ApiUtils;
import com.bririlin.bibicargo.utils.UtilSound;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * BIBI商品快遞編號---直接登記---商品-編輯
 *
 */
@ContentView(R.layout.activity_bibi_good_register_edit)
public class BiBiCargoItemEditActivity extends BaseActivity {

	// 商品名称
	@ViewInject(R.id.et_item_content)
	private EditText et_item_content;

	// 备注
	@ViewInject(R.id.et_remarks)
	private EditText et_remarks;

	/**
	 * Login token read in onCreate from the "jrdr.setting" preferences, empty when none was saved,
	 * and sent unchanged with the update.
	 */
	private String token = "";

	// 商品ID

	private String itemId = "0";

	// 商品名称

	private String item_content = "";

	// 备注

	private String remarks = "";
	// 商品资料
	private ItemRegister itemRegister = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 注入view和事件
		ViewUtils.inject(this);

		// 不让屏幕横向翻转
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		setTopTitle("快遞編號");
		setBackButtonVISIBLE();
		UtilSound.initSoundPool(this);

		Bundle b = getIntent().getExtras();
		itemRegister = (ItemRegister) b.getSerializable("ItemRegister");
		SharedPreferences sp = getSharedPreferences("jrdr.setting",
				Context.MODE_PRIVATE);
		token = sp.getString("token", "");

		if (itemRegister != null) {
			setTopTitle("快遞編號:" + itemRegister.getExpress_number());
			et_item_content.setText(itemRegister.getItem_content());
			et_remarks.setText(itemRegister.getRemarks());

			// itemId stays "0" unless an ItemRegister was passed in, and updateButton reads "0" as
			// no item and sends nothing; the numeric id is kept as text because it goes straight
			// into the POST parameters.
			itemId = String.valueOf(itemRegister.getId());

		}
	}

	/**
	 * 确认更新商品资料
	 * 
	 * @param v
	 */
	@OnClick(R.id.bt_item_update)
	public void updateButton(View v) {

		// The goods name is required, as the toast notes customs needs it, but the remarks may be
		// left empty.
		if (TextUtils.isEmpty(et_item_content.getText())) {
			Toast.makeText(this, "請輸入輸入貨物名稱,報關需要", Toast.LENGTH_SHORT)
					.show();
		} else {
			if (itemId.equals("0")) {
				showToast("貨物不存在，請返回");
			} else {
				// The text is copied into members before the request is queued because getParams
				// runs later, when Volley builds the body, and reads these members rather than the
				// views.
				item_content = et_item_content.getText().toString();
				remarks = et_remarks.getText().toString();

				updateItem();
			}

		}
	}

	/**
	 * 更新货物的商品
	 */
	private void updateItem() {
		// 创建一个请求队列
		RequestQueue mQueue = ApplicationControl.getInstance().getRequestQueue();
		String url = ApiUtils.getHost() + "/app/CargoManage/updateGoodItem";
		showWait(true);
		StringRequest stringRequest = new StringRequest(Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						showWait(false);
						System.out.println("请求成功，此处对请求结果进行处理:" + response);
						try {
							JSONObject jsonObject = new JSONObject(response);
							JSONObject updateGoodItemResponse = jsonObject
									.getJSONObject("UpdateGoodItemResponse");
							int code = updateGoodItemResponse.getInt("code");
							String message = updateGoodItemResponse
									.getString("message");
							// 登錄失敗處理

							if (code == 405) {
								// Code 405 means the token was refused, so the login screen is
								// opened; the server message is still shown and this screen still
								// closed below.
								BiBiCargoItemEditActivity.loginAgain(BiBiCargoItemEditActivity.this);
							} else {
								// Any other code counts as done and plays sound 1 before the
								// server message is shown and the screen closes.
								UtilSound.play(1);
							}
							showToast(message);
							finish();
						} catch (JSONException e) {
							// On a reply that is not the expected JSON the wait indicator is
							// already hidden, but no message is shown and the screen stays open.
							e.printStackTrace();
						}
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(BiBiCargoItemEditActivity.this, "請求失敗，網絡超時", Toast.LENGTH_SHORT).show();
						showWait(false);
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();

				map.put("id", itemId);
				map.put("item_content", item_content);
				map.put("remarks", remarks);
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

}
