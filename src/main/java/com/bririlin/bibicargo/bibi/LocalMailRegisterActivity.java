/*
 * Registers a local shipment: the user fills in goods and receiver details, picks a hand-over
 * point and, for self-pickup, a pickup point, and the screen posts it all to the server. onCreate
 * reads the stored token and loads the point lists and the fee model in one request. The radio
 * group sets jiYunType, and each weight edit or mode switch reruns jiFeiByWeight, which keeps
 * totalPayMoneyHkd and the fee label in step. Picker results fill jhAddressTime and qhAddressTime.
 * buttonConfirm checks the form, copies the trimmed inputs into fields, and addCommit sends those
 * fields.
 */
package com.bririlin.bibicargo.bibi;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.bririlin.bibicargo.model.AddressTime;
import com.bririlin.bibicargo.model.LocalMailPrice;
import com.bririlin.bibicargo.utils.ApiUtils;
import com.bririlin.bibicargo.utils.JsonUtil;
import com.bririlin.bibicargo.utils.UtilSound;
import com.bririlin.bibicargo.utils.Utils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: LocalMailRegisterActivity
 * @Description: 本地寄件 登記貨物
 */

@ContentView(R.layout.activity_local_mail_register)
public class LocalMailRegisterActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener{

    //收貨人名稱
    @ViewInject(R.id.et_get_name)
    private EditText et_get_name;
    //收貨人電話
    @ViewInject(R.id.et_get_phone)
    private EditText et_get_phone;
    //詳細地址
    @ViewInject(R.id.et_get_address)
    private EditText et_get_address;
    //貨物內容
    @ViewInject(R.id.et_item_content)
    private EditText et_item_content;

    //預計重量
    @ViewInject(R.id.et_weight)
    private EditText et_weight;
    //備註
    @ViewInject(R.id.et_remarks)
    private EditText et_remarks;

    //交貨地點
    @ViewInject(R.id.tv_open_send_goods)
    private TextView tv_open_send_goods;
    //取貨地點
    @ViewInject(R.id.tv_open_receive_goods)
    private TextView tv_open_receive_goods;

    //默認自取   點與排貨選擇
    @ViewInject(R.id.rgCrop)
    private RadioGroup radioGroup;

    /**
     * Holds the pickup-point row; ziQuDianLayout shows it for self-pickup and removes it (GONE)
     * for door delivery.
     */
    @ViewInject(R.id.open_receive_goods_layout)
    private RelativeLayout open_receive_goods_layout;

    //貨物的費用
    @ViewInject(R.id.tv_cargo_money)
    private TextView tv_cargo_money;

    /**
     * Filled by initLocalMailData and handed to the picker screen at click time, so a picker
     * opened before the response arrives gets an empty list.
     */
    private ArrayList<AddressTime> receiveAddressList = new ArrayList<>();
    private ArrayList<AddressTime> sendAddressList = new ArrayList<>();
    /**
     * Starts as a default model until initLocalMailData replaces it, so a fee worked out before
     * the response uses the model's defaults.
     */
    private LocalMailPrice localMailPrice = new LocalMailPrice();

    /**
     * Set together with tv_open_send_goods from a flag 1 picker result; buttonConfirm's check on
     * that label is what ensures it is set before addCommit reads it.
     */
    private  AddressTime jhAddressTime = null;
    /**
     * Filled from the picker result with flag 2; getParams sends empty strings under door
     * delivery.
     */
    private  AddressTime qhAddressTime = null;

    /**
     * Holds the checked radio button's label text, not an id; buttonConfirm and ziQuDianLayout
     * compare it with ziQuTxt and paiSongTxt.
     */
    String cargoType = "";
    String token="";
    String weight = "";
    String get_name="";
    String get_phone="";
    String get_address="";
    String itemContent="";
    String remarks="";

    /**
     * These must equal the radio button labels exactly, since onCreate seeds cargoType from the
     * checked button's text.
     */
    String ziQuTxt = "放自取點";
    String paiSongTxt = "送貨上門";

