/*
 * Shows the signed-in user's local mail packages as a paged, pull-to-refresh list, and lets each
 * package be deleted or its tracking records opened. onCreate checks the saved token, builds the
 * adapter over localMailList and wires the item callbacks. getData posts the current pn, page_size
 * and token, parses the reply into LocalMailBean rows, and sends handler a message whose what is
 * the current type and whose arg1 is the list size. onRefresh and onResume reset pn to 1 with type
 * 0, onLoad advances pn with type 1, and handler ends the matching list animation and redraws.
 */
package com.bririlin.bibicargo.bibi;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.LinearLayout;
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
import com.bririlin.bibicargo.adapter.LocalMailAdapter;
import com.bririlin.bibicargo.model.LocalMailBean;
import com.bririlin.bibicargo.model.LocalMailExpressBean;
import com.bririlin.bibicargo.ui.widget.AutoListView;
import com.bririlin.bibicargo.utils.ApiUtils;
import com.bririlin.bibicargo.utils.JsonUtil;
import com.bririlin.bibicargo.utils.UtilSound;
import com.bririlin.bibicargo.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own refresh and load listener, so AutoListView drives paging through
 * onRefresh and onLoad.
 */
@ContentView(R.layout.activity_local_mail_all_list)
public class LocalMailAllListActivity extends BaseActivity implements AutoListView.OnRefreshListener, AutoListView.OnLoadListener {
    @ViewInject(R.id.list)
    private AutoListView listView;
    /**
     * Built over the same localMailList object that getData and deletePackage change, and each of
     * those changes is followed by notifyDataSetChanged.
     */
    private LocalMailAdapter adapter;
    /**
     * A 1-based page number sent as pn; page 1 means the reply replaces the list instead of being
     * appended to it.
     */
    private int pn = 1;
    private int page_size = 10;
    /**
     * Read from the "jrdr.setting" preferences in onCreate and sent with every request; an empty
     * value sends the user to login instead of loading.
     */
    String token = "";
    @ViewInject(R.id.list_lay)
    LinearLayout list_lay;
    WindowManager wm;
    int sw;
    private ArrayList<LocalMailBean> localMailList = new ArrayList<>();
    /**
     * Set to 0 for a refresh and 1 for loading the next page; the response and error listeners
     * read it when the reply arrives, not when the request is sent, and pass it on as the handler
     * message's what.
     */
    int type = 1;
    boolean hasMeasured = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        setTopTitle("本地寄件列表");
        setBackButtonVISIBLE();
        setRightTitle("登記貨物");
        SharedPreferences sharedPreferences = getSharedPreferences("jrdr.setting", Context.MODE_PRIVATE);
        token = sharedPreferences.getString("token", "");
        if (Utils.isNotEmpty(token)) {
            wm = this.getWindowManager();
            sw = wm.getDefaultDisplay().getWidth();
            // Must run before setOnItemListener below, because initData is what creates the
            // adapter.
            initData();
            list_lay = (LinearLayout) findViewById(R.id.list_lay);
            ViewTreeObserver vto = list_lay.getViewTreeObserver();
            vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // hasMeasured flips once, on the first pre-draw of list_lay; returning true
                    // lets every draw go ahead.
                    if (!hasMeasured) {
                        hasMeasured = true;
                    }
                    return true;
                }
            });
            adapter.setOnItemListener(new LocalMailAdapter.onItemListener() {
                @Override
                public void onItemDeleteClick(final int packageId, final int positionTemp) {
                    new AlertDialog.Builder(LocalMailAllListActivity.this)
                            .setTitle("提示")
                            .setMessage("現在刪除包裹嗎？")
                            .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    deletePackage(packageId, positionTemp);
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {

                                }
                            })
                            .show();

                }

                @Override
                public void onItemLookClick(int packageId, int position) {
                    // Opens the tracking screen only when the package has at least one tracking
                    // record; otherwise the tap does nothing.
                    if (localMailList.get(position) != null && localMailList.get(position).getIRModelList().size()>0){
                        Intent intent = new Intent(LocalMailAllListActivity.this, LocalMailLogisticsInfoListActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("logisticsNumber", localMailList.get(position).getFlow_number());
                        // The record list travels as a Serializable extra, which
                        // LocalMailLogisticsInfoListActivity reads back under the same key.
                        bundle.putSerializable("LocalMailExpressList", (Serializable) localMailList.get(position).getIRModelList());
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                }
            });
            UtilSound.initSoundPool(this);
        } else {
            //未登入
            BaseActivity.loginAgain(this);
            // Finishing here means the list, adapter and callbacks are never set up without a
            // token.
            finish();
        }
    }

    /**
     * Both the register button and the title's right button open LocalMailRegisterActivity.
     */
    @OnClick({R.id.zl_register_bt, R.id.tvRightButton})
    public void registerButton(View view) {
        Intent intent = new Intent(this, LocalMailRegisterActivity.class);
        startActivity(intent);
    }

    /**
     * getData only queues the request, so the message sent here is handled before any reply: it
     * ends the load animation with the list still empty, size 0 on first creation.
     */
    private void initData() {
        getData();
        adapter = new LocalMailAdapter(this, localMailList);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(this);
        listView.setOnLoadListener(this);
        Message msg = handler.obtainMessage();
        msg.what = 1;
        msg.arg1 = localMailList.size();
        handler.sendMessage(msg);
    }

    private void getData() {
        // The app's one RequestQueue.
        RequestQueue queue = ApplicationControl.getInstance().getRequestQueue();
        String url = ApiUtils.getHost() + "/mobile/LocalMailManage/localmailList";
        showWait(true);
        // Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        showWait(false);
                        // On page 1 the old rows are dropped before parsing, so a refresh or
                        // resume replaces the list rather than adding to it.
                        if (pn == 1) {
                            localMailList.clear();
                        }
                        // msg.arg1 starts at 0 and keeps that value on code 405 or a parse
                        // failure, so the list is then redrawn with a size of 0.
                        Message msg = handler.obtainMessage();
                        // 此处对请求结果进行处理
                        System.out.println("请求成功，此处对请求结果进行处理:" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            JSONObject JsonObjectResponse = jsonObject.getJSONObject("LocalmailListResponse");
                            int code = JsonObjectResponse.getInt("code");
                            String message = JsonObjectResponse.getString("message");
                            // Code 405 means the token was rejected. The handler message below
                            // still redraws the list, which page 1 has emptied.
                            if (code == 405) {
                                //未登入
                                BaseActivity.loginAgain(LocalMailAllListActivity.this);
                                Toast.makeText(LocalMailAllListActivity.this, message, Toast.LENGTH_SHORT).show();
                            } else {
                                // Rows are read from
                                // LocalmailListResponse.localmailListResult.Localmails.list. A
                                // missing key throws JSONException, which is printed.
                                JSONObject localmailListResult = JsonObjectResponse.getJSONObject("localmailListResult");
                                JSONObject Localmails = localmailListResult.getJSONObject("Localmails");
                                JSONArray messages = Localmails.getJSONArray("list");
                                if (messages.length() > 0) {
                                    for (int i = 0; i < messages.length(); i++) {
                                        // Each package's tracking records come from its own
                                        // iRModelList array; they are built into beans first and
                                        // then attached to the package bean.
                                        JSONArray iRModelList = messages.getJSONObject(i).getJSONArray("iRModelList");
                                        List<LocalMailExpressBean> LocalMailExpressList = new ArrayList<LocalMailExpressBean>();
                                        for (int j = 0; j < iRModelList.length(); j++) {
                                            LocalMailExpressBean localMailExpressBean = JsonUtil.jsonToBean(iRModelList.getJSONObject(j), LocalMailExpressBean.class);
                                            LocalMailExpressList.add(localMailExpressBean);
                                        }
                                        LocalMailBean localMailBean = JsonUtil.jsonToBean(messages.getJSONObject(i), LocalMailBean.class);
                                        localMailBean.setIRModelList(LocalMailExpressList);
                                        localMailList.add(localMailBean);
                                    }
                                    // arg1 is the total number of rows held, not the count on this
                                    // page: after page 2 with 10 rows on each page it is 20.
                                    msg.arg1 = localMailList.size();
                                } else {
                                    msg.arg1 = 0;
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        msg.what = type;
                        handler.sendMessage(msg);

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(LocalMailAllListActivity.this, "請求失敗，網絡超時", Toast.LENGTH_SHORT).show();
                showWait(false);
                // Only a failed next-page load steps pn back, so the next onLoad asks for the same
                // page again: pn 2 becomes 3 in onLoad, the request fails, pn returns to 2, and
                // the next scroll asks for 3 again. A failed page-1 request leaves pn at 1.
                if (type == 1) {
                    pn--;
                }
                // The handler is still told, so the refresh or load animation ends and the current
                // rows stay on screen.
                handler.sendMessage(handler.obtainMessage(type, localMailList.size(), 0));
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                //在这里设置需要post的参数
                Map<String, String> params = new HashMap<String, String>();
                params.put("pn", String.valueOf(pn));
                params.put("page_size", String.valueOf(page_size));
                params.put("token", token);
                return params;
            }
        };
        // A 60-second timeout with zero retries, so a slow or failed call reaches onErrorResponse
        // once, without being repeated.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                60*1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Add the request to the RequestQueue.
        queue.add(stringRequest);
    }

    /**
     * Runs on the main thread that created the activity. what picks which list animation to end, 0
     * for refresh and 1 for load; any other value only redraws.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int size = msg.arg1;
            switch (msg.what) {
                case 0:
                    listView.onRefreshComplete();
                    break;
                case 1:
                    listView.onLoadComplete();
                    break;
            }
            listView.setResultSize(size);
            adapter.notifyDataSetChanged();
        }
    };

    @Override
    public void onRefresh() {
        pn = 1;
        type = 0;
        getData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        type = 0;
        pn = 1;
        getData();
    }

    @Override
    public void onLoad() {
        type = 1;
        pn++;
        getData();
    }

    /**
     * position is the row's index when delete was tapped; the row is removed only when the server
     * replies with status 1.
     */
    private void deletePackage(final int packageId, final int position) {
        // The app's one RequestQueue.
        RequestQueue queue = ApplicationControl.getInstance().getRequestQueue();
        String url = ApiUtils.getHost() + "/mobile/LocalMailManage/deleteLocalMail";
        // Request a string response from the provided URL.
        showWait(true);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        showWait(false);
                        // 此处对请求结果进行处理
                        System.out.println("请求成功，此处对请求结果进行处理:" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            JSONObject JsonObjectResponse = jsonObject.getJSONObject("DeleteLocalMailResponse");
                            int code = JsonObjectResponse.getInt("code");
                            String message = JsonObjectResponse.getString("message");
                            // Unlike getData, a rejected token here opens LoginActivity directly
                            // and closes this screen.
                            if (code == 405) {
                                //未登入
                                Intent in2 = new Intent();
                                in2.setClass(LocalMailAllListActivity.this, LoginActivity.class);
                                startActivity(in2);
                                finish();
                            } else {
                                int status = JsonObjectResponse.getInt("status");
                                // With any status other than 1 the row stays, but the sound still
                                // plays and the server's message is still shown.
                                if (status ==1){
                                    localMailList.remove(position);
                                    adapter.notifyDataSetChanged();
                                }
                                UtilSound.play(1);
                            }
                            Toast.makeText(LocalMailAllListActivity.this, message, Toast.LENGTH_SHORT).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed delete leaves the list untouched.
                Toast.makeText(LocalMailAllListActivity.this, "請求失敗，網絡超時", Toast.LENGTH_SHORT).show();
                showWait(false);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                //在这里设置需要post的参数
                Map<String, String> params = new HashMap<String, String>();
                params.put("id", String.valueOf(packageId));
                params.put("token", token);
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                60*1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Add the request to the RequestQueue.
        queue.add(stringRequest);
    }
}
