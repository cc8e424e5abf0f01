/*
 * Estimates shipping cost. On start it loads the channel price table, exchange rate and pickup
 * points from the server, and it shows a volume weight derived from length, width and height as
 * they are typed. The update button takes the larger of real and volume weight, rounded up, as the
 * charged weight. That weight is priced against every loaded channel whose route type matches the
 * chosen mode: delivery (type 2), or self pickup (type 1) limited to the chosen pickup point. The
 * pickup point comes back from a separate screen through onActivityResult, and switching the radio
 * button re-prices with the last charged weight.
 */
package com.bririlin.bibicargo.bibi;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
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
import com.bririlin.bibicargo.adapter.ComputeMoneyAdapter;
import com.bririlin.bibicargo.model.AddressTime;
import com.bririlin.bibicargo.model.CargoChannel;
import com.bririlin.bibicargo.model.ComputeMoneyModel;
import com.bririlin.bibicargo.ui.widget.ListViewForScrollView;
import com.bririlin.bibicargo.utils.ApiUtils;
import com.bririlin.bibicargo.utils.JsonUtil;
import com.bririlin.bibicargo.utils.UtilSound;
import com.bririlin.bibicargo.utils.Utils;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.activity_compute_money)
public class ComputeMoneyActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener{

    @ViewInject(R.id.list)
    private ListViewForScrollView list;
    @ViewInject(R.id.et_long)
    private EditText et_long;
    @ViewInject(R.id.et_height)
    private EditText et_height;
    @ViewInject(R.id.et_wide)
    private EditText et_wide;
    @ViewInject(R.id.ziQuDianRayout)
    private RelativeLayout ziQuDianRayout;

    @ViewInject(R.id.rgCrop)
    private RadioGroup radioGroup;

    @ViewInject(R.id.tvTiJi)
    private TextView tvTiJi;
    @ViewInject(R.id.et_weight)
    private EditText et_weight;
    @ViewInject(R.id.tv_ziQuDian_value)
    private TextView tv_ziQuDian_value;

    /**
     * Recreated by initAdapter after each calculation; it stays null until the first one, so
     * onCheckedChanged checks it before refreshing.
     */
    ComputeMoneyAdapter computeMoneyAdapter;
    /**
     * Rows shown in the list; routeChannel clears and refills this same list object, which each
     * new adapter is given.
     */
    private List<ComputeMoneyModel> computeMoneyModelList = new ArrayList<>();
    /**
     * Price table filled by getCargoChannel; it is empty until that request succeeds, so earlier
     * calculations produce no channel rows.
     */
    private List<CargoChannel> cargoChannelList = new ArrayList<>();
    private List<AddressTime> addressTimeList = new ArrayList<>();
    /**
     * Pickup point returned from the address screen; it is null until one is chosen, and
     * self-pickup pricing needs it.
     */
    private AddressTime choiceAddressTime = null;

    /**
     * Holds the value from the last update click; the watcher uses its own local variable and does
     * not change this field.
     */
    double volumeWeight = 0.0;
    //提交上來的真實重量
    double realWeight = 0.0;
    //计费重量
    double totalWeight = 0;
    //运费方式
    String cargoType = "";
    //汇率
    String rate = "0";

