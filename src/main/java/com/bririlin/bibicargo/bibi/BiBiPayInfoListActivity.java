/*
 * Fetches the payment details of one order and shows them as plain text rows. onCreate reads the
 * saved token and the cargoId extra, then posts both. The PayInfoListResponse in the reply is
 * checked first for code 405 (log in again and close), then for status 1, and only after that read
 * for the order fields and the pay accounts. Each reply builds a new ArrayAdapter: four order rows
 * followed by one row per account.
 */
package com.bririlin.bibicargo.bibi;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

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
import com.bririlin.bibicargo.utils.ApiUtils;
import com.bririlin.bibicargo.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * How to pay one order ("cargoId"): its amounts and the accounts to pay into.
 */
@ContentView(R.layout.activity_bibi_choice_list)
public class BiBiPayInfoListActivity extends BaseActivity {
    @ViewInject(R.id.lv)
    private ListView lv;
    /**
     * Token from jrdr.setting, sent as stored even when empty; a code 405 reply is what leads to a
     * new login.
     */
    private String token = "";
    private String cargoId = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        setTopTitle("付款信息");
        setBackButtonVISIBLE();
        SharedPreferences sp = getSharedPreferences("jrdr.setting", MODE_PRIVATE);
        token = sp.getString("token", "");
        // cargoId arrives as a string; BiBiPayTypeHandleListActivity puts String.valueOf of the
        // order id here.
        cargoId = getIntent().getStringExtra("cargoId");
        payInfoList();
    }

    private void payInfoList() {
        RequestQueue queue = ApplicationControl.getInstance().getRequestQueue();
        String url = ApiUtils.getHost() + "/app/CargoManage/payInfoList";
        showWait(true);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        showWait(false);
                        try {
                            JSONObject payInfoListResponse = new JSONObject(response).getJSONObject("PayInfoListResponse");
                            // Code 405 ends the screen before status or data is read.
                            if (payInfoListResponse.getInt("code") == 405) {
                                loginAgain(BiBiPayInfoListActivity.this);
                                finish();
                                return;
                            }
                            // Any status other than 1 shows the server's message and leaves the
                            // list empty.
                            if (payInfoListResponse.getInt("status") != 1) {
                                showToast(payInfoListResponse.getString("message"));
                                return;
                            }
                            JSONObject cargo = payInfoListResponse.getJSONObject("Cargo");
                            List<String> rows = new ArrayList<String>();
                            rows.add("訂單編號:" + cargo.getString("flow_number"));
                            // Both currencies share one row: money_hkd 100 and money_rmb 90 give
                            // 金額:100HKD/90RMB.
                            rows.add("金額:" + cargo.getString("money_hkd") + "HKD/" + cargo.getString("money_rmb") + "RMB");
                            rows.add("付款方式:" + cargo.getString("pay_type"));
                            // status must be an int; Utils.getCargoTypeDes turns it into the text
                            // shown.
                            rows.add("付款狀態:" + Utils.getCargoTypeDes(cargo.getInt("status")));
                            // PayAccounts must be present; an empty array leaves just the four
                            // order rows.
                            JSONArray accounts = payInfoListResponse.getJSONArray("PayAccounts");
                            for (int i = 0; i < accounts.length(); i++) {
                                JSONObject account = accounts.getJSONObject(i);
                                // Each account fills one row, with the bank name on the first line
                                // and the account name and number on the second.
                                rows.add(account.getString("bank_name") + "\n" + account.getString("account_name")
                                        + " " + account.getString("account_no"));
                            }
                            lv.setAdapter(new ArrayAdapter<String>(BiBiPayInfoListActivity.this,
                                    android.R.layout.simple_list_item_1, rows));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(BiBiPayInfoListActivity.this, "解析JSON異常", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any Volley failure shows the timeout toast and clears the wait state.
                Toast.makeText(BiBiPayInfoListActivity.this, "請求失敗，網絡超時", Toast.LENGTH_SHORT).show();
                showWait(false);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("cargoId", cargoId);
                params.put("token", token);
                return params;
            }
        };
        // 60-second timeout with no retries.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0f));
        queue.add(stringRequest);
    }
}