    /**
     * Written only by jiFeiByWeight; buttonConfirm rejects anything below 0.01 and getParams sends
     * it as HKD.
     */
    double totalPayMoneyHkd = 0.0d; //貨物的金額
    int jiYunType =0; //自取  0    送貨上門  1

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //設置豎屏顯示
        setTopTitle("本地寄件登記貨物");
        setBackButtonVISIBLE();

        Intent intents = getIntent();
        Bundle bundle = intents.getExtras();

        SharedPreferences setting = getSharedPreferences("jrdr.setting",
                Context.MODE_PRIVATE);

        token = setting.getString("token","");

        // With no stored token the screen sends the user to log in and closes without loading data
        // or wiring listeners.
        if(token.equals("")){
            loginAgain(this);
            finish();
        }
        else {
            initLocalMailData();
            radioGroup.setOnCheckedChangeListener(this);
            //"放自取點" find this RadioButton
            RadioButton radioButton = (RadioButton) findViewById(radioGroup.getCheckedRadioButtonId());
            // If this text matches neither label, ziQuDianLayout changes nothing and jiYunType
            // keeps its initial 0.
            cargoType = radioButton.getText().toString();
           //改變UI  是否要取貨地點
            ziQuDianLayout(cargoType);
            //計算費用
            et_weight.addTextChangedListener(watcher);
            UtilSound.initSoundPool(this);
        }
    }

    @OnClick(R.id.btnConfirm)
    public void buttonConfirm(View v){
        // Checks run in this order and only the first failure is shown. The pickup point is
        // required only for self-pickup and the detailed address only for door delivery.
        if (TextUtils.isEmpty(et_item_content.getText())){
            Toast.makeText(this,"請輸入貨品名稱",Toast.LENGTH_SHORT).show();
        }
        else if(TextUtils.isEmpty(et_weight.getText())){
            Toast.makeText(this,"請輸入預計重量",Toast.LENGTH_SHORT).show();
        }
        else if(TextUtils.isEmpty(tv_open_send_goods.getText())){
            Toast.makeText(this,"請選擇交貨地點",Toast.LENGTH_SHORT).show();
        }
        else if(TextUtils.isEmpty(tv_open_receive_goods.getText()) && cargoType.equals(ziQuTxt)){
            Toast.makeText(this,"請選擇取貨地點",Toast.LENGTH_SHORT).show();
        }
        else if(TextUtils.isEmpty(et_get_name.getText())){
            Toast.makeText(this,"請輸入收貨人姓名",Toast.LENGTH_SHORT).show();
        }
        else if(TextUtils.isEmpty(et_get_phone.getText())){
            Toast.makeText(this,"請輸入收貨人電話",Toast.LENGTH_SHORT).show();
        }
        else if(TextUtils.isEmpty(et_get_address.getText()) && cargoType.equals(paiSongTxt)){
            Toast.makeText(this,"請輸入詳細地址",Toast.LENGTH_SHORT).show();
        }else if (totalPayMoneyHkd < 0.01){
            Toast.makeText(this,"重量有誤，請重新確認",Toast.LENGTH_SHORT).show();
        }
        else {
            itemContent = et_item_content.getText().toString().trim();
            weight =  et_weight.getText().toString().trim();
            get_name=et_get_name.getText().toString().trim();
            get_phone=et_get_phone.getText().toString().trim();
            get_address=et_get_address.getText().toString().trim();
            remarks =et_remarks.getText().toString().trim();
            // The request reads the fields filled just above, so they must be assigned before
            // addCommit.
            addCommit();
        }
    }

    //跳转自取时间地址界面
    @OnClick({R.id.choiceSendAddressTime})
    public void choiceSendAddressTime(View v){
        Intent intent = new Intent(this,BiBiAddressTimeListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("AddressTimeList",sendAddressList);
        bundle.putInt("flag",1);
        intent.putExtras(bundle);
        // Both pickers use request code 11; the flag put in the bundle, echoed back in the result,
        // is what tells the two apart.
        startActivityForResult(intent,11);
    }

    //跳转取货时间地址界面
    @OnClick({R.id.choiceReceiveAddressTime})
    public void choiceReceiveAddressTime(View v){
        Intent intent = new Intent(this,BiBiAddressTimeListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("AddressTimeList",receiveAddressList);
        bundle.putInt("flag",2);
        intent.putExtras(bundle);
        startActivityForResult(intent,11);
    }

    //从自取点  或 排货上门 的选择界面回调
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 7 with data counts as a choice; a cancelled picker leaves the earlier
        // choice in place.
        if(data!=null && resultCode ==7){
            Bundle bundle = data.getExtras();
            AddressTime addressTime = (AddressTime) bundle.getSerializable("ChoiceAddressTime");
            int flag =  bundle.getInt("flag");
            // Flag 1 fills the hand-over point and flag 2 the pickup point; the label text and the
            // stored object are set together, so validation on the label stands for the object.
            if(addressTime!=null && flag==1){
                tv_open_send_goods.setText(addressTime.getAddress_get());
                jhAddressTime = addressTime;
            }
            else if(addressTime!=null && flag==2){
                tv_open_receive_goods.setText(addressTime.getAddress_get());
                qhAddressTime = addressTime;
            }
        }
    }

    //登記貨物
    private void addCommit() {
        RequestQueue requestQueue = ApplicationControl.getInstance().getRequestQueue();

        String url = ApiUtils.getHost() + "/mobile/LocalMailManage/addLocalMailByApp";

        showWait(true);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                showWait(false);
                try {
                    System.out.println("请求成功，此处对请求结果进行处理:" + response);
                    JSONObject json = new JSONObject(response)
                            .getJSONObject("AddLocalMailByAppResponse");
                    String message = "";
                    int code = json.getInt("code");
                    message = json.getString("message");
                    // Code 405 asks the user to log in again, and any other code plays the success
                    // sound. In both cases the screen closes and the server message is toasted.
                    if (code == 405) {
                        //code 405 未登入
                        loginAgain(LocalMailRegisterActivity.this);
                    } else {
                        //voice success
                        UtilSound.play(1);
                    }
                    LocalMailRegisterActivity.this.finish();
                    Toast.makeText(LocalMailRegisterActivity.this, message, Toast.LENGTH_LONG).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(LocalMailRegisterActivity.this, "解析JSON異常", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(), "请求失败,网络超时", Toast.LENGTH_SHORT).show();
                showWait(false);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("token", token);
                map.put("item_content", itemContent);
                map.put("weight", weight);
                map.put("jiyunType",String.valueOf(jiYunType));


                map.put("jhaddress", jhAddressTime.getAddress_get());
                map.put("send_addresstime_id", String.valueOf(jhAddressTime.getId()));

                // 送貨上門時不選取貨地點
                map.put("qhaddress", qhAddressTime == null || jiYunType == 1 ? "" : qhAddressTime.getAddress_get());
                // Sent as an empty string under door delivery, even if a pickup point was chosen before.
                map.put("receive_addresstime_id", qhAddressTime == null || jiYunType == 1 ? "" : String.valueOf(qhAddressTime.getId()));

                map.put("get_name", get_name);
                map.put("get_phone", get_phone);
                map.put("get_address", get_address);
                map.put("HKD", String.valueOf(totalPayMoneyHkd));
                map.put("remarks", remarks);

                return map;
            }
        };
        // 60-second timeout with 0 retries, so Volley never posts the same registration a second
        // time after a slow reply.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000,
                0,
                1.0f));
        requestQueue.add(stringRequest);
    }

    /**
     * The lists are appended to, not cleared, and only onCreate calls this. A JSON error part-way
     * leaves whatever was already parsed, and the price model stays the default if LocalFeeModel
     * was not reached.
     */
    private void initLocalMailData() {
        RequestQueue requestQueue = ApplicationControl.getInstance().getRequestQueue();

        String url = ApiUtils.getHost() + "/mobile/LocalMailManage/getAddressLocalList";

        showWait(true);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                showWait(false);
                System.out.println("请求成功，此处对请求结果进行处理:" + response);
                try {
                    JSONObject json = new JSONObject(response)
                            .getJSONObject("GetAddressListResponse");

                    JSONArray receiveJson = json.getJSONArray("ReceiveAddressList");
                    for (int i = 0; i < receiveJson.length(); i++) {
                        AddressTime model = JsonUtil.jsonToBean(receiveJson.getJSONObject(i),AddressTime.class);
                        receiveAddressList.add(model);
                    }

                    JSONArray getJson = json.getJSONArray("SendAddressList");
                    for (int i = 0; i < getJson.length(); i++) {
                        AddressTime model = JsonUtil.jsonToBean(getJson.getJSONObject(i),AddressTime.class);
                        sendAddressList.add(model);
                    }

                    JSONObject localMailPriceJson = json.getJSONObject("LocalFeeModel");
                    localMailPrice = JsonUtil.jsonToBean(localMailPriceJson,LocalMailPrice.class);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(LocalMailRegisterActivity.this, "解析JSON異常", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(), "请求失败,网络超时", Toast.LENGTH_SHORT).show();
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
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000,
                0,
                1.0f));
        requestQueue.add(stringRequest);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
          //檢測單選按鈕
        switch (checkedId){
            //放自取點
            case R.id.rbCropZiQu:
                cargoType = ziQuTxt;
                //改變UI  是否要取貨地點
                ziQuDianLayout(cargoType);
                break;
            //送貨上門
            case R.id.rbCropPaiSong:
                cargoType = paiSongTxt;
                //改變UI  是否要取貨地點
                ziQuDianLayout(cargoType);
                break;
        }
    }

    /*
    * 監視重量  計算價錢
    */
    TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            jiFeiByWeight();
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            jiFeiByWeight();
        }

        @Override
        public void afterTextChanged(Editable editable) {
            jiFeiByWeight();
        }
    };

    //计算价格
    private void jiFeiByWeight(){
        // Fee is first-weight price up to the limit, then adds the continuation price per whole
        // unit above it, on the weight rounded up. For example, with limit 1, first price 20 and
        // continuation 5, a weight of 3.2 becomes 4 and gives 20 + (4 − 1) × 5 = 35. Door delivery
        // adds the surcharge (say 10, giving 45), and the result is rounded half-up to one
        // decimal, 45.0.
        double weight = Utils.stringTransformDouble(et_weight.getText().toString());

        // A zero, negative or unparsed weight gives a total of 0, which buttonConfirm rejects.
        if(weight>0){
            //向上取整  ceil(3.01300) = 4,ceil(3.13683)=4 ceil(3.94) = 4
            double weightCeil = Math.ceil(weight);

            if (weightCeil <= localMailPrice.getSelf_limit_weight()){
                //首重价格
                totalPayMoneyHkd = localMailPrice.getSelf_limit_price();
            } else {
                //超重价格  总价= 首重价格 + (总重-首重)×续重单价
                totalPayMoneyHkd = localMailPrice.getSelf_limit_price() + (weightCeil - localMailPrice.getSelf_limit_weight()) * localMailPrice.getSelf_limit_contin_price();
            }

             // 如果  送货上门
             if(jiYunType==1){
                  totalPayMoneyHkd = totalPayMoneyHkd + localMailPrice.getSelf_limit_addprice();
             }

            //四舍五入保留一位小数
            BigDecimal b = new BigDecimal(totalPayMoneyHkd);
            // Built from the double itself, so the rounding works on its exact binary value; the
            // one-decimal result is what is shown and sent.
            totalPayMoneyHkd = b.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
        } else {
            totalPayMoneyHkd = 0.0d;
        }
        tv_cargo_money.setText(totalPayMoneyHkd+"HKD");
    }

    //是否自取点
    private void  ziQuDianLayout(String  buttonTxt){
        // Sets jiYunType before recomputing, because jiFeiByWeight reads it to decide on the
        // surcharge.
        if(buttonTxt.equals(ziQuTxt)){
            jiYunType = 0;
            open_receive_goods_layout.setVisibility(View.VISIBLE);
            jiFeiByWeight();
        }
        else if(buttonTxt.equals(paiSongTxt)){
            jiYunType = 1;
            open_receive_goods_layout.setVisibility(View.GONE);
            jiFeiByWeight();
        }
    }
}
