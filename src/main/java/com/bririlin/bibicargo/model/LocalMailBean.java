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
    private int state;
    private String goods_name;
    private double weight;
    private double cargo_money_hkd;
    private int pay_state;
    private int jiyun_type;
    private String post_time;
    private String remarks;
    private String get_name;
    private String get_phone;
    private String receive_address;
    private String get_address;
    private List<LocalMailExpressBean> iRModelList;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getFlow_number() {
        return flow_number;
    }

    public void setFlow_number(String flow_number) {
        this.flow_number = flow_number;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getGoods_name() {
        return goods_name;
    }

    public void setGoods_name(String goods_name) {
        this.goods_name = goods_name;
    }

    public double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public double getCargo_money_hkd() {
        return cargo_money_hkd;
    }

    public void setCargo_money_hkd(double cargo_money_hkd) {
        this.cargo_money_hkd = cargo_money_hkd;
    }

    public int getPay_state() {
        return pay_state;
    }

    public void setPay_state(int pay_state) {
        this.pay_state = pay_state;
    }

    public int getJiyun_type() {
        return jiyun_type;
    }

    public void setJiyun_type(int jiyun_type) {
        this.jiyun_type = jiyun_type;
    }

    public String getPost_time() {
        return post_time;
    }

    public void setPost_time(String post_time) {
        this.post_time = post_time;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getGet_name() {
        return get_name;
    }

    public void setGet_name(String get_name) {
        this.get_name = get_name;
    }

    public String getGet_phone() {
        return get_phone;
    }

    public void setGet_phone(String get_phone) {
        this.get_phone = get_phone;
    }

    public String getReceive_address() {
        return receive_address;
    }

    public void setReceive_address(String receive_address) {
        this.receive_address = receive_address;
    }

    public String getGet_address() {
        return get_address;
    }

    public void setGet_address(String get_address) {
        this.get_address = get_address;
    }

    public List<LocalMailExpressBean> getIRModelList() {
        return iRModelList;
    }

    public void setIRModelList(List<LocalMailExpressBean> iRModelList) {
        this.iRModelList = iRModelList;
    }
}
