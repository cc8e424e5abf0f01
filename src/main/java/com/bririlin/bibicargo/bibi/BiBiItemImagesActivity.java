/*
 * Loads and lists the pictures of one parcel. onCreate takes the parcel id from the intent extra
 * and posts it to the image-list endpoint. The reply array becomes a URL array for ImageAdapter,
 * and the title changes from its zero placeholder to the real count.
 */
package com.bririlin.bibicargo.bibi;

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

/**
 * The pictures the warehouse took of one parcel, by the parcel's "id".
 */
@ContentView(R.layout.activity_cargo_item_images)
public class BiBiItemImagesActivity extends BaseActivity {
    @ViewInject(R.id.listView)
    private ListView listView;

    /**
     * Parcel id from the "id" extra; getStringExtra returns null when the extra is absent.
     */
    private String id = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        // Placeholder title with a count of 0, replaced once the reply is parsed.
        setTopTitle("圖片共0张");
        setBackButtonVISIBLE();
        id = getIntent().getStringExtra("id");
        getItemImages();
    }

    private void getItemImages() {
        RequestQueue requestQueue = ApplicationControl.getInstance().getRequestQueue();
        // This request sends only the id and no login token.
        String url = ApiUtils.getHost() + "/app/PickUserManage/itemImageList";
        showWait(true);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        showWait(false);
                        try {
                            // The reply is a bare JSON array, and every element must carry
                            // pack_image. One element without it abandons the whole list with the
                            // parse-error toast. Three valid elements give three rows and the
                            // title 圖片共3张.
                            JSONArray jsonArray = new JSONArray(response);
                            String[] images = new String[jsonArray.length()];
                            for (int i = 0; i < jsonArray.length(); i++) {
                                images[i] = jsonArray.getJSONObject(i).getString("pack_image");
                            }
                            // Resource 0 is passed because ImageAdapter builds its own ImageViews
                            // and never inflates a layout.
                            listView.setAdapter(new ImageAdapter(BiBiItemImagesActivity.this, 0, images));
                            setTopTitle("圖片共" + images.length + "张");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(BiBiItemImagesActivity.this, "解析JSON異常", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(BiBiItemImagesActivity.this, "請求失敗，網絡超時", Toast.LENGTH_SHORT).show();
                showWait(false);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("id", id);
                return map;
            }
        };
        // 60-second timeout with no retries.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0f));
        requestQueue.add(stringRequest);
    }
}
