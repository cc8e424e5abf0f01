/*
 * Carries one local mail record, Serializable so it can travel between screens. Gson fills every
 * field except the express list from the server's keys, and that list is attached afterwards
 * through its setter. The Utils.getLocalMail…Des methods turn the three int codes into labels.
 */
package com.bririlin.bibicargo.model;

import java.io.Serializable;
import java.util.List;

/**
 * A local mail record with its express records.
 */
public class LocalMailBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private String flow_number;
    /**
     * Read by getLocalMailCargoStateDes: 0 gives 待交貨 and 3 gives 已送達. A negative value or anything
     * above 3 gives 未知.
     */
    private int state;
    private String goods_name;
    private double weight;
    private double cargo_money_hkd;
    /**
     * 0 is 未付款 and 1 is 已付款; any other value shows as 未知.
     */
    private int pay_state;
    /**
     * 0 is 放自取點 and 1 is 送貨上門; any other value shows as 未知.
     */
    private int jiyun_type;
    private String post_time;
    private String remarks;
    private String get_name;
    private String get_phone;
    private String receive_address;
    private String get_address;
    /**
     * Same field name as in CargoModel, but the accessors here use a capital I (getIRModelList)
     * and the element type is LocalMailExpressBean.
     */
    private List<LocalMailExpressBean> iRModelList;

    public int getId() {
        return id;
    }

    public String getFlow_number() {
        return flow_number;
    }

    public int getState() {
        return state;
    }

    public String getGoods_name() {
        return goods_name;
    }

    public double getWeight() {
        return weight;
    }

    public double getCargo_money_hkd() {
        return cargo_money_hkd;
    }

    public int getPay_state() {
        return pay_state;
    }

    public int getJiyun_type() {
        return jiyun_type;
    }

    public String getPost_time() {
        return post_time;
    }

    public String getRemarks() {
        return remarks;
    }

    public String getGet_name() {
        return get_name;
    }

    public String getGet_phone() {
        return get_phone;
    }

    public String getReceive_address() {
        return receive_address;
    }

    public String getGet_address() {
        return get_address;
    }

    public List<LocalMailExpressBean> getIRModelList() {
        return iRModelList;
    }

    public void setIRModelList(List<LocalMailExpressBean> iRModelList) {
        this.iRModelList = iRModelList;
    }
}
