/*
 * Lets a logged-in user claim an unowned parcel by typing its express number. onCreate reads the
 * saved token; when the token is empty, it sends the user to log in and closes, and otherwise it
 * prepares the sound pool used on success. The confirm button stores the trimmed number in
 * expressNumber and calls claim, which posts the number together with the token. The request's
 * getParams reads both fields only when the request is sent, so they must be set before queueing.
 */
package com.bririlin.bibicargo.bibi;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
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
import com.bririlin.bibicargo.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 認領不知名: claims a parcel that reached the warehouse with no owner, by its express number.
 */
@ContentView(R.layout.activity_bibi_claim)
public class BiBiClaimActivity extends BaseActivity {
    @ViewInject(R.id.et_express_number)
    private EditText et_express_number;
    /**
     * Login token from the jrdr.setting preferences; an empty value means not logged in.
     */
    private String token = "";
    /**
     * Set by buttonConfirm just before claim runs, and read later by getParams.
     */
    private String expressNumber = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        setTopTitle("認領不知名");
        setBackButtonVISIBLE();
        SharedPreferences sp = getSharedPreferences("jrdr.setting", MODE_PRIVATE);
        token = sp.getString("token", "");
        if (Utils.isEmpty(token)) {
            loginAgain(this);
            finish();
        } else {
            UtilSound.initSoundPool(this);
        }
    }

    @OnClick(R.id.button_confirm)
    public void buttonConfirm(View v) {
        // The empty check runs on the raw text, so input made only of spaces passes here and posts
        // an empty number after trim.
        if (TextUtils.isEmpty(et_express_number.getText())) {
            Toast.makeText(this, "請輸入快遞編號", Toast.LENGTH_SHORT).show();
        } else {
            expressNumber = et_express_number.getText().toString().trim();
            claim();
        }
    }

    private void claim() {
        RequestQueue queue = ApplicationControl.getInstance().getRequestQueue();
        String url = ApiUtils.getHost() + "/app/CargoManage/claimItem";
        // Each showWait(true) is undone by showWait(false) in both the success listener and the
        // error listener.
        showWait(true);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        showWait(false);
                        try {
                            // The reply must be an object wrapping ClaimItemResponse with message,
                            // code and status; if any of these is missing, a JSONException is
                            // thrown and the parse-error toast appears.
                            JSONObject claimItemResponse = new JSONObject(response).getJSONObject("ClaimItemResponse");
                            String message = claimItemResponse.getString("message");
                            // Code 405 is checked before status: the user is sent to log in again
                            // and the screen closes. Status 1 plays sound 1 and closes. In every
                            // reply that parses, the server's message is still shown.
                            if (claimItemResponse.getInt("code") == 405) {
                                loginAgain(BiBiClaimActivity.this);
                                finish();
                            } else if (claimItemResponse.getInt("status") == 1) {
                                UtilSound.play(1);
                                finish();
                            }
                            Toast.makeText(BiBiClaimActivity.this, message, Toast.LENGTH_LONG).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(BiBiClaimActivity.this, "解析JSON異常", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A Volley error of any kind, not only a timeout, shows this toast and clears the
                // wait state.
                Toast.makeText(BiBiClaimActivity.this, "請求失敗，網絡超時", Toast.LENGTH_SHORT).show();
                showWait(false);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("express_number", expressNumber);
                params.put("token", token);
                return params;
            }
        };
        // 60-second timeout, zero retries and backoff multiplier 1.0, so each tap sends the claim
        // once and fails after a minute without an answer.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0f));
        queue.add(stringRequest);
    }
}
