/*
 * Lists the pay types from the PayTypeList extra and acts on the one tapped, for the order passed
 * as CargoModel. A type whose text contains the Alipay name posts the order id for a signed order
 * string, then runs PayTask on a worker thread. A type containing the PayMe name posts for a web
 * link and opens it with an ACTION_VIEW intent. Any other type opens BiBiPayInfoListActivity with
 * the order id. The single post method serves both endpoints and tells the replies apart by their
 * top-level key.
 */
package com.bririlin.bibicargo.bibi;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bririlin.bibicargo.model.CargoModel;
import com.bririlin.bibicargo.utils.ApiUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pays an unpaid order later ("CargoModel"), with a pay type from "PayTypeList", the way the merge
 * screen pays right after the order is made.
 */
@ContentView(R.layout.activity_bibi_choice_list)
public class BiBiPayTypeHandleListActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    @ViewInject(R.id.lv)
    private ListView lv;
    /**
     * The order being paid; its id is the only value sent to either endpoint.
     */
    private CargoModel cargoModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        setTopTitle("請選擇付款方式");
        setBackButtonVISIBLE();
        Bundle bundle = getIntent().getExtras();
        // Both extras are read without a null check, so the caller must put PayTypeList and
        // CargoModel in the bundle.
        List<String> payTypeList = (List<String>) bundle.getSerializable("PayTypeList");
        cargoModel = (CargoModel) bundle.getSerializable("CargoModel");
        lv.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, payTypeList));
        lv.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Matching uses contains on the row text, and Alipay is tested first, so a label holding
        // both names goes to Alipay.
        String payType = "" + lv.getItemAtPosition(position);
        if (payType.contains(ApiUtils.getAliPayment())) {
            post("/app/AlipayManage/appSige");
        } else if (payType.contains(ApiUtils.getPayMePayment())) {
            post("/app/CargoManage/payMeRequest");
        } else {
            // Any other type opens the screen that shows the order's amounts and accounts, and
            // this picker closes.
            Intent intent = new Intent(this, BiBiPayInfoListActivity.class);
            intent.putExtra("cargoId", String.valueOf(cargoModel.getId()));
            startActivity(intent);
            finish();
        }
    }

    private void post(final String path) {
        RequestQueue queue = ApplicationControl.getInstance().getRequestQueue();
        showWait(true);
        StringRequest request = new StringRequest(Request.Method.POST, ApiUtils.getHost() + path,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        showWait(false);
                        try {
                            JSONObject responseObj = new JSONObject(response);
                            // PayMeRequestResponse is checked first. Any other reply is read as
                            // AppSigeResponse, so a reply carrying neither key ends in the
                            // parse-error toast.
                            if (responseObj.has("PayMeRequestResponse")) {
                                String webLink = responseObj.getJSONObject("PayMeRequestResponse").getString("webLink");
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(webLink)));
                                finish();
                                return;
                            }
                            JSONObject appSigeResponse = responseObj.getJSONObject("AppSigeResponse");
                            // Only code 200 supplies a data string to pay with; any other code
                            // shows the generic system error.
                            if (appSigeResponse.getInt("code") == 200) {
                                alipay(appSigeResponse.getString("data"));
                            } else {
                                showToast("系統異常，請聯繫管理員");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            showToast("解析JSON異常");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(BiBiPayTypeHandleListActivity.this, "請求失敗，網絡超時", Toast.LENGTH_SHORT).show();
                showWait(false);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                // getParams runs when Volley builds the request body, so it reads cargoModel at
                // that moment.
                map.put("cargoId", String.valueOf(cargoModel.getId()));
                return map;
            }
        };
        // 60-second timeout with no retries.
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0f));
        queue.add(request);
    }

    /**
     * PayTask.pay blocks until the Alipay flow returns, so it runs on a new thread and only the
     * result handling is posted back to the UI thread.
     */
    private void alipay(final String orderInfo) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String result = new PayTask(BiBiPayTypeHandleListActivity.this).pay(orderInfo, true);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A result containing resultStatus={8000} shows the cancelled-payment
                        // message, and any other result string is shown as it is. In both cases
                        // the order list opens and this screen closes.
                        showToast(result.contains("resultStatus={8000}") ? "已取消支付，請重新支付" : result);
                        startActivity(new Intent(BiBiPayTypeHandleListActivity.this, BiBiCargoOrderListActivity.class));
                        finish();
                    }
                });
            }
        }).start();
    }
}
