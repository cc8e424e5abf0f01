/*
 * Shows the user's registered parcels page by page, lets the user tick parcels that pass an
 * eligibility rule, and sends the ticked ones to BiBiCargoActivity. getData posts pn, page_size
 * and token to the list endpoint. Its response fills itemRegisterList, clearing it first on page
 * 1, then posts a Message whose what is the current type and whose arg1 is the list size. handler
 * turns that message into the AutoListView's refresh or load completion. Pull-to-refresh and
 * onResume set type 0 and pn 1, while load-more sets type 1 and advances pn. Row taps and adapter
 * callbacks flip each row's check flag, then choiceItemList rebuilds choiceItemRegisterList and
 * the summary text from those flags.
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
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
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
import com.bririlin.bibicargo.adapter.ItemRegisterAdapter;
import com.bririlin.bibicargo.model.ItemRegister;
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
 * 包裹列表
 */
@ContentView(R.layout.activity_bibi_goods_list)
public class BiBiGoodsListActivity extends BaseActivity implements AutoListView.OnRefreshListener,
        AutoListView.OnLoadListener {
    private ItemRegisterAdapter adapter;
    /**
     * Current page number sent as pn; the value 1 also tells the response listener to clear the
     * list before adding rows.
     */
    private int pn = 1;
    private int page_size = 10;// 每页显示的项目数,10是默认值
    /**
     * Backing list for the adapter; it is never reassigned, only cleared, appended to and removed
     * from, and each change is followed by notifyDataSetChanged.
     */
    private ArrayList<ItemRegister> itemRegisterList = new ArrayList<ItemRegister>();
    /**
     * Holds only rows that are both ticked and eligible; choiceItemList replaces it with a new
     * list and clearChoice empties it.
     */
    private List<ItemRegister> choiceItemRegisterList = new ArrayList<ItemRegister>();
    @ViewInject(R.id.list)
    private AutoListView listView;
    @ViewInject(R.id.tv_cargo_msg)
    private TextView tvCargoMsg;
    /**
     * Login token read from the jrdr.setting preferences in onCreate and sent with every request;
     * empty means not logged in.
     */
    private String token = "";
    /**
     * Selects which completion the handler runs: 0 for a pull-to-refresh or onResume reload, 1 for
     * load-more. The first request, from initData, runs with the initial 1.
     */
    private int type = 1;
    WindowManager windowManager;
    int screenWidth;
    @ViewInject(R.id.list_lay)
    LinearLayout list_lay;
    // boolean hasMeasured决定是否需要测量宽度并设置
    boolean hasMeasured = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the layout named in @ContentView and fills the @ViewInject fields, so listView and
        // tvCargoMsg are null until this runs.
        ViewUtils.inject(this);// xUtil框架
        setTopTitle("貨物列表");
        setBackButtonVISIBLE();

        SharedPreferences preferences = getSharedPreferences("jrdr.setting", Context.MODE_PRIVATE);
        token = preferences.getString("token", "");
        // Without a token the else branch sends the user to log in and closes the screen, so the
        // setup below only runs when a token exists.
        if (Utils.isNotEmpty(token)) {
            windowManager = getWindowManager();
            screenWidth = windowManager.getDefaultDisplay().getWidth();

            // Must run before adapter.setOnItemListener below, since initData is where the adapter
            // is created.
            initData();

            list_lay = (LinearLayout) findViewById(R.id.list_lay);
            ViewTreeObserver observer = list_lay.getViewTreeObserver();
            // OnPreDrawListener当一个视图树即将绘制时，回调接口的方法被调用
            observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    if (!hasMeasured) {
                        // hasMeasured添加为true,在进行测量和设置的时候，不再进行此方法的调用
                        hasMeasured = true;
                    }
                    // Returning true lets the draw go ahead; the listener only records that a
                    // first pre-draw has happened.
                    return true;
                }
            });

            Button cargoLayout = (Button) findViewById(R.id.cargo_layout);

            cargoLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // An empty selection shows a toast instead of opening the merge screen.
                    if (choiceItemRegisterList.size() > 0) {
                        Intent i = new Intent(BiBiGoodsListActivity.this,
                                BiBiCargoActivity.class);
                        Bundle bundle = new Bundle();
                        // A copy: the bundle holds the list itself until it is parcelled, and
                        // clearChoice below empties this one.
                        bundle.putSerializable("ChoiceItemRegisterList",
                                new ArrayList<>(choiceItemRegisterList));
                        i.putExtras(bundle);

                        startActivity(i);
                        // Clearing after startActivity unticks every row, so returning here starts
                        // with no selection.
                        clearChoice();
                    } else {
                        Toast.makeText(getApplicationContext(), "請選擇需要集運的包裹", Toast.LENGTH_LONG)
                                .show();
                    }
                }
            });

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                public void onItemClick(AdapterView<?> parent, View view,
                        int position, long id) {
                    // The click position is one higher than the index in itemRegisterList, so
                    // position 1 maps to the first parcel.
                    ItemRegister itemRegister = itemRegisterList.get(position - 1);
                    if (itemRegister.isCheck() == true) {
                        itemRegister.setCheck(false);
                    } else {
                        int item_type = itemRegister.getItem_type();
                        double kg = itemRegister.getKg();
                        String city = itemRegister.getCity();
                        String item_content = itemRegister.getItem_content();
                        // A row may be ticked only when item_type is 1, kg is positive, city is
                        // set, and item_content is set and is neither of the two excluded values.
                        // The same rule appears in onItemCheckClick, allChoiceButton and
                        // choiceItemList.
                        if (item_type == 1 && kg > 0 && !TextUtils.isEmpty(city)
                                && !TextUtils.isEmpty(item_content) && !item_content.equals("代入仓")
                                && !item_content.equals("代入倉")) {
                            itemRegister.setCheck(true);
                        } else if (item_type == 1 && kg > 0 && TextUtils.isEmpty(city)) {
                            // The row passes on type and weight but has no city, so it stays
                            // unticked and the user is told to contact support.
                            showToast("貨架未知，請聯繫客服");
                        } else if (item_type == 1 && kg > 0
                                && (TextUtils.isEmpty(item_content)
                                || !item_content.equals("代入仓") || !item_content.equals("代入倉"))) {
                            showToast("請補充貨物信息");
                        }
                    }
                    // Runs even when nothing changed, so the summary text and the list redraw
                    // always follow the tap.
                    choiceItemList();
                }
            });

            adapter.setOnItemListener(new ItemRegisterAdapter.onItemListener() {
                @Override
                public void onItemDeleteClick(final int packageId, final int positionTemp) {
                    // Deletion happens only after the user confirms; the cancel button just closes
                    // the dialog.
                    new AlertDialog.Builder(
                            BiBiGoodsListActivity.this)
                            .setTitle("提示")
                            .setMessage("現在刪除包裹嗎？")
                            .setPositiveButton("確定",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            deletePackage(packageId, positionTemp);
                                        }
                                    })
                            .setNegativeButton("取消",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    }).show();
                }

                @Override
                public void onItemCheckClick(int packageId, int position) {
                    // Unlike the row click, this position indexes itemRegisterList directly, and
                    // an ineligible row is left unticked with no toast.
                    ItemRegister itemRegister = itemRegisterList.get(position);
                    if (itemRegister.isCheck()) {
                        itemRegister.setCheck(false);
                    } else {
                        int item_type = itemRegister.getItem_type();
                        double kg = itemRegister.getKg();
                        String city = itemRegister.getCity();
                        String item_content = itemRegister.getItem_content();
                        if (item_type == 1 && kg > 0 && !TextUtils.isEmpty(city)
                                && !TextUtils.isEmpty(item_content) && !item_content.equals("代入仓")
                                && !item_content.equals("代入倉")) {
                            itemRegister.setCheck(true);
                        }
                    }
                    choiceItemList();
                }

                @Override
                public void onItemImgClick(int packageId, int position) {
                    // The parcel id is passed as a string extra named id.
                    Intent i = new Intent(BiBiGoodsListActivity.this,
                            BiBiItemImagesActivity.class);
                    i.putExtra("id", String.valueOf(packageId));
                    startActivity(i);
                }

                @Override
                public void onItemEditClick(ItemRegister item, int position) {
                    Intent i = new Intent(BiBiGoodsListActivity.this,
                            BiBiCargoItemEditActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("ItemRegister", item);
                    i.putExtras(bundle);
                    startActivity(i);
                }
            });
        } else {
            loginAgain(this);
            finish();
        }

    }

    @OnClick(R.id.all_choice)
    public void allChoiceButton(View v) {
        // Toggles each eligible row on its own rather than ticking all of them. With row A ticked
        // and row B unticked, both eligible, one press leaves A unticked and B ticked. Ineligible
        // rows are never touched.
        for (ItemRegister itemRegister : itemRegisterList) {
            int item_type = itemRegister.getItem_type();
            // Weight here comes from Utils.getMaxWeight, while the row click and check callbacks
            // test getKg.
            double kg = Utils.getMaxWeight(itemRegister);
            String city = itemRegister.getCity();
            String item_content = itemRegister.getItem_content();
            if (item_type == 1 && kg > 0 && !TextUtils.isEmpty(city)
                    && !TextUtils.isEmpty(item_content) && !item_content.equals("代入仓")
                    && !item_content.equals("代入倉")) { // 进行过验货操作

                if (itemRegister.isCheck() == true) {
                    itemRegister.setCheck(false);
                } else {
                    itemRegister.setCheck(true);
                }
            }

        }
        choiceItemList();

    }

    private void choiceItemList() {//选中按钮后，主要作用就是统计数据
        // A new list rather than a clear. Each ticked row is re-tested against the rule and left
        // out if it fails, for example when Utils.getMaxWeight gives 0 for it.
        choiceItemRegisterList = new ArrayList<>();
        for (ItemRegister itemRegister : itemRegisterList) {
            if (itemRegister.isCheck() == true) {
                int item_type = itemRegister.getItem_type();
                double kg = Utils.getMaxWeight(itemRegister);
                String city = itemRegister.getCity();
                String item_content = itemRegister.getItem_content();
                if (item_type == 1 && kg > 0 && !TextUtils.isEmpty(city)
                        && !TextUtils.isEmpty(item_content) && !item_content.equals("代入仓")
                        && !item_content.equals("代入倉")) {
                    choiceItemRegisterList.add(itemRegister);
                }
            }
        }
        // The total is rounded to two decimals, as the merge screen shows it.
        tvCargoMsg.setText("已選中" + choiceItemRegisterList.size() + "個包裹，總重量"
                + Utils.getMaxWeight(choiceItemRegisterList) + "KG");
        // Redraws the rows so their check boxes match the flags just read.
        adapter.notifyDataSetChanged();
    }

    /**
     * 清空
     */
    private void clearChoice() {
        // The flags on every row are reset as well; emptying only the list would leave rows
        // ticked, and the next choiceItemList would rebuild the list from them.
        choiceItemRegisterList.clear();
        for (int i = 0; i < itemRegisterList.size(); i++) {
            itemRegisterList.get(i).setCheck(false);
        }
        tvCargoMsg.setText("已選中0個包裹，總重量0.00KG");
        adapter.notifyDataSetChanged();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // 第一步添加数据
        getData();
        // 第二步 实例化自定义的adapter
        adapter = new ItemRegisterAdapter(this, itemRegisterList, 1);
        // 第三步把adapter加载到listView对象
        listView.setAdapter(adapter);
        // 设置刷新事件
        listView.setOnRefreshListener(this);
        // 设置加载更多
        listView.setOnLoadListener(this);
        // 从handler的消息池获取消息
        Message msg = handler.obtainMessage();
        msg.what = 1;// 发送加载数据消息
        // getData only queues its request, so this arg1 is the list size before any response,
        // which is 0 on first start. The message still ends the load state through case 1.
        msg.arg1 = itemRegisterList.size();
        handler.sendMessage(msg); // handler发送消息信息
    }

    /**
     * 从服务器获取包裹列表
     */
    private void getData() {
        RequestQueue queue = ApplicationControl.getInstance().getRequestQueue();
        // Every call uses the app's one RequestQueue. The request carries pn, page_size and
        // item_type 1, the only type the selection rule accepts.
        String url = ApiUtils.getHost() + "/app/CargoManage/itemRegisterList";
        // Shows the wait indicator; both the success and the error listener hide it.
        showWait(true);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        showWait(false);
                        // Only page 1 clears the list, so a refresh replaces the rows and later
                        // pages append to them.
                        if (pn == 1) {
                            itemRegisterList.clear();
                        }
                        // arg1 stays 0 unless rows are parsed, so a 405 or a JSONException reports
                        // 0 to setResultSize.
                        Message msg = handler.obtainMessage();
                        System.out.println("请求成功，此处对请求结果进行处理:" + response);

                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(response);
                            JSONObject baseResult = jsonObject
                                    .getJSONObject("ItemRegisterListResponse");
                            int code = baseResult.getInt("code");
                            String message = baseResult.getString("message");
                            // Code 405 sends the user to LoginActivity and closes this screen.
                            if (code == 405) {
                                Intent i = new Intent()
                                        .setClass(BiBiGoodsListActivity.this,
                                                LoginActivity.class);
                                startActivity(i);
                                finish();

                                Toast.makeText(BiBiGoodsListActivity.this, message,
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                JSONObject itemRegisterListResult = baseResult
                                        .getJSONObject("itemRegisterListResult");
                                JSONObject registers = itemRegisterListResult
                                        .getJSONObject("ItemRegisters");
                                JSONArray arrlist = registers.getJSONArray("list");
                                if (arrlist.length() > 0) {
                                    for (int i = 0; i < arrlist.length(); i++) {
                                        JSONObject jsonObjectItemRegister = arrlist
                                                .getJSONObject(i);
                                        ItemRegister itemRegister = JsonUtil
                                                .jsonToBean(jsonObjectItemRegister,
                                                        ItemRegister.class);
                                        itemRegisterList.add(itemRegister);
                                    }
                                    // arg1 is the total list size, not the page size. With 10 rows
                                    // shown and 4 arriving on page 2, it is 14.
                                    msg.arg1 = itemRegisterList.size();
                                } else {
                                    msg.arg1 = 0;
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Sent even after a JSON failure, so the refresh or load indicator is
                        // always ended.
                        msg.what = type;
                        handler.sendMessage(msg); // handler发送消息信息
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(BiBiGoodsListActivity.this, "請求失敗，網絡超時",
                        Toast.LENGTH_SHORT).show();
                showWait(false);
                // Only a load-more failure steps pn back; a refresh keeps pn at 1.
                if (type == 1) {
                    pn--;// 加載失敗，頁數退回
                }
                // what is type and arg1 is the unchanged list size, so the pending indicator ends
                // and the rows stay as they were.
                handler.sendMessage(handler.obtainMessage(type, itemRegisterList.size(), 0));
            }
        }) {
            @Override
            protected Map<String, String> getParams()
                    throws AuthFailureError {
                // Volley reads these when the request is sent, so they carry pn and token as they
                // stand at that moment.
                Map<String, String> params = new HashMap<String, String>();
                params.put("pn", String.valueOf(pn));
                params.put("page_size", String.valueOf(page_size));
                params.put("token", token);
                params.put("item_type", String.valueOf(1));
                return params;
            }
        };

        // With no retries, a timeout reaches onErrorResponse once, so a failed load-more steps pn
        // back exactly once.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                // 超时时间，这里处理的是60秒
                60000,
                // 最大重试次数
                0,
                // 退避乘数
                1.0F));
        queue.add(stringRequest);
    }

    @Override
    // 复写AutoListView.OnRefreshListener接口的方法onRefresh(),该方法是下拉刷新
    public void onRefresh() {
        pn = 1;// 下拉刷新，从第一页数据开始显示
        // type 0 routes the result to onRefreshComplete and keeps pn unchanged if the request
        // fails.
        type = 0;
        getData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also follows onCreate, so the first start sends this page-1 request after the
        // one from initData. Returning from the edit or merge screens reloads page 1.
        type = 0;
        pn = 1;// 从第一页数据开始显示
        getData();
    }

    @Override
    // 复写AutoListView.OnLoadListener接口的方法onLoad(),该方法是上拉加载更多
    public void onLoad() {
        // type 1 makes the response end the load-more state and lets a failure undo the pn++
        // below.
        type = 1;
        // The page number advances before the request is sent. If the request fails, the error
        // listener steps it back.
        pn++;// 加载更多，页数加1
        getData();
    }

    /**
     * Created as a field while the activity is built on the main thread, so handleMessage runs
     * where listView and adapter may be touched.
     */
    private Handler handler = new Handler() { // handler处理消息
        public void handleMessage(Message msg)// handleMessage用来接收信息
        {
            // what 0 ends a pull-to-refresh and 1 ends a load-more; any other value only updates
            // the result size and redraws.
            switch (msg.what) // message的状态
            {
                case 0:
                    listView.onRefreshComplete(); // 下拉刷新完成
                    break;
                case 1:
                    listView.onLoadComplete(); // 加载完成
                    break;
            }
            listView.setResultSize(msg.arg1); // 设置加载出的数据长度
            adapter.notifyDataSetChanged(); // 更改到数据并更新这些数据在UI上表示
        }
    };

    /**
     * position is the adapter index chosen in the dialog, and it is removed from itemRegisterList
     * only when the server returns status 1.
     */
    private void deletePackage(int id, final int position) {
        RequestQueue queue = ApplicationControl.getInstance().getRequestQueue();
        String url = ApiUtils.getHost() + "/app/CargoManage/deleteItemReg";
        showWait(true);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        showWait(false);
                        System.out.println("请求成功，此处对请求结果进行处理:" + response);
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(response);
                            JSONObject baseResult = jsonObject
                                    .getJSONObject("DeleteItemRegResponse");
                            int code = baseResult.getInt("code");
                            String message = baseResult.getString("message");
                            if (code == 405) {
                                Intent i = new Intent()
                                        .setClass(BiBiGoodsListActivity.this,
                                                LoginActivity.class);
                                startActivity(i);
                                finish();
                            } else {
                                int status = baseResult.getInt("status");
                                if (status == 1) {
                                    // 启动音频播放器
                                    UtilSound.play(1);
                                    // Removal is by the index captured when the dialog was opened.
                                    itemRegisterList.remove(position);
                                    adapter.notifyDataSetChanged();
                                }
                            }
                            // The server's message is shown for every parsed response, including a
                            // 405 after finish.
                            Toast.makeText(BiBiGoodsListActivity.this, message,
                                    Toast.LENGTH_SHORT).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the row stays in the list.
                Toast.makeText(BiBiGoodsListActivity.this, "請求失敗，網絡超時",
                        Toast.LENGTH_SHORT).show();
                showWait(false);
            }
        }) {
            @Override
            protected Map<String, String> getParams()
                    throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("id", String.valueOf(id));
                params.put("token", token);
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

}
