/*
 * Resets a forgotten password through phone verification. The code button posts the phone number,
 * and a status 1 reply starts a 90-second countdown that keeps the button unclickable. The update
 * button checks that every field is filled and both passwords match, then posts phone, new
 * password and code. A status 1 reply to that opens the login screen and closes this one, and
 * every parsed reply's message is shown as a toast. Form values travel through fields that
 * getParams reads when Volley builds the body, so they must be set before each request is queued.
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

@ContentView(R.layout.activity_bibi_user_forget_pwd)
public class ForgetPwdActivity extends BaseActivity {
    /**
     * Set by the click handlers just before a request and read later in getParams.
     */
    private String telephone;
    private String password;
    private String phone_code;

    @ViewInject(R.id.et_phone_code)
    private EditText et_phone_code;
    @ViewInject(R.id.buttonGetPhoneCode)
    private Button button_phone_code;
    @ViewInject(R.id.new_password_one)
    private EditText new_password_one;
    @ViewInject(R.id.new_password_two)
    private EditText new_password_two;
    @ViewInject(R.id.et_telephone)
    private EditText et_telephone;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        setBackButtonVISIBLE();
        setTopTitle("找回密碼");
        UtilSound.initSoundPool(this);
    }

    @OnClick(R.id.buttonUpdate)
    public void buttonUpdate(View view) {
        // Checks run in this order and stop at the first that fails, so one click shows only one
        // message.
        if (TextUtils.isEmpty(et_telephone.getText())) {
            Toast.makeText(this, "請輸入手機號碼", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(et_phone_code.getText())) {
            Toast.makeText(this, "請輸入驗證碼.", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(new_password_one.getText())) {
            Toast.makeText(this, "請輸入新密碼", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(new_password_two.getText())) {
            Toast.makeText(this, "請再次輸入密碼", Toast.LENGTH_SHORT).show();
        } else if (!new_password_one.getText().toString().equals(new_password_two.getText().toString())) {
            Toast.makeText(this, "輸入兩次密碼不一致", Toast.LENGTH_SHORT).show();
        } else {
            telephone = et_telephone.getText().toString().trim();
            phone_code = et_phone_code.getText().toString().trim();
            password = new_password_two.getText().toString().trim();
            confirm();
        }
    }


    /**
     * Posts telephone, password and tel_code as form parameters; the reply's status and message
     * are read from ForgetPwdPostResponse.
     */
    private void confirm() {
        RequestQueue mQueue = ApplicationControl.getInstance().getRequestQueue();
        String url = ApiUtils.getHost() + "/app/UserCenter/forgetPwdPost";
        showWait(true);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                showWait(false);
                System.out.println("请求成功，此处对请求结果进行处理:" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject object = jsonObject.getJSONObject("ForgetPwdPostResponse");
                    int status = object.getInt("status");
                    String message = object.getString("message");
                    // On success the login screen opens and this one finishes, yet the sound and
                    // toast below still run.
                    if(status == 1){
                        Intent intent = new Intent(ForgetPwdActivity.this,LoginActivity.class);
                        startActivity(intent);
                        finish();
                    }
                    UtilSound.play(1);
                    Toast.makeText(ForgetPwdActivity.this, message, Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(ForgetPwdActivity.this, "請求失敗，系統異常", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(ForgetPwdActivity.this, "請求失敗，網絡超時", Toast.LENGTH_SHORT).show();
                showWait(false);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("telephone", telephone);
                map.put("password", password);
                map.put("tel_code", phone_code);
                return map;
            }
        };
        // A 60-second timeout with no retry means a lost reply reports failure rather than
        // resending the form.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                60000, 0,
                1.0f));
        mQueue.add(stringRequest);
    }


    @OnClick(R.id.buttonGetPhoneCode)
    public void buttonGetPhoneCode(View view) {
        telephone = et_telephone.getText().toString().trim();
        // Only emptiness is checked before asking for a code.
        if (TextUtils.isEmpty(telephone)) {
            Toast.makeText(this, "請輸入手機號碼", Toast.LENGTH_SHORT).show();
        } else {
            getPhoneCode();
        }
    }



    private void getPhoneCode() {
        RequestQueue mQueue = ApplicationControl.getInstance().getRequestQueue();
        String url = ApiUtils.getHost() + "/app/UserCenter/sendForgetCode";
        showWait(true);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                showWait(false);
                System.out.println("请求成功，此处对请求结果进行处理:" + response);
                // A new timer of 90 seconds ticking each second is created for every reply, but
                // started only when status is 1.
                myCountDownTimer = new MyCountDownTimer(90 * 1000, 1000);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject object = jsonObject.getJSONObject("SendForgetCodeResponse");
                    int status = object.getInt("status");
                    if(status == 1){
                        myCountDownTimer.start();
                    }
                    UtilSound.play(1);
                    String message = object.getString("message");
                    Toast.makeText(ForgetPwdActivity.this, message, Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(ForgetPwdActivity.this, "請求失敗，系統異常", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(ForgetPwdActivity.this, "請求失敗，網絡超時", Toast.LENGTH_SHORT).show();
                showWait(false);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("telephone", telephone);
                return map;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                60000, 0,
                1.0f));
        mQueue.add(stringRequest);
    }

    /**
     * Null until the first code reply arrives.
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

    //验证码倒计时
    private class MyCountDownTimer extends CountDownTimer {
        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * l is the remaining milliseconds, shown in whole seconds by integer division; for
         * example, 89400 shows as 89 with the seconds suffix.
         */
        @Override
        public void onTick(long l) {
            // Disabling the button on each tick keeps it unclickable for the whole countdown.
            button_phone_code.setClickable(false);
            button_phone_code.setText(l / 1000 + "秒");

        }

        @Override
        public void onFinish() {
            // Re-enabling the button here lets the user ask for another code once the countdown
            // ends.
            button_phone_code.setText("重新獲取");
            button_phone_code.setClickable(true);
        }
    }


}
