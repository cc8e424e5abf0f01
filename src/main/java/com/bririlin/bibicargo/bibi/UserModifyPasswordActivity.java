/*
 * Lets a logged-in user replace the password. onCreate reads the token from the jrdr.setting
 * preferences and leaves through loginAgain when it is empty. A confirm click runs check, which
 * copies the three inputs into fields, and only then does updatePassword post the token with the
 * old and first new password to /app/UserCenter/updatePassword. Volley reads those fields later,
 * when it builds the form body, so check must fill them before the request is queued. The reply
 * decides whether the session is cleared or the user stays on the screen.
 */
package com.bririlin.bibicargo.bibi;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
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
 * Changes the logged-in user's password. A changed password or a lost login ends the local session
 * and sends the user back to log in.
 */
@ContentView(R.layout.activity_bibi_user_modify_password)
public class UserModifyPasswordActivity extends BaseActivity {
    @ViewInject(R.id.new_password_one) private EditText new_password_one;
    @ViewInject(R.id.new_password_two) private EditText new_password_two;
    @ViewInject(R.id.old_password) private EditText old_password;
    /**
     * Read once in onCreate and sent as the token parameter of every password request.
     */
    private String token = "";
    /**
     * Filled by check on each confirm click and read by getParams when the body is built; the
     * second new password is only compared and never sent.
     */
    private String passwordOldStr = "";
    private String passwordOneStr = "";
    private String passwordTwoStr = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        setTopTitle("修改登錄密碼");
        setBackButtonVISIBLE();
        SharedPreferences sp = this.getSharedPreferences("jrdr.setting", MODE_PRIVATE);
        token = sp.getString("token", "");
        // With no token the screen hands off to loginAgain and closes; the sound pool is set up
        // only for a user who can stay.
        if (Utils.isEmpty(token)) {
            loginAgain(this);
            finish();
        } else {
            UtilSound.initSoundPool(this);
        }
    }

    @OnClick(R.id.button_confirm) public void buttonConfirm(View view) {
        if (check()) {
            updatePassword();
        }
    }

    private void updatePassword() {
        RequestQueue queue = ApplicationControl.getInstance().getRequestQueue();
        String url = ApiUtils.getHost() + "/app/UserCenter/updatePassword";
        // The wait indicator is cleared in both the response and the error listener, so every
        // finished request hides it.
        showWait(true);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        showWait(false);
                        System.out.println("请求成功，此处对请求结果进行处理:" + response);
                        try {
                            System.out.println("请求成功，此处对请求结果进行处理:" + response);
                            JSONObject responseJson = new JSONObject(response);
                            // A changed password (status 1) or a lost login (code 405) clears the
                            // cache and opens LoginActivity; a refusal keeps the user here. Either
                            // way the server's message is shown.
                            JSONObject updatePasswordResponse = responseJson.getJSONObject("UpdatePasswordResponse");
                            String message = updatePasswordResponse.getString("message");
                            // Status is read first; when it is 1 the code key is not read at all,
                            // but a reply with another status must carry a numeric code or getInt
                            // throws and the JSON error toast replaces the server message.
                            if (updatePasswordResponse.getInt("status") == 1 || updatePasswordResponse.getInt("code") == 405) {
                                clearCache(UserModifyPasswordActivity.this);
                                Intent i = new Intent(UserModifyPasswordActivity.this, LoginActivity.class);
                                startActivity(i);
                                finish();
                            }
                            Toast.makeText(UserModifyPasswordActivity.this, message, Toast.LENGTH_LONG).show();
                            UtilSound.play(1);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(UserModifyPasswordActivity.this, "解析JSON異常", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Every Volley error, whatever its cause, gets this same timeout toast and
                        // the user stays on the screen.
                        Toast.makeText(getApplicationContext(), "请求失败,网络超时", Toast.LENGTH_SHORT).show();
                        showWait(false);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("token", token);
                params.put("oldPassword", passwordOldStr);
                params.put("newPassword", passwordOneStr);
                return params;
            }
        };
        // 60 s timeout, zero retries, backoff multiplier 1.0: a slow server produces one error
        // callback instead of a second POST of the same password change.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0f));
        queue.add(stringRequest);
    }

    /**
     * Checks run in order and stop at the first failure: old password, then both new fields, then
     * equality. Inputs are compared untrimmed, so new passwords "abc" and "abc " count as
     * different and the mismatch toast is shown. Returns true only when all pass, leaving the
     * fields filled for getParams.
     */
    public boolean check() {
        passwordOldStr = old_password.getText().toString();
        if (Utils.isEmpty(passwordOldStr)) {
            Toast.makeText(this, "請輸入當前密碼", Toast.LENGTH_SHORT).show();
            return false;
        }
        passwordOneStr = new_password_one.getText().toString();
        passwordTwoStr = new_password_two.getText().toString();
        if (Utils.isEmpty(passwordOneStr) || Utils.isEmpty(passwordTwoStr)) {
            Toast.makeText(this, "請輸入新密碼", Toast.LENGTH_SHORT).show();
            return false;
        } else if (!passwordTwoStr.equals(passwordOneStr)) {
            Toast.makeText(this, "兩次輸入的密碼不一致", Toast.LENGTH_SHORT).show();
            return false;
        } else {
            return true;
        }
    }

}
