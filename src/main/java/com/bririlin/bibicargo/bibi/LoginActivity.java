/*
 * Logs the user in with phone and password and stores the session that other screens read from the
 * "jrdr.setting" preferences, such as the token LocalMailRegisterActivity checks. If a token is
 * already stored, onCreate goes straight to BottomNavigationActivity. Otherwise buttonLogin checks
 * and trims the inputs into fields, and login posts them. A successful reply writes userId,
 * nickname, token and telephone, then opens the main screen. The back key also returns to the main
 * screen rather than leaving the app.
 */
package com.bririlin.bibicargo.bibi;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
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

@ContentView(R.layout.activity_login)
public class LoginActivity extends BaseActivity {

    @ViewInject(R.id.et_telephone)
    private EditText et_telephone;
    @ViewInject(R.id.et_password)
    private EditText et_password;
    /**
     * Filled by buttonLogin and read by getParams when the request is sent, and telephone is also
     * saved on success.
     */
    private String telephone;
    private String password;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        setTopTitle("登錄");
        setBackButtonVISIBLE();
        UtilSound.initSoundPool(this);

        SharedPreferences setting = getSharedPreferences("jrdr.setting",
                Context.MODE_PRIVATE);

        String token = setting.getString("token", "");
        // This local holds the last saved phone number, used only to prefill the field; the
        // telephone field stays unset until buttonLogin.
        String telephone = setting.getString("telephone", "");

        // finish does not stop this method, so the phone prefill below still runs.
        if (Utils.isNotEmpty(token)) {
            Intent intent = new Intent(this, BottomNavigationActivity.class);
            startActivity(intent);
            finish();
        }

        if (Utils.isNotEmpty(telephone)) {
            et_telephone.setText(telephone);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handles only the first back press event (repeat count 0). CLEAR_TOP brings back an
        // existing BottomNavigationActivity instead of stacking a new one.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && event.getRepeatCount() == 0) {
            Intent intent = new Intent();
            intent.
                    setClass(this, BottomNavigationActivity.class);
            intent.
                    setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            return true;
        }
        return false;
    }

    @OnClick(R.id.btnLogin)
    public void buttonLogin(View v) {
        // Emptiness is checked before trimming, so an input of only spaces passes here and is sent
        // as an empty string.
        if (TextUtils.isEmpty(et_telephone.getText()) || TextUtils.isEmpty(et_password.getText())) {
            Toast.makeText(this, "手機號碼或密碼不能為空", Toast.LENGTH_SHORT).show();
        } else {
            telephone = et_telephone.getText().toString().trim();
            password = et_password.getText().toString().trim();

            login();
        }
    }

    @OnClick(R.id.btnFgPwd)
    public void buttonForgetPwd(View v) {
        startActivity(new Intent(this, ForgetPwdActivity.class));
    }

    @OnClick(R.id.btnRegister)
    public void buttonRegister(View v) {
        startActivity(new Intent(this, UserRegisterActivity.class));
    }

    private void login() {
        RequestQueue requestQueue = ApplicationControl.getInstance().getRequestQueue();

        String url = ApiUtils.getHost() + "/app/UserCenter/Login";

        showWait(true);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                showWait(false);
                try {
                    System.out.println("请求成功，此处对请求结果进行处理");
                    JSONObject json = new JSONObject(response)
                            .getJSONObject("LoginResponse");
                    int status = json.getInt("status");
                    String message = json.getString("message");
                    // Only status 1 stores the session and opens the main screen. For any status
                    // the sound plays and the server message is toasted afterwards.
                    if (status == 1) {
                        String token = json.getString("token");
                        JSONObject userJson = json.getJSONObject("User");
                        int id = userJson.getInt("id");
                        String nickname = userJson.getString("nickname");

                        SharedPreferences settings = getSharedPreferences("jrdr.setting", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putString("userId", String.valueOf(id));
                        editor.putString("nickname", nickname);
                        editor.putString("token", token);
                        editor.putString("telephone", telephone);
                        // commit writes synchronously, so the token is stored before the main
                        // screen starts and reads it.
                        editor.commit();
                        Intent intent = new Intent(LoginActivity.this, BottomNavigationActivity.class);
                        startActivity(intent);

                        Toast.makeText(LoginActivity.this, "登錄成功", Toast.LENGTH_SHORT).show();
                        LoginActivity.this.finish();
                    }
                    UtilSound.play(1);
                    Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(LoginActivity.this, "解析JSON異常", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(LoginActivity.this, "請求失敗，網絡超時", Toast.LENGTH_SHORT).show();
                showWait(false);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("telephone", telephone);
                map.put("password", password);
                return map;
            }
        };
        // 60-second timeout with no retries, so a slow login is not resent by Volley.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000,
                0,
                1.0f));
        requestQueue.add(stringRequest);
    }
}