    /**
     * These labels must equal the radio buttons' text, since onCreate copies the checked button's
     * text into cargoType and later code compares it with equals.
     */
    String paiSongTxt= "派送";
    String ziQuTxt = "自取";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        setBackButtonVISIBLE();
        setTopTitle("運費估算");
        UtilSound.initSoundPool(this);
        // The request answers asynchronously, so the channel and pickup lists can still be empty
        // when the user first taps.
        getCargoChannel();
        editListener();
        //运费方式选择
        radioGroup.setOnCheckedChangeListener(this);
        //找到默认选中的按钮
        RadioButton radioButton=(RadioButton)findViewById(radioGroup.
                getCheckedRadioButtonId());
        // The layout needs a button checked by default, because its text is read directly to set
        // the starting mode.
        cargoType = radioButton.getText().toString();
        ziQuDianLayout(cargoType);
    }


    private void editListener(){
        et_long.addTextChangedListener(watcher);
        et_height.addTextChangedListener(watcher);
        et_wide.addTextChangedListener(watcher);
    }

    /**
     * Shared by the three dimension fields, so any edit refreshes the volume weight label without
     * pricing anything.
     */
    TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            double volumeWeight = getVolumeWeight();
            tvTiJi.setText("體積重:"+volumeWeight+"KG");
        }
    };

    @OnClick(R.id.buttonLook)
    public void buttonLook(View view) {
        startActivity(new Intent(this,WarehouseAddressActivity.class));
    }

    /**
     * Passes the three dimensions to Utils.volumeCountsWeight in length, width, height order.
     */
    private double getVolumeWeight(){
        double long_x = Utils.stringTransformDouble(et_long.getText().toString());
        double wide = Utils.stringTransformDouble(et_wide.getText().toString());
        double height = Utils.stringTransformDouble(et_height.getText().toString());
        return Utils.volumeCountsWeight(long_x,wide,height);
    }


    @OnClick(R.id.buttonUpdate)
    public void buttonUpdate(View view) {
        // Recomputed here because the watcher keeps no value of its own.
        volumeWeight = getVolumeWeight();
        tvTiJi.setText("體積重:"+volumeWeight+"KG");
        realWeight = Utils.stringTransformDouble(et_weight.getText().toString());
        //实际重量大于0 或者 体积重大于0 进行计算
        if(realWeight>0 || volumeWeight>0){
            compute(realWeight,volumeWeight);
        }
        // The sound plays on every click, whether or not a price was computed.
        UtilSound.play(1);
    }

    //进行计算
    private void compute(double realWeight,double volumeWeight){
        // The charged weight is the larger weight rounded up to a whole kilogram. For example,
        // real 2.3 and volume 1.8 give 2.3, then 3.0.
        totalWeight = realWeight>volumeWeight?realWeight:volumeWeight;
        totalWeight = Math.ceil(totalWeight);
        if(cargoType.equals(paiSongTxt)){
            routeChannel(totalWeight,2);
        }else if(cargoType.equals(ziQuTxt)){
            // Without a pickup point the rows are not rebuilt; only a prompt is shown.
            if(choiceAddressTime!=null){
                routeChannel(totalWeight,1);
            }else {
                showToast("請選擇自取點");
            }
        }
        // When self pickup yields no channel row, one placeholder row with money "--" shows the
        // charged weight instead of an empty list.
        if(cargoType.equals(ziQuTxt) && computeMoneyModelList.size()==0){
            ComputeMoneyModel m = new ComputeMoneyModel();
            m.setRouteName("未開通集運渠道");
            m.setWeight(totalWeight);
            m.setMoney("--");
            computeMoneyModelList.add(m);
        }
        // A fresh adapter is set after every calculation, so the list redraws from the current
        // rows.
        initAdapter();
    }

    private void initAdapter() {
        computeMoneyAdapter = new ComputeMoneyAdapter(this, computeMoneyModelList);
        list.setAdapter(computeMoneyAdapter);
    }

    /**
     * Posts without form parameters. From the reply's InitComputeMoneyDataResponse object it takes
     * rate, CargoChanelList and AddressTimesList, appending the list entries to the fields.
     */
    private void getCargoChannel() {
        RequestQueue mQueue = ApplicationControl.getInstance().getRequestQueue();
        String url = ApiUtils.getHost() + "/app/CargoConstantManage/initComputeMoneyData";
        showWait(true);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                showWait(false);
                System.out.println("请求成功，此处对请求结果进行处理:" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                   JSONObject object = jsonObject.getJSONObject("InitComputeMoneyDataResponse");
                   rate = object.getString("rate");
                   JSONArray jsonArray = object.getJSONArray("CargoChanelList");
                   // Entries are appended; this request is sent only from onCreate, so each list
                   // is filled once per screen instance.
                   for(int i=0;i<jsonArray.length();i++){
                       JSONObject cargoChannelJson=jsonArray.getJSONObject(i);
                       CargoChannel cargoChannel = JsonUtil.jsonToBean(cargoChannelJson,CargoChannel.class);
                       cargoChannelList.add(cargoChannel);
                   }
                    JSONArray timeJsonArray = object.getJSONArray("AddressTimesList");
                    for(int j=0;j<timeJsonArray.length();j++){
                        JSONObject t=timeJsonArray.getJSONObject(j);
                        AddressTime addressTime = JsonUtil.jsonToBean(t,AddressTime.class);
                        addressTimeList.add(addressTime);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(ComputeMoneyActivity.this, "解析JSON異常", Toast.LENGTH_SHORT).show();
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
                return null;
            }
        };
        // Uses a 60-second timeout, zero retries and a backoff multiplier of 1.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                60000, 0,
                1.0f));
        mQueue.add(stringRequest);
    }
    @OnClick(R.id.ziQuDianRayout)
    public void choiceZiQuDian(View view) {
        // The pickup points loaded at start go to the selection screen as a Serializable list,
        // with request code 11.
        Intent intent=new Intent(ComputeMoneyActivity.this, BiBiAddressTimeListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("AddressTimeList", (Serializable) addressTimeList);
        intent.putExtras(bundle);
        startActivityForResult(intent,11);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 7 with data is handled; the chosen AddressTime comes back under
        // "ChoiceAddressTime".
        if(data!=null && resultCode==7){
            Bundle bundle = data.getExtras();
            AddressTime addressTime=(AddressTime) bundle.getSerializable("ChoiceAddressTime");
            this.choiceAddressTime = addressTime;
            // A null selection still clears choiceAddressTime but leaves the shown label as it
            // was.
            if(addressTime!=null){
                tv_ziQuDian_value.setText(addressTime.getAddress_get());
            }
        }
    }

    //运费方式选择监听事件
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Re-prices with the last charged weight. Before any update click totalWeight is 0, so
        // each matching channel with a non-negative first weight shows just its first-weight fee
        // plus extra charge.
        switch (checkedId){
            case R.id.rbCropPaiSong:
                cargoType = paiSongTxt;
                routeChannel(totalWeight,2);
                ziQuDianLayout(cargoType);
                break;
            case R.id.rbCropZiQu:
                cargoType = ziQuTxt;
                routeChannel(totalWeight,1);
                ziQuDianLayout(cargoType);
                break;
        }
        // The rows shown after a calculation follow the new mode.
        if (computeMoneyAdapter != null) {
            computeMoneyAdapter.notifyDataSetChanged();
        }
    }

