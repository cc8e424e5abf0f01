/*
 * Test screen that starts an Alipay payment. Pressing OK posts a fixed cargoId to the server's
 * appSige endpoint and reads the signed order string from the JSON reply. That string goes to the
 * Alipay SDK on a worker thread, and the SDK's result text is shown as a toast back on the UI
 * thread. The wait dialog covers only the server request, not the payment itself.
 */
package com.bririlin.bibicargo.bibi;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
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
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.bririlin.bibicargo.utils.ApiUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

@ContentView(R.layout.activity_alipay)
public class BiBiAliPayActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setTopTitle("Test AliPay");
        setBackButtonVISIBLE();
    }

    // 支付宝
    @OnClick(R.id.btn_ok)
    public void buttonConfirm(View v) {
        addCommit();
    }

    private void addCommit() {

        // POST到網絡
        RequestQueue requestQueue = ApplicationControl.getInstance().getRequestQueue();
        String url = ApiUtils.getHost() + "/app/AlipayManage/appSige";
        // Shown before queuing; both the success and the error listener dismiss it, so it closes
        // whatever the outcome.
        showWait(true);
        //post請求
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        showWait(false);
                        try {
                            System.out.println("请求成功，此处对请求结果进行处理:" + response);
                            // Expected reply shape: an AppSigeResponse object whose code 200 means
                            // data holds the order string. Any other code shows a generic error,
                            // and a missing key or bad JSON lands in the catch.
                            JSONObject jsonObject = new JSONObject(response);
                            JSONObject appSigeResponse = jsonObject.getJSONObject("AppSigeResponse");
                            if(appSigeResponse.getInt("code") == 200){
                                final String orderInfo = appSigeResponse.getString("data");

                                // PayTask.pay blocks until the Alipay flow returns, so it runs in
                                // this Runnable on a new thread rather than on the main thread
                                // where Volley delivers the response.
                                Runnable payRunnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        // 构造PayTask 对象
                                        PayTask alipay = new PayTask(BiBiAliPayActivity.this);
                                        // 调用支付接口，获取支付结果
                                        final String result = alipay.pay(orderInfo, true);

                                        // 支付结果回到UI线程
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // The raw result string from pay is shown as it is;
                                                // no status inside it is parsed.
                                                showToast(result);
                                            }
                                        });
                                    }
                                };

                                Thread payThread = new Thread(payRunnable);
                                payThread.start();

                            }else {
                                showToast("系統異常，請聯繫管理員");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(BiBiAliPayActivity.this, "解析JSON異常", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showToast("请求失败,网络超时");
                showWait(false);
            }
        }) {

            // 參數
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();

                // The cargoId is a fixed literal, so every press sends the same value as a form
                // parameter of the POST body.
                map.put("cargoId", "36352");

                return map;
            }
        };
        // Timeout of 10 * 6000 = 60000 ms with 0 retries and backoff 1.0, so a slow server gets
        // one 60-second attempt before the error listener runs.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10 * 6000, 0, 1.0f));
        requestQueue.add(stringRequest);
    }
}
