/*
 * Shows the warehouse contact details fetched from /app/Home/contactInfo when the screen opens and
 * lets the user copy them. onCreate reads the token and, only when it is present, the stored
 * userId and nickname, which end up inside the copy text. The response fills five text views and
 * builds one combined string in tv_copy, and the copy button hands that view to CopyButtonLibrary.
 * The copy button is enabled when a reply arrives and disabled after a parse or network failure.
 */
package com.bririlin.bibicargo.bibi;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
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
import com.bririlin.bibicargo.utils.CopyButtonLibrary;
import com.bririlin.bibicargo.utils.UtilSound;
import com.bririlin.bibicargo.utils.Utils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.activity_warehouse_address)
public class WarehouseAddressActivity extends BaseActivity {
    @ViewInject(R.id.tv_address) private TextView tv_address;
    @ViewInject(R.id.tv_telephone) private TextView tv_telephone;
    @ViewInject(R.id.tv_city) private TextView tv_city;
    @ViewInject(R.id.tv_copy) private TextView tv_copy;
    @ViewInject(R.id.user_name) private TextView user_name;
    @ViewInject(R.id.tv_email) private TextView tv_email;

    @ViewInject(R.id.button_copy) private Button button_copy;

    /**
     * token only gates the preference reads below; it is not sent with the contact request.
     */
    private String token = "";
    private String userId = "";
    private String nickname = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        setTopTitle("集運地址");
        setBackButtonVISIBLE();
        SharedPreferences sp = getSharedPreferences("jrdr.setting", MODE_PRIVATE);
        token = sp.getString("token", "");
        // Without a token userId and nickname stay empty, and the copy text ends in a bare ID：
        // label.
        if (Utils.isNotEmpty(token)) {
            userId = sp.getString("userId", "");
            nickname = sp.getString("nickname", "");
        }
        UtilSound.initSoundPool(this);
        contactInfo();
    }

    @OnClick(R.id.button_copy)
    public void buttonCopy(View view) {
        // A new CopyButtonLibrary is built on every click and given tv_copy, whose text
        // contactInfo last set; sound 1 plays either way.
        CopyButtonLibrary copyButtonLibrary = new CopyButtonLibrary(getApplicationContext(), tv_copy);
        copyButtonLibrary.init();
        UtilSound.play(1);
    }

    private void contactInfo() {
        RequestQueue queue = ApplicationControl.getInstance().getRequestQueue();
        String url = ApiUtils.getHost() + "/app/Home/contactInfo";
        showWait(true);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        showWait(false);
                        try {
                            // Enabled before parsing, so a reply with a status other than 1 also
                            // leaves the button usable while tv_copy keeps its previous text.
                            button_copy.setEnabled(true);
                            System.out.println("请求成功，此处对请求结果进行处理:" + response);
                            JSONObject responseJson = new JSONObject(response);
                            JSONObject contactInfoResponse = responseJson.getJSONObject("ContactInfoResponse");
                            int status = contactInfoResponse.getInt("status");
                            if (status==1){
                                JSONObject contactInfo = contactInfoResponse.getJSONObject("contactInfo");
                                String get_telephone = contactInfo.getString("get_telephone");
                                String get_telephone_2 = contactInfo.getString("get_telephone_2");
                                String get_address = contactInfo.getString("get_address");
                                String get_address_detail = contactInfo.getString("get_address_detail");
                                String get_telephone_3 = contactInfo.getString("get_telephone_3");
                                // Views are filled by key, not by their names: user_name shows
                                // get_telephone and tv_email shows get_telephone_3, which stays
                                // out of the copy text.
                                user_name.setText(get_telephone);
                                tv_telephone.setText(get_telephone_2);
                                tv_city.setText(get_address);
                                tv_address.setText(get_address_detail);
                                tv_email.setText(get_telephone_3);

                                // Example: T1, T2, City, Street 5, nickname Guest and userId 42
                                // give "T1，T2，City Street 5 Guest ID：42".
                                String copy = get_telephone + "，" + get_telephone_2 + "，" + get_address+ " " +get_address_detail+" "+nickname+" ID："+userId;
                                tv_copy.setText(copy);
                            }else {
                                // Any status other than 1 shows the server message and leaves the
                                // views as they were.
                                String message = contactInfoResponse.getString("message");
                                Toast.makeText(WarehouseAddressActivity.this, message, Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(WarehouseAddressActivity.this, "解析JSON異常", Toast.LENGTH_SHORT).show();
                            button_copy.setEnabled(false);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure shows no toast; it only hides the wait indicator and disables
                // copying.
                showWait(false);
                button_copy.setEnabled(false);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // With null params Volley sends the POST without a form body, so the request
                // carries no token or user data.
                return null;
            }
        };
        // 60 s timeout and no retries, matching the other requests.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0f));
        queue.add(stringRequest);
    }
}