//routeType 1 自取  2 派送
    private void routeChannel(double weight,int routeType){
        // Clearing first means rows from the other mode never remain in the list.
        computeMoneyModelList.clear();
        // Rounds up again so any weight passed in is priced in whole kilograms.
        double w = Math.ceil(weight);
        for(CargoChannel c:cargoChannelList){
            //1 自取 2 派送
            int route_type = c.getRoute_type();
            String cargo_route = c.getCargo_route();
            //首重
            int first_weight_kg = c.getFirst_weight_kg();
            //首重費用
            double first_weight_money = c.getFirst_weight_money();
            //续重費用
            double continued_weight_money = c.getContinued_weight_money();
            //杂费
            double extra_charge_money = c.getExtra_charge_money();
            //地址时间ID
            int address_time_id = c.getAddress_time_id();

            //总运费
            //超出首重的重量
            double totalKG = w-first_weight_kg;
            // Weight above the first-weight band is charged per kg at the continued rate; at or
            // below it only the first-weight fee applies. For example, with 1 kg first at 10,
            // continued 5, extra 2 and weight 3: 10 + 2*5 = 20, plus 2 gives 22.0.
            if(totalKG>0){
                first_weight_money = first_weight_money+totalKG*continued_weight_money;
            }
            //杂费
            first_weight_money = first_weight_money+extra_charge_money;
            // Rounds half up to two decimals, working from the exact binary value of the double.
            double cargoMoney = new BigDecimal(first_weight_money).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
            // Every delivery channel is listed; a pickup channel (type 1) is listed only when its
            // address_time_id equals the chosen point's id.
            if(route_type==routeType && route_type==2){
                ComputeMoneyModel m = new ComputeMoneyModel();
                m.setRouteName(cargo_route);
                m.setWeight(w);
                m.setMoney(String.valueOf(cargoMoney));
                computeMoneyModelList.add(m);
            }else if(route_type==routeType && route_type==1){
                if(choiceAddressTime!=null && address_time_id==choiceAddressTime.getId()){
                    ComputeMoneyModel m = new ComputeMoneyModel();
                    m.setRouteName(cargo_route);
                    m.setWeight(w);
                    m.setMoney(String.valueOf(cargoMoney));
                    computeMoneyModelList.add(m);
                }
            }
        }
    }

    /**
     * Any other text leaves the pickup row's visibility unchanged.
     */
    private void ziQuDianLayout(String cargoType){
        if(cargoType.equals(ziQuTxt)){
            ziQuDianRayout.setVisibility(View.VISIBLE);
        }else if(cargoType.equals(paiSongTxt)){
            ziQuDianRayout.setVisibility(View.GONE);
        }
    }


}
