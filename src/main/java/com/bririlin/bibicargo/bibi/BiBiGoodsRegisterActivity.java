/*
 * Collects a parcel forecast (tracking number, carrier, item name and optional remarks) and posts
 * it with the stored token to the addItemRegiste endpoint. The carrier list arrives in the
 * starting intent's extras and is passed to ShiDaExpressCompanyListActivity. The carrier chosen
 * there comes back through onActivityResult into tv_express_company. buttonConfirm validates the
 * fields, copies them into the string fields and calls addCommit, whose getParams reads those
 * fields. Any parsed response closes the screen, and a 405 also clears the cache and opens
 * BottomNavigationActivity.
 */
package com.bririlin.bibicargo.bibi;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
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
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.bririlin.bibicargo.utils.ApiUtils;
import com.bririlin.bibicargo.utils.UtilSound;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 预报货物
 */
@ContentView(R.layout.activity_bibi_good_register)
public class BiBiGoodsRegisterActivity extends BaseActivity {
    @ViewInject(R.id.et_express_number)
    private EditText et_express_number;
    @ViewInject(R.id.et_item_content)
    private EditText et_item_content;
    @ViewInject(R.id.et_remarks)
    private EditText et_remarks;
    @ViewInject(R.id.tv_express_company)
    private TextView tv_express_company;
    /**
     * Read from jrdr.setting in onCreate; an empty value sends the user to log in.
     */
    String token = "";
    /**
     * These four are set by buttonConfirm just before addCommit and read by getParams when the
     * request is sent.
     */
    String expressNumber = "";
    String expressCompany = "";
    String itemContent = "";
    String remarks = "";
    /**
     * Carrier names received from the caller and forwarded as they are to the picker.
     */
    private List<String> expressCompanyList = new ArrayList<String>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);// xUtil框架
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setTopTitle("預報貨物");
        setBackButtonVISIBLE();
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // The caller must supply extras; without them getExtras returns null and this line throws.
        expressCompanyList = (List<String>) bundle.getSerializable("ExpressCompanyList");
        SharedPreferences preferences = getSharedPreferences("jrdr.setting", Context.MODE_PRIVATE);
        token = preferences.getString("token", "");
        if (token.equals("")) {
            loginAgain(this);
            finish();
        } else {
            // Sets up UtilSound here, ahead of the UtilSound.play call on addCommit's success
            // path.
            UtilSound.initSoundPool(this);
        }
    }

    @OnClick(R.id.button_confirm)
    public void buttonConfirm(View v) {
        // The checks run in the order number, carrier, item name, and only the first missing field
        // is reported; remarks may be empty.
        if (TextUtils.isEmpty(et_express_number.getText())) {
            Toast.makeText(this, "請輸入快遞編號", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(tv_express_company.getText())) {
            Toast.makeText(this, "請選擇快遞公司", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(et_item_content.getText())) {
            Toast.makeText(this, "請輸入物品名稱", Toast.LENGTH_SHORT).show();
        } else {
            // Values are trimmed only after the emptiness checks.
            expressNumber = et_express_number.getText().toString().trim();
            expressCompany = tv_express_company.getText().toString().trim();
            itemContent = et_item_content.getText().toString().trim();
            remarks = et_remarks.getText().toString().trim();
            addCommit();
        }
    }

    private void addCommit() {
        RequestQueue queue = ApplicationControl.getInstance().getRequestQueue();
        String url = ApiUtils.getHost() + "/app/CargoManage/addItemRegiste";
        showWait(true);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        showWait(false);
                        JSONObject jsonObject;
                        try {
                            System.out.println("请求成功，此处对请求结果进行处理:" + response);
                            jsonObject = new JSONObject(response);
                            JSONObject baseResult = jsonObject
                                    .getJSONObject("AddItemRegisteResponse");
                            int code = baseResult.getInt("code");
                            String message = baseResult.getString("message");

                            // A 405 clears the cache before leaving; every other code is treated
                            // as success and plays the sound.
                            if (code == 405) {
                                clearCache(BiBiGoodsRegisterActivity.this);
                                Intent i = new Intent(BiBiGoodsRegisterActivity.this,
                                        BottomNavigationActivity.class);
                                startActivity(i);

                            } else {
                                // 启动音频播放器
                                UtilSound.play(1);
                            }
                            // Reached for every parsed response, so the screen closes and the
                            // server's message is then shown.
                            finish();
                            Toast.makeText(BiBiGoodsRegisterActivity.this, message,
                                    Toast.LENGTH_LONG).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Malformed JSON keeps the screen open with a parse-error toast.
                            Toast.makeText(BiBiGoodsRegisterActivity.this, "解析JSON異常",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure only hides the wait indicator, with no message, and leaves the
                // form filled in for another try.
                showWait(false);
            }
        }) {
            @Override
            protected Map<String, String> getParams()
                    throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("express_number", expressNumber);
                params.put("express_company", expressCompany);
                params.put("item_content", itemContent);
                params.put("remarks", remarks);
                params.put("token", token);
                // operateType carries the same fixed value on every submit.
                params.put("operateType", "登记货物");
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                // 超时时间，这里处理的是60秒
                60000,
                // 最大重试次数
                0,
                // 退避乘数
                1.0F));
        queue.add(stringRequest);
    }

    @OnClick(R.id.tv_express_company)
    public void choiceExpressCompany(View v) {
        Intent i = new Intent(BiBiGoodsRegisterActivity.this,
                ShiDaExpressCompanyListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("ExpressCompanyList", (Serializable) expressCompanyList);
        i.putExtras(bundle);
        // Request code 0x0B is not checked in onActivityResult.
        startActivityForResult(i, 0X0B);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            switch (resultCode) {
                // The match is on resultCode 0x03, not on requestCode. A result without a data
                // intent leaves the carrier text unchanged.
                case 0X03:
                    String choiceExpressCompanyData = data
                            .getStringExtra("choiceExpressCompanyData");
                    tv_express_company.setText(choiceExpressCompanyData);
                    break;
                default:
                    break;
            }
        }
    }
}
