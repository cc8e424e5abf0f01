/*
 * Builds a merged-shipment order for parcels passed in by the calling screen. It loads shipping
 * channels, pickup points, saved addresses, delivery time slots, payment types and an exchange
 * rate from the server, then lets the user pick each value in a child screen. Every child screen
 * is launched with request code 11 and answers with its own result code, which onActivityResult
 * uses to fill the choice fields. Those fields drive the fee shown on screen and are checked by
 * buttonConfirm before addCargo posts the order. Depending on the payment type, a successful order
 * then goes to Alipay, to a web payment link, or to a payment info screen. initCargoData runs
 * asynchronously from onCreate, so channel picking finds nothing until its response has filled the
 * lists.
 */
package com.bririlin.bibicargo.bibi;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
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
import com.bririlin.bibicargo.model.Address;
import com.bririlin.bibicargo.model.AddressTime;
import com.bririlin.bibicargo.model.CargoChannel;
import com.bririlin.bibicargo.model.ItemRegister;
import com.bririlin.bibicargo.ui.widget.ListViewForScrollView;
import com.bririlin.bibicargo.utils.ApiUtils;
import com.bririlin.bibicargo.utils.JsonUtil;
import com.bririlin.bibicargo.utils.UtilSound;
import com.bririlin.bibicargo.utils.Utils;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.activity_bibi_cargo)
public class BiBiCargoActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

    /**
     * Filled only by the initCargoData response and read only by choiceCargoChannelClick, so
     * tapping the channel row before that response arrives shows the no-channel toast.
     */
    private List<CargoChannel> initAllCargoChannelList = new ArrayList<CargoChannel>();  //接口返回的所有运货渠道
    private List<CargoChannel> typeCargoChannelList = new ArrayList<CargoChannel>();  //按运货类型及取货地点筛选出来的运货方法
    /**
     * Set by result code 3 and cleared by setNull and result code 7; the fee is computed only
     * while this is non-null, and buttonConfirm refuses to submit while it is null.
     */
    private CargoChannel choiceCargoChannel = null;     //选择集运渠道的当前集运渠道
    /**
     * Declared as ArrayList, which is Serializable, so it goes into the picker bundle without a
     * cast, unlike the List fields.
     */
    private ArrayList<AddressTime> addressTimeList = new ArrayList<AddressTime>();    //自取点
    /**
     * Its id filters the self-pickup channels; while it is null the self-pickup channel list stays
     * empty.
     */
    private AddressTime choiceAddressTime = null;
    /**
     * Delivery time slots as plain strings, copied from the PaiSongTimeList array and shown by
     * BiBiTimeListActivity.
     */
    private List<String> paiSongTimeList = new ArrayList<String>();
    private List<Address> userAddressList = new ArrayList<Address>(); //用户收货地址
    /**
     * Either the server's default address, set in initCargoData, or the address returned with
     * result code 5.
     */
    private Address choiceAddress = null;
    /**
     * Holds the payName of each server pay type; the cash-on-delivery entry 貨到付款 is added or
     * removed when a pickup point is chosen.
     */
    List<String> payTypeList = new ArrayList<String>();

    /**
     * Replaced wholesale in initChoiceItemRegister by the list taken from the launching intent.
     */
    private List<ItemRegister> choiceItemRegisterList = new ArrayList<ItemRegister>();  //要运货的包裹
    /**
     * Parsed with Double.parseDouble in setPayMoneyLayout, so the server value must be numeric;
     * until initCargoData answers, it stays "0" and every HKD total is 0.
     */
    private String rate = "0";  //人民币兑港币的汇率
    /**
     * Comes from Utils.getMaxWeight over the chosen parcels and is what both goods summary labels
     * show.
     */
    double actualTotalWeight = 0;   //所有包裹总量value.
    /**
     * Billed weight, which is the actual weight rounded up to a whole kilogram: 3.2 becomes 4.0.
     * It feeds jiFei and is sent as the order's weight.
     */
    double jiFeiTotalWeight = 0;
    double totalPayMoneyRmb = 0;   //总运费(RMB)
    double totalPayMoneyHkd = 0;   //总运费(HKD)

    /**
     * Read from the jrdr.setting preferences; when it is empty, onCreate sends the user to log in
     * again instead of loading anything.
     */
    private String token = "";
    private String itemRegisterIds = "";    //选中运货的包裹id数组集
    /**
     * Read from pay_password only when confirming, and sent with every order even when it is
     * empty.
     */
    private String payPassword = "";    //使用余额支付的登录密码
    /**
     * Copy of the chosen channel's cargo_route; buttonConfirm requires both this and
     * choiceCargoChannel.
     */
    private String choiceCargoRoute = "";
    /**
     * The joined name/phone/address string built by setAddressLayout and sent as the order's
     * address.
     */
    private String choiceUserAddress = "";
    /**
     * Set from result code 4; required by buttonConfirm only for route type 2 channels.
     */
    private String choicePaiSongTime = "";
    private String choicePayType = "";
    /**
     * Pickup point text and pickup time from the AddressTime chosen with result code 7; both are
     * sent whatever the route type.
     */
    private String choiceAddressTimes = "";
    private String choiceZiQuTimes = "";
    /**
     * Stays 0 until a pickup point is chosen, and is sent as addressTimesId.
     */
    int choiceAddressTimesId=0;
    /**
     * Holds the text of the checked radio button; only values equal to paiSongTxt or ziQuTxt
     * select a layout or a channel filter.
     */
    String cargoType = "";
    String paiSongTxt = "派送";
    String ziQuTxt = "自取";

    /**
     * All view fields are null until ViewUtils.inject runs in onCreate.
     */
    @ViewInject(R.id.tv_cargo_route)
    private TextView tv_cargo_route;
    @ViewInject(R.id.tv_cargo_money)
    private TextView tv_cargo_money;
    @ViewInject(R.id.tv_user_address)
    private TextView tv_user_address;
    @ViewInject(R.id.tv_pai_song_time)
    private TextView tv_pai_song_time;
    @ViewInject(R.id.tv_total_kg)
    private TextView tv_total_kg;
    @ViewInject(R.id.user_address_layout)
    private RelativeLayout user_address_layout;
    @ViewInject(R.id.tv_address_time)
    private TextView tv_address_time;
    @ViewInject(R.id.tv_zi_qu_time)
    private TextView tv_zi_qu_time;
    @ViewInject(R.id.address_time_layout)
    private RelativeLayout address_time_layout;
    @ViewInject(R.id.zi_qu_time_layout)
    private RelativeLayout zi_qu_time_layout;
    /**
     * The parcel list starts hidden and is toggled by showHideCargoGoodsLayout.
     */
    @ViewInject(R.id.list)
    private ListViewForScrollView list;
    /**
     * Collapsed and expanded summary labels; showHideCargoGoodsLayout keeps exactly one of the
     * pair visible.
     */
    @ViewInject(R.id.tv_cargo_goods_one)
    private TextView tv_cargo_goods_one;
    @ViewInject(R.id.tv_cargo_goods_two)
    private TextView tv_cargo_goods_two;
    @ViewInject(R.id.black_arrow_right)
    private TextView black_arrow_right;
    @ViewInject(R.id.arrow_down)
    private TextView arrow_down;
    @ViewInject(R.id.pai_song_time_layout)
    private RelativeLayout pai_song_time_layout;
    @ViewInject(R.id.tv_pay_type)
    private TextView tv_pay_type;
    /**
     * Lives inside balance_layout, which is only visible when the chosen pay type equals
     * ApiUtils.getPointPayment().
     */
    @ViewInject(R.id.pay_password)
    private EditText pay_password;
    @ViewInject(R.id.balance_layout)
    private RelativeLayout balance_layout;
    @ViewInject(R.id.rgCrop)
    private RadioGroup radioGroup;

    private ItemRegisterAdapter itemRegisterAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any view field is touched; the lines that follow depend on it.
        ViewUtils.inject(BiBiCargoActivity.this);
        setTopTitle("合併貨物");
        setBackButtonVISIBLE();
        // Prepares the sound pool that addCargo plays from with UtilSound.play(1).
        UtilSound.initSoundPool(this);   //声音提示

        SharedPreferences sp = getSharedPreferences("jrdr.setting", Activity.MODE_PRIVATE);
        token = sp.getString("token", "");

        // Hidden first; ziQuDianLayout below decides which rows the initial mode shows.
        pai_song_time_layout.setVisibility(View.GONE);

        if (Utils.isNotEmpty(token)) {
            // Only queues the request; the lists it fills arrive later on the main thread.
            initCargoData();
            initChoiceItemRegister();
            // From here on every text change on the route label recomputes the fee through
            // setPayMoneyLayout.
            tv_cargo_route.addTextChangedListener(watcher);
            radioGroup.setOnCheckedChangeListener(this);
            // Relies on the layout having a radio button checked at start; its label becomes the
            // initial cargoType.
            int ratId = radioGroup.getCheckedRadioButtonId();
            RadioButton cropButton = (RadioButton) findViewById(ratId);
            cargoType = cropButton.getText().toString();
            ziQuDianLayout(cargoType);
        } else {
            // Without a token, nothing is loaded and the screen closes after sending the user to
            // log in.
            loginAgain(BiBiCargoActivity.this);
            this.finish();
        }
    }

    /**
     * Needs the ChoiceItemRegisterList extra. An empty list leaves both weights at 0 and
     * itemRegisterIds empty, and buttonConfirm then stops at its first check.
     */
    private void initChoiceItemRegister() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        choiceItemRegisterList = (List<ItemRegister>) bundle.getSerializable("ChoiceItemRegisterList");
        if (choiceItemRegisterList.size() > 0) {
            actualTotalWeight = Utils.getMaxWeight(choiceItemRegisterList);
            // Example: an actual weight of 2.3 gives 3.0, shown as "3.0KG" because a double is
            // concatenated.
            jiFeiTotalWeight = Math.ceil(actualTotalWeight); //进一法
            tv_total_kg.setText(jiFeiTotalWeight + "KG");
            itemRegisterIds = Utils.getItemRegisterIds(choiceItemRegisterList);

            initAdapter();
            // Both summary labels show the actual weight, not the billed weight, next to the
            // parcel count.
            tv_cargo_goods_one.setText("共" + String.valueOf(choiceItemRegisterList.size()) + "件" + actualTotalWeight + "KG");
            tv_cargo_goods_two.setText("共" + String.valueOf(choiceItemRegisterList.size()) + "件" + actualTotalWeight + "KG");
        }
    }

    private void initAdapter() {
        // The 0 passed here is the isShow flag described on the listener below.
        itemRegisterAdapter = new ItemRegisterAdapter(BiBiCargoActivity.this, choiceItemRegisterList, 0);
        list.setAdapter(itemRegisterAdapter);
        // Starts collapsed; the arrows and summary labels expand it.
        list.setVisibility(View.GONE);
        // Merged parcels are weighed and the boxes hidden (isShow 0): only edit and pictures fire.
        itemRegisterAdapter.setOnItemListener(new ItemRegisterAdapter.onItemListener() {
            // Delete and check are left empty because the adapter shows no boxes in this mode.
            @Override
            public void onItemDeleteClick(int warehouse_id, int position) {
            }

            @Override
            public void onItemCheckClick(int warehouse_id, int position) {
            }

            @Override
            public void onItemEditClick(ItemRegister itemRegister, int position) {
                // Started without a request code, so nothing from the edit screen comes back
                // through onActivityResult.
                Intent i = new Intent(BiBiCargoActivity.this, BiBiCargoItemEditActivity.class);
                i.putExtra("ItemRegister", itemRegister);
                startActivity(i);
            }

            @Override
            public void onItemImgClick(int warehouse_id, int position) {
                Intent i = new Intent(BiBiCargoActivity.this, BiBiItemImagesActivity.class);
                // The warehouse id is passed as a String extra named id.
                i.putExtra("id", String.valueOf(warehouse_id));
                startActivity(i);
            }
        });
    }

    @OnClick(R.id.choice_cargo_channel)
    public void choiceCargoChannelClick(View view) {
        // Rebuilt on every tap so that it follows the current mode and pickup point.
        typeCargoChannelList.clear();
        // Self-pickup keeps only route_type 1 channels whose address_time_id equals the chosen
        // point's id; with no point chosen the list stays empty and the toast below appears.
        if (cargoType.equals(ziQuTxt)){
            if (choiceAddressTime != null) {
                int addressTimeId = choiceAddressTime.getId();
                for (CargoChannel channel : initAllCargoChannelList) {
                    int routeType = channel.getRoute_type();
                    int addressTimeChannelId = channel.getAddress_time_id();
                    if (routeType == 1 && addressTimeId == addressTimeChannelId) {
                        typeCargoChannelList.add(channel);
                    }
                }
            }
        }else if(cargoType.equals(paiSongTxt)){
            // Delivery mode offers every route_type 2 channel, whatever the pickup point.
            for (CargoChannel channel : initAllCargoChannelList) {
                int routeType = channel.getRoute_type();
                if (routeType == 2) {
                    typeCargoChannelList.add(channel);
                }
            }
        }
        if (typeCargoChannelList.size() > 0) {
            Intent intent = new Intent(BiBiCargoActivity.this, BiBiCargoChannelListActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("CargoChannelList", (Serializable) typeCargoChannelList);
            intent.putExtras(bundle);
            // Every picker uses request code 11; onActivityResult tells them apart by result code,
            // here 3.
            startActivityForResult(intent, 11);
        } else {
            showToast("未設置集運渠道，請聯繫客服");
        }
    }

    @OnClick(R.id.select_pai_song_time)
    public void choicePaiSongTime(View view) {
        // The slot picker answers with result code 4 and a timeData string.
        Intent intent = new Intent(BiBiCargoActivity.this, BiBiTimeListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("TimeList", (Serializable) paiSongTimeList);
        intent.putExtras(bundle);
        startActivityForResult(intent, 11);
    }

    @OnClick(R.id.select_address_time)
    public void choiceAddressTime(View view) {
        // The pickup point picker answers with result code 7 and a ChoiceAddressTime extra.
        Intent intent = new Intent(BiBiCargoActivity.this, BiBiAddressTimeListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("AddressTimeList", addressTimeList);
        intent.putExtras(bundle);
        startActivityForResult(intent, 11);
    }

    @OnClick(R.id.choice_pay_type_button)
    public void choicePayTypeButton(View view) {
        // The payment picker answers with result code 6 and a payTypeData string.
        Intent intent = new Intent(BiBiCargoActivity.this, BiBiBankListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("PayTypeList", (Serializable) payTypeList);
        intent.putExtras(bundle);
        startActivityForResult(intent, 11);
    }

    @OnClick(R.id.choice_address_layout)
    public void choiceAddressLayout(View view) {
        // The address picker answers with result code 5 and a ChoiceAddress extra.
        Intent intent = new Intent(BiBiCargoActivity.this, ReceivingAddressChoiceListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("UserAddressList", (Serializable) userAddressList);
        intent.putExtras(bundle);
        startActivityForResult(intent, 11);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Branches test the result code rather than the request code, and each needs non-null
        // data. The channel is stored before the label text changes, so the watcher that fires on
        // setText prices the new channel.
        if (data != null && resultCode == 3) {        //集运渠道
            Bundle bundle = data.getExtras();
            choiceCargoChannel = (CargoChannel) bundle.getSerializable("ChoiceCargoChannel");
            if (choiceCargoChannel != null) {
                tv_cargo_route.setText(choiceCargoChannel.getCargo_route());
                choiceCargoRoute = choiceCargoChannel.getCargo_route();
            }
        } else if (data != null && resultCode == 4) {  //派送时段
            Bundle bundle = data.getExtras();
            choicePaiSongTime = bundle.getString("timeData");
            tv_pai_song_time.setText(choicePaiSongTime);
        } else if (data != null && resultCode == 5) {  //用户地址
            Bundle bundle = data.getExtras();
            choiceAddress = (Address) bundle.getSerializable("ChoiceAddress");
            if (choiceAddress != null) {
                setAddressLayout();
            }
        } else if (data != null && resultCode == 6) {  //支付方式
            Bundle bundle = data.getExtras();
            choicePayType = bundle.getString("payTypeData");
            if (Utils.isNotEmpty(choicePayType)) {
                // Only the point payment type shows the password row; any other or empty pay type
                // hides it.
                if (choicePayType.equals(ApiUtils.getPointPayment())) {
                    balance_layout.setVisibility(View.VISIBLE);
                } else {
                    balance_layout.setVisibility(View.GONE);
                }
            } else {
                balance_layout.setVisibility(View.GONE);
            }
            tv_pay_type.setText(choicePayType);
        }  else if (data != null && resultCode == 7) {  //时间地点
            //自取点与自取时间
            // The channel belongs to the previous point, so it is chosen again.
            choiceCargoChannel = null;
            choiceCargoRoute = "";
            // The channel was nulled first, so the watcher fired here finds no channel and the
            // next line resets the fee label.
            tv_cargo_route.setText("");
            tv_cargo_money.setText("0RMB/0HKD");
            Bundle bundle = data.getExtras();
            choiceAddressTime = (AddressTime) bundle.getSerializable("ChoiceAddressTime");
            if (choiceAddressTime != null) {
                tv_address_time.setText(choiceAddressTime.getAddress_get());
                tv_zi_qu_time.setText(choiceAddressTime.getTime_get());
                choiceAddressTimes = choiceAddressTime.getAddress_get();
                choiceZiQuTimes = choiceAddressTime.getTime_get();
                choiceAddressTimesId = choiceAddressTime.getId();

                // A type 1 pickup point adds the cash-on-delivery option once; any other type
                // removes it, and remove is a no-op when it is absent.
                if (choiceAddressTime.getType() == 1) {
                    if (!payTypeList.contains("貨到付款")) {
                        payTypeList.add("貨到付款");
                    }
                } else {
                    payTypeList.remove("貨到付款");
                }
            }
        }else if (requestCode == 1111 && resultCode == 0) {
            Intent intent = new Intent(BiBiCargoActivity.this, BiBiCargoOrderListActivity.class);
            startActivity(intent);
            this.finish();
        }
    }

    TextWatcher watcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Only afterTextChanged acts, so each setText on the route label recomputes the fee
            // once.
            setPayMoneyLayout();
        }
    };

    /**
     * Does nothing without a channel. Example: 100.0 RMB at rate "0.9" gives 90.0 HKD after the
     * half-up rounding to two places, and the label reads "100.0RMB/90.0HKD".
     */
    private void setPayMoneyLayout() {
        if (choiceCargoChannel != null) {
            totalPayMoneyRmb = jiFei(choiceCargoChannel);
            double moneyHkd = totalPayMoneyRmb * Double.parseDouble(rate);
            BigDecimal bDecimal = new BigDecimal(moneyHkd).setScale(2, BigDecimal.ROUND_HALF_UP);
            totalPayMoneyHkd = bDecimal.doubleValue();
            tv_cargo_money.setText(totalPayMoneyRmb + "RMB/" + totalPayMoneyHkd + "HKD");
        }
    }

    /**
     * Fee = first-weight fee + (billed kg above the first weight) × continued rate + extra charge,
     * rounded half-up to cents. Example: first 1 kg at 20, continued 8, extra 5, billed 4 kg gives
     * 20 + 3×8 + 5 = 49.0.
     */
    private double jiFei(CargoChannel channel) {
        double totalAmount = 0;
        int firstKg = channel.getFirst_weight_kg();
        double firstKgMoney = channel.getFirst_weight_money();  //首重费用
        double continuedMoney = channel.getContinued_weight_money();
        double extraMoney = channel.getExtra_charge_money();    //其他费用

        if (jiFeiTotalWeight > firstKg) {
            totalAmount = firstKgMoney + (jiFeiTotalWeight - firstKg) * continuedMoney;
        } else {
            totalAmount = firstKgMoney;
        }
        totalAmount += extraMoney;
        BigDecimal b = new BigDecimal(totalAmount).setScale(2, BigDecimal.ROUND_HALF_UP);
        totalAmount = b.doubleValue();

        return totalAmount;
    }

    private void setAddressLayout() {
        // Needs choiceAddress to be non-null. Name and phone are slash-separated, while province,
        // city, country and address are joined with no separator.
        user_address_layout.setVisibility(View.VISIBLE);
        choiceUserAddress = choiceAddress.getLink_name() + "/" + choiceAddress.getLink_telephone() + "/"
                + choiceAddress.getProvince() + choiceAddress.getCity() + choiceAddress.getCountry() + choiceAddress.getAddress();
        tv_user_address.setText(choiceUserAddress);
    }

    @OnClick(R.id.agreement)
    public void agreement(View view) {
        Intent intent = new Intent(BiBiCargoActivity.this, ShiDaWebViewActivity.class);
        intent.putExtra("webViewType", "tiaokuanxieyi");
        startActivity(intent);
    }

    @OnClick(R.id.button_confirm)
    public void buttonConfirm(View view) {
        // Checks run in order; the first failing one shows its toast and nothing is sent.
        if (Utils.isEmpty(itemRegisterIds)) {
            Toast.makeText(BiBiCargoActivity.this, "貨物異常，請重新選擇貨物集運", Toast.LENGTH_SHORT).show();
            return;
        }
        if (Utils.isEmpty(choiceCargoRoute) || choiceCargoChannel == null) {
            Toast.makeText(BiBiCargoActivity.this, "請選擇集運方式", Toast.LENGTH_SHORT).show();
            return;
        }
        boolean isCanCommit = false;
        // Which fields are required follows the chosen channel's route type, not the radio button.
        int route_type = choiceCargoChannel.getRoute_type();
        // Route type 1 needs the pickup point text from result code 7.
        if (route_type == 1) {
            if (Utils.isEmpty(choiceAddressTimes) || Utils.isEmpty("請選擇自取點")) {
                Toast.makeText(BiBiCargoActivity.this, "請選擇自取點", Toast.LENGTH_SHORT).show();
                isCanCommit = false;
            } else {
                isCanCommit = true;
            }
        } else if (route_type == 2) {
            if (Utils.isEmpty(choiceUserAddress)) {
                Toast.makeText(BiBiCargoActivity.this, "請選擇收貨地址", Toast.LENGTH_SHORT).show();
                isCanCommit = false;
            } else if (Utils.isEmpty(choicePaiSongTime)) {
                Toast.makeText(BiBiCargoActivity.this, "請選擇派送時段", Toast.LENGTH_SHORT).show();
                isCanCommit = false;
            } else {
                isCanCommit = true;
            }
        } else {
            // Any other route type submits nothing and shows no message.
            isCanCommit = false;
        }

        if (isCanCommit) {
            if (Utils.isEmpty(choicePayType)) {
                Toast.makeText(BiBiCargoActivity.this, "請選擇付款方式", Toast.LENGTH_SHORT).show();
                return;
            } else if (jiFeiTotalWeight < 0.00001) {
                Toast.makeText(BiBiCargoActivity.this, "重量異常，請聯系客服", Toast.LENGTH_SHORT).show();
                return;
            } else if (totalPayMoneyRmb < 0.00001) {
                Toast.makeText(BiBiCargoActivity.this, "價錢異常，請聯系客服", Toast.LENGTH_SHORT).show();
                return;
            }

            // A password is required only for point payment; for other types the field's text is
            // still read and sent.
            if (Utils.isNotEmpty(choicePayType) && ApiUtils.getPointPayment().equals(choicePayType) && TextUtils.isEmpty(pay_password.getText())) {
                Toast.makeText(BiBiCargoActivity.this, "登錄密碼不能為空", Toast.LENGTH_SHORT).show();
                return;
            }
            payPassword = pay_password.getText().toString().trim();
            addCargo();
        }
    }

    private void addCargo() {
        RequestQueue mQueue = ApplicationControl.getInstance().getRequestQueue();
        String url = ApiUtils.getHost() + "/app/CargoManage/addCargoNew";
        showWait(true);
        // Form-encoded POST; Volley calls getParams when it sends the request, so the fields are
        // read at send time, not when this request object is built.
        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        showWait(false);
                        System.out.println("请求成功，此处对请求结果进行处理:" + response);
                        try {
                            // status, code, cargo_id and message are all read before status is
                            // tested, so a response missing any of them ends in the JSON error
                            // toast.
                            JSONObject responseObj = new JSONObject(response);
                            JSONObject addCargoNewResponse = responseObj.getJSONObject("AddCargoNewResponse");
                            int status = addCargoNewResponse.getInt("status");
                            int code = addCargoNewResponse.getInt("code");
                            int cargoId = addCargoNewResponse.getInt("cargo_id");
                            String message = addCargoNewResponse.getString("message");
                            // Code 405 is handled as an expired login, as in initCargoData.
                            if (code == 405) {
                                loginAgain(BiBiCargoActivity.this);
                                BiBiCargoActivity.this.finish();
                            } else {
                                UtilSound.play(1);
                                if (status == 1) {
                                    // Matched with contains, checked in this order, so any pay
                                    // type name that includes the Alipay name goes to Alipay
                                    // first.
                                    if (choicePayType.contains(ApiUtils.getAliPayment())) {       //支付宝支付
                                        aliPayHkAppSige(cargoId);
                                    } else if (choicePayType.contains(ApiUtils.getPayMePayment())) {
                                        payMeRequest(cargoId);
                                    } else {
                                        // All other pay types open the payment info list with the
                                        // new cargo id and close this screen.
                                        Intent intent = new Intent(BiBiCargoActivity.this, BiBiPayInfoListActivity.class);
                                        intent.putExtra("cargoId", String.valueOf(cargoId));
                                        startActivity(intent);
                                        showToast(message);
                                        BiBiCargoActivity.this.finish();
                                    }
                                } else {
                                    showToast(message);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            showToast("解析JSON異常");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showToast("请求失败,网络超时");
                showWait(false);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("token", token);
                map.put("ids", itemRegisterIds);
                // Self-pickup and delivery fields are always both sent; the ones that do not apply
                // are empty strings or id 0.
                map.put("routeType", String.valueOf(choiceCargoChannel.getRoute_type()));     //1自取，2派送
                map.put("cargoChannelId", String.valueOf(choiceCargoChannel.getId()));
                map.put("take_places", choiceAddressTimes);
                map.put("addressTimesId",String.valueOf(choiceAddressTimesId));
                map.put("cargo_route", choiceCargoChannel.getCargo_route());
                map.put("address", choiceUserAddress);
                map.put("send_time_ziqu", choiceZiQuTimes);
                map.put("send_time_paisong", choicePaiSongTime);
                map.put("pay_type", choicePayType);
                map.put("weight", String.valueOf(jiFeiTotalWeight));
                map.put("money_hkd", String.valueOf(totalPayMoneyHkd));
                map.put("money_rmb", String.valueOf(totalPayMoneyRmb));

                map.put("password", payPassword);
                return map;
            }
        };
        // 60-second timeout with zero retries, so a timed-out order POST is never resent; the
        // backoff multiplier has no effect with no retries.
        request.setRetryPolicy(new DefaultRetryPolicy(60000,
                0, 1.0f));
        mQueue.add(request);
    }

    private void aliPayHkAppSige(final int cargoId) {
        // A cargo id of 0 returns silently with no request and no message.
        if (cargoId == 0) {
            return;
        }
        RequestQueue mQueue = ApplicationControl.getInstance().getRequestQueue();
        String url = ApiUtils.getHost() + "/app/AlipayManage/appSige";
        showWait(true);
        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        showWait(false);
                        try {
                            System.out.println("请求成功，此处对请求结果进行处理:" + response);
                            JSONObject responseObj = new JSONObject(response);
                            JSONObject appSigeResponse = responseObj.getJSONObject("AppSigeResponse");
                            int code = appSigeResponse.getInt("code");
                            // Only code 200 carries the order string for the Alipay SDK; other
                            // codes show a generic error.
                            if (code == 200) {
                                final String orderInfo = appSigeResponse.getString("data");
                                // PayTask.pay blocks until the Alipay flow ends, so it runs on a
                                // new thread and posts its result back with runOnUiThread.
                                Runnable payRunnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        PayTask alipay = new PayTask(BiBiCargoActivity.this);
                                        final String result = alipay.pay(orderInfo, true);
                                        BiBiCargoActivity.this.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // A result containing resultStatus={8000} gets the
                                                // fixed retry message; any other result string is
                                                // shown as it is.
                                                if (result.contains("resultStatus={8000}")) {
                                                    showToast("已取消支付，請重新支付");
                                                } else {
                                                    showToast(result);
                                                }

                                                // Whatever the result, the user lands on the order
                                                // list and this screen closes.
                                                Intent intent = new Intent(BiBiCargoActivity.this, BiBiCargoOrderListActivity.class);
                                                startActivity(intent);
                                                BiBiCargoActivity.this.finish();
                                            }
                                        });
                                    }
                                };
                                Thread payThread = new Thread(payRunnable);
                                payThread.start();
                            } else {
                                showToast("系統異常，請聯繫管理員");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            showToast("解析JSON異常");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showToast("请求失败,网络超时");
                showWait(false);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("cargoId", String.valueOf(cargoId));
                return map;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(60000,
                0, 1.0f));
        mQueue.add(request);
    }

    private void initCargoData() {
        RequestQueue mQueue = ApplicationControl.getInstance().getRequestQueue();
        String url = ApiUtils.getHost() + "/app/CargoConstantManage/initCargoData";
        showWait(true);
        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        showWait(false);
                        System.out.println("请求成功，此处对请求结果进行处理:" + response);
                        try {
                            JSONObject responseObj = new JSONObject(response);
                            JSONObject initCargoDataResponse = responseObj.getJSONObject("InitCargoDataResponse");
                            int code = initCargoDataResponse.getInt("code");
                            String message = initCargoDataResponse.getString("message");
                            // On 405 the server message is still toasted after the screen starts
                            // closing.
                            if (code == 405) {
                                loginAgain(BiBiCargoActivity.this);
                                BiBiCargoActivity.this.finish();
                                Toast.makeText(BiBiCargoActivity.this, message, Toast.LENGTH_LONG).show();
                            } else {
                                rate = initCargoDataResponse.getString("rate");

                                //CargoChannel
                                JSONArray cargoChannelArray = initCargoDataResponse.getJSONArray("CargoChanelList");
                                // The lists are appended to and never cleared, so they hold
                                // exactly what one response delivered.
                                for (int i = 0; i < cargoChannelArray.length(); i++) {
                                    JSONObject obj = cargoChannelArray.getJSONObject(i);
                                    CargoChannel cargoChannel = JsonUtil.jsonToBean(obj, CargoChannel.class);
                                    initAllCargoChannelList.add(cargoChannel);
                                }

                                JSONArray addressTimeArray = initCargoDataResponse.getJSONArray("AddressTimesList");
                                for (int i = 0; i < addressTimeArray.length(); i++) {
                                    JSONObject obj = addressTimeArray.getJSONObject(i);
                                    AddressTime addressTime = JsonUtil.jsonToBean(obj, AddressTime.class);
                                    addressTimeList.add(addressTime);
                                }

                                //UserAddressList
                                JSONArray userAddressArray = initCargoDataResponse.getJSONArray("UserAddressList");
                                for (int i = 0; i < userAddressArray.length(); i++) {
                                    JSONObject obj = userAddressArray.getJSONObject(i);
                                    Address address = JsonUtil.jsonToBean(obj, Address.class);
                                    userAddressList.add(address);
                                }
                                //查询默认地址
                                for (Address address : userAddressList) {
                                    if (address.getIs_default() == 1) {
                                        choiceAddress = address;
                                        setAddressLayout();
                                    }
                                }

                                //送货日
                                JSONArray PaiSongTimeList = initCargoDataResponse.getJSONArray("PaiSongTimeList");
                                for (int i = 0; i < PaiSongTimeList.length(); i++) {
                                    // Entries are converted with toString, so non-string slot
                                    // values arrive as their text form.
                                    String obj = PaiSongTimeList.get(i).toString();
                                    paiSongTimeList.add(obj);
                                }

                                JSONArray cargoPayTypes = initCargoDataResponse.getJSONArray("CargoPayTypes");
                                for (int i = 0; i < cargoPayTypes.length(); i++) {
                                    JSONObject obj = cargoPayTypes.getJSONObject(i);
                                    // Only payName is kept from each pay type object.
                                    String payType = obj.getString("payName");
                                    payTypeList.add(payType);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(BiBiCargoActivity.this, "解析JSON異常", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(BiBiCargoActivity.this.getApplicationContext(), "请求失败,网络超时", Toast.LENGTH_SHORT).show();
                showWait(false);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("token", token);
                return map;
            }
        };
        // Same one-minute timeout and no-retry policy as the other requests.
        request.setRetryPolicy(new DefaultRetryPolicy(60000,
                0, 1.0f));
        mQueue.add(request);
    }

    //显示货物列表
    @OnClick(R.id.black_arrow_right)
    public void showCargoGoods(View view) {
        // The right arrow and the collapsed summary label both expand the list; the down arrow and
        // the expanded label both collapse it.
        showHideCargoGoodsLayout(1);
    }

    //隐藏货物列表
    @OnClick(R.id.arrow_down)
    public void hideCargoGoods(View view) {
        showHideCargoGoodsLayout(2);
    }

    @OnClick(R.id.tv_cargo_goods_one)
    public void tv_cargo_goods_one(View view) {
        showHideCargoGoodsLayout(1);
    }

    @OnClick(R.id.tv_cargo_goods_two)
    public void tv_cargo_goods_two(View view) {
        showHideCargoGoodsLayout(2);
    }

    private void showHideCargoGoodsLayout(int type) {
        // Type 1 expands the list and type 2 collapses it; any other value changes nothing.
        if (type == 1) {
            list.setVisibility(View.VISIBLE);
            arrow_down.setVisibility(View.VISIBLE);
            tv_cargo_goods_two.setVisibility(View.VISIBLE);
            black_arrow_right.setVisibility(View.GONE);
            tv_cargo_goods_one.setVisibility(View.GONE);
        } else if (type == 2) {
            list.setVisibility(View.GONE);
            arrow_down.setVisibility(View.GONE);
            tv_cargo_goods_one.setVisibility(View.VISIBLE);
            black_arrow_right.setVisibility(View.VISIBLE);
            tv_cargo_goods_two.setVisibility(View.GONE);
        }
    }

    /**
     * Clears every value that depends on the delivery mode. The delivery address, the chosen
     * pickup point object and its id are left as they are.
     */
    private void setNull() {
        tv_address_time.setText("");
        tv_zi_qu_time.setText("");
        tv_pai_song_time.setText("");
        // Cleared before the fee label so that the fee the watcher recomputes is overwritten by
        // the zero label two lines below.
        tv_cargo_route.setText("");
        tv_pay_type.setText("");
        tv_cargo_money.setText("0RMB/0HKD");

        choiceCargoChannel = null;
        choiceCargoRoute = "";
        choicePaiSongTime = "";
        choicePayType = "";
        choiceAddressTimes = "";
        choiceZiQuTimes = "";
        totalPayMoneyRmb = 0;   //总运费(RMB)
        totalPayMoneyHkd = 0; //总运费(HKD)
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The reset runs before the switch, so even an id that matches neither case clears the
        // choices while keeping the old cargoType.
        setNull();
        switch (checkedId) {
            case R.id.rbCropPaiSong:
                cargoType = paiSongTxt;
                ziQuDianLayout(cargoType);
                break;
            case R.id.rbCropZiQu:
                cargoType = ziQuTxt;
                ziQuDianLayout(cargoType);
                break;
        }
    }

    //type= 自取/派送
    private void ziQuDianLayout(String type){
        // Self-pickup shows the pickup point and pickup time rows and hides the address and
        // delivery slot rows; delivery does the reverse. Any other string leaves visibility
        // unchanged.
        if(type.equals(ziQuTxt)){
            user_address_layout.setVisibility(View.GONE);
            address_time_layout.setVisibility(View.VISIBLE);
            zi_qu_time_layout.setVisibility(View.VISIBLE);
            pai_song_time_layout.setVisibility(View.GONE);
        }else if(type.equals(paiSongTxt)){
            user_address_layout.setVisibility(View.VISIBLE);
            address_time_layout.setVisibility(View.GONE);
            zi_qu_time_layout.setVisibility(View.GONE);
            pai_song_time_layout.setVisibility(View.VISIBLE);
        }
    }

    private void payMeRequest(final int cargoId) {
        RequestQueue mQueue = ApplicationControl.getInstance().getRequestQueue();
        String url = ApiUtils.getHost() + "/app/CargoManage/payMeRequest";
        showWait(true);
        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        showWait(false);
                        System.out.println("请求成功，此处对请求结果进行处理:" + response);
                        try {
                            JSONObject responseObj = new JSONObject(response);
                            JSONObject returnInfo = responseObj.getJSONObject("PayMeRequestResponse");
                            // No status code is checked; a response without webLink ends in the
                            // JSON error toast.
                            String webLink = returnInfo.getString("webLink");

                            Uri payMeUri = Uri.parse(webLink);
                            Intent intent = new Intent(Intent.ACTION_VIEW, payMeUri);
                            // Request code 1111 lets onActivityResult send the user to the order
                            // list when they come back from the link.
                            startActivityForResult(intent,1111);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            showToast("解析JSON異常");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(BiBiCargoActivity.this, "請求失敗，網絡超時", Toast.LENGTH_SHORT).show();
                showWait(false);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("cargoId", String.valueOf(cargoId));
                return map;
            }
        };
        // Same one-minute timeout and no-retry policy as the order POST.
        request.setRetryPolicy(new DefaultRetryPolicy(60000,
                0, 1.0f));
        mQueue.add(request);
    }
}
