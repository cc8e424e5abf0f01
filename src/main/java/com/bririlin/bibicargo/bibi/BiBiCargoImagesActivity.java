/*
 * Shows the package photos of one cargo, identified by the flowNumber extra. It posts that number
 * to the cargoImageList endpoint, collects each reply element's pack_image value into an array for
 * ImageAdapter, and puts the image count in the title. With no images loaded, the title stays at
 * zero.
 */
package com.bririlin.bibicargo.bibi;

import android.content.Intent;
import android.os.Bundle;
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
import com.bririlin.bibicargo.adapter.ImageAdapter;
import com.bririlin.bibicargo.utils.ApiUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.activity_cargo_item_images)
public class BiBiCargoImagesActivity extends BaseActivity {
    @ViewInject(R.id.listView)
    private ListView listView;

    private String flowNumber = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        setTopTitle("圖片共0张");
        setBackButtonVISIBLE();

        Intent intent = getIntent();
        flowNumber = intent.getStringExtra("flowNumber");

        // An empty flowNumber skips the request, leaving the list empty and the title at zero.
        if(!flowNumber.equals("")){
            getCargoImages();
        }
    }

    private void getCargoImages() {
        // POST到網絡
        RequestQueue requestQueue = ApplicationControl.getInstance().getRequestQueue();
        String url = ApiUtils.getHost() + "/app/PickUserManage/cargoImageList";
        showWait(true);
        //post請求
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        showWait(false);

                        System.out.println("请求成功，此处对请求结果进行处理:" + response);
                        // A reply without the substring id is ignored silently: no toast, no
                        // adapter, and the title left at zero. Only replies containing it are
                        // parsed as a JSON array.
                        if(response.contains("id")){
                            try {
                                JSONArray jsonArray = new JSONArray(response);
                                // The array is sized from the reply, so three elements, for
                                // example, fill images[0..2] and set the title to 圖片共3张.
                                String[] images = new String[jsonArray.length()];
                                // A JSONException at any element jumps to the catch before the
                                // adapter or title is set, so the list stays empty.
                                for(int i = 0; i < jsonArray.length(); i++){
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    images[i] = jsonObject.getString("pack_image");
                                }

                                ImageAdapter imageAdapter = new ImageAdapter(BiBiCargoImagesActivity.this, 0, images);
                                listView.setAdapter(imageAdapter);
                                setTopTitle("圖片共" + jsonArray.length() + "张");
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(BiBiCargoImagesActivity.this, "解析JSON異常", Toast.LENGTH_SHORT).show();
                            }

                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // The error listener dismisses the wait dialog too, so the dialog closes on both
                // outcomes.
                Toast.makeText(BiBiCargoImagesActivity.this, "請求失敗，網絡超時", Toast.LENGTH_SHORT).show();
                showWait(false);
            }
        }) {

            // 參數
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                // flowNumber is read when Volley builds the body, after onCreate has set it.
                map.put("flowNumber", flowNumber);

                return map;
            }
        };
        // A 60000 ms timeout (10 * 6000) with no retries.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10 * 6000, 0, 1.0f));
        requestQueue.add(stringRequest);
    }

}
