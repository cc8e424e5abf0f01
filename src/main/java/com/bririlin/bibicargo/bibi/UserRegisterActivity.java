/*
 * Signs up a new user in two network steps that share the telephone field. A code click posts the
 * trimmed phone number to /app/UserCenter/sendCode and, when the reply has status 1, starts a
 * 90-second countdown that relabels the code button and keeps it unclickable until it ends. A
 * confirm click validates the inputs, copies them into fields and posts them to
 * /app/UserCenter/doReg, where status 1 moves the user to LoginActivity. onDestroy cancels the
 * countdown so it stops touching the button once the screen closes.
 */
package com.bririlin.bibicargo.bibi;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.activity_bibi_user_register)
public class UserRegisterActivity extends BaseActivity {
    @ViewInject(R.id.et_username) private EditText et_username;
    @ViewInject(R.id.et_telephone) private EditText et_telephone;
    @ViewInject(R.id.et_new_password_one) private EditText et_new_password_one;
    @ViewInject(R.id.et_new_password_two) private EditText et_new_password_two;
    @ViewInject(R.id.et_phone_code) private EditText et_phone_code;
    /**
     * Target of the countdown: relabelled on each tick and restored when it finishes.
     */
    @ViewInject(R.id.button_register_code) private Button button_register_code;
    @ViewInject(R.id.et_email) private EditText et_email;
    @ViewInject(R.id.et_friend_invite_code) private EditText et_friend_invite_code;
    /**
     * Snapshots of the inputs taken just before register; getParams reads them when Volley builds
     * the body, and telephone is also overwritten by each code click.
     */
    private String username = "";
    private String telephone = "";
    private String password = "";
    private String phone_code = "";
    private String email = "";
    private String invite_code = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        setBackButtonVISIBLE();
        setTopTitle("用戶註冊");
        // Sound 1 is played after each parsed registration reply.
        UtilSound.initSoundPool(this);
    }


    @OnClick(R.id.button_confirm) public void buttonRegister(View view) {
        // Required inputs are checked in this order and only the first missing or mismatched one
        // is reported; email and invite code are optional and go out as empty strings when left
        // blank.
        if (TextUtils.isEmpty(et_username.getText())) {
            Toast.makeText(this, "請輸入姓名/稱呼", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(et_telephone.getText())) {
            Toast.makeText(this, "請輸入手機號碼", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(et_phone_code.getText())) {
            Toast.makeText(this, "請輸入驗證碼.", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(et_new_password_one.getText())) {
            Toast.makeText(this, "請輸入密碼", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(et_new_password_two.getText())) {
            Toast.makeText(this, "請再次輸入密碼", Toast.LENGTH_SHORT).show();
        } else if (!et_new_password_one.getText().toString().equals(et_new_password_two.getText().toString())) {
            Toast.makeText(this, "輸入兩次密碼不一致", Toast.LENGTH_SHORT).show();
        } else {
            username = et_username.getText().toString();
            telephone = et_telephone.getText().toString();
            // Taken from the second field, which the check above has proven equal to the first.
            password = et_new_password_two.getText().toString();
            phone_code = et_phone_code.getText().toString();
            email = et_email.getText().toString();
            invite_code = et_friend_invite_code.getText().toString();
            register();
        }

    }

    private void register() {
        RequestQueue queue = ApplicationControl.getInstance().getRequestQueue();
        String url = ApiUtils.getHost() + "/app/UserCenter/doReg";
        showWait(true);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        showWait(false);
                        System.out.println("请求成功，此处对请求结果进行处理:" + response);
                        try {
                            JSONObject responseJson = new JSONObject(response);
                            JSONObject doRegResponse = responseJson.getJSONObject("DoRegResponse");
                            int status = doRegResponse.getInt("status");
                            String message = doRegResponse.getString("message");
                            // Only status 1 leaves for LoginActivity; any other status keeps the
                            // filled form so the user can correct it, and the sound and server
                            // message follow in both cases.
                            if (status == 1) {
                                Intent i = new Intent(UserRegisterActivity.this, LoginActivity.class);
                                startActivity(i);
                                finish();
                            }
                            UtilSound.play(1);
                            Toast.makeText(UserRegisterActivity.this, message, Toast.LENGTH_SHORT).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(UserRegisterActivity.this, "請求失敗，系統異常", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any Volley error, not only a timeout, shows this text and the form stays as
                // filled.
                Toast.makeText(UserRegisterActivity.this, "請求失敗，網絡超時", Toast.LENGTH_SHORT).show();
                showWait(false);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // Server keys differ from the field names: username goes out as nickname and
                // phone_code as tel_code.
                params.put("nickname", username);
                params.put("tel_code", phone_code);
                params.put("telephone", telephone);
                params.put("password", password);
                params.put("email", email);
                params.put("invite_code", invite_code);
                return params;
            }
        };
        // 60 s timeout and no retries, so a slow reply does not cause Volley to send a second
        // registration POST.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0f));
        queue.add(stringRequest);
    }

    @OnClick(R.id.button_register_code) public void buttonGetRegisterCode(View view) {
        if (TextUtils.isEmpty(et_telephone.getText())) {
            Toast.makeText(this, "請輸入手機號碼", Toast.LENGTH_SHORT).show();
        } else {
            // Trimmed here, so the code request carries the number without surrounding spaces.
            telephone = et_telephone.getText().toString().trim();
            getPhoneCode();
        }
    }

    private void getPhoneCode() {
        RequestQueue queue = ApplicationControl.getInstance().getRequestQueue();
        String url = ApiUtils.getHost() + "/app/UserCenter/sendCode";
        showWait(true);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Cleared before parsing so the indicator hides even when the JSON is
                        // unreadable.
                        showWait(false);
                        System.out.println("请求成功，此处对请求结果进行处理:" + response);
                        // A timer is built for every successful HTTP reply, before the JSON is
                        // read, but started only when status is 1; the field then holds the newest
                        // timer for onDestroy.
                        myCountDownTimer = new MyCountDownTimer(90000, 1000);
                        try {
                            JSONObject responseJson = new JSONObject(response);
                            JSONObject sendCodeResponse = responseJson.getJSONObject("SendCodeResponse");
                            int status = sendCodeResponse.getInt("status");
                            if (status == 1) {
                                myCountDownTimer.start();
                            }
                            String message = sendCodeResponse.getString("message");
                            Toast.makeText(UserRegisterActivity.this, message, Toast.LENGTH_SHORT).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(UserRegisterActivity.this, "請求失敗，系統異常", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(UserRegisterActivity.this, "請求失敗，網絡超時", Toast.LENGTH_SHORT).show();
                showWait(false);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("telephone", telephone);
                return params;
            }
        };
        // Same single-attempt 60 s policy as register.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0f));
        queue.add(stringRequest);
    }

    /**
     * Null until the first code reply arrives, hence the null check in onDestroy.
     */
    private MyCountDownTimer myCountDownTimer;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A closed screen stops its countdown.
        if (myCountDownTimer != null) {
            myCountDownTimer.cancel();
        }
    }

    /**
     * Non-static so it can reach button_register_code; with 90000 ms and 1000 ms ticks it counts
     * down about once a second for 90 seconds.
     */
    private class MyCountDownTimer extends CountDownTimer {
        /**
         * @param millisInFuture    总时长
         * @param countDownInterval 间隔时间
         */
        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            button_register_code.setClickable(false);
            // Integer division drops the fraction: 45600 ms left shows 45秒.
            button_register_code.setText(millisUntilFinished / 1000 + "秒");
        }

        @Override
        public void onFinish() {
            // Ends the lock set in onTick and offers the code request again.
            button_register_code.setText("重新獲取");
            button_register_code.setClickable(true);
        }
    }
}
