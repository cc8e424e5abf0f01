/*
 * Carries one order between screens. Because it is Serializable it can travel in an Intent extra.
 * Apart from its parcel list, Gson fills it only from server keys that match the field names.
 */
package com.bririlin.bibicargo.model;

import java.io.Serializable;
import java.util.List;

/**
 * A shipping order; status 1 unpaid, 2 paid, 3 shipped, 4 signed for.
 */
public class CargoModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private String flow_number;
    /**
     * Utils.getCargoTypeDes turns this into text, so 1 gives 未付款 and 4 gives 已簽收. A 0, a negative
     * value or anything above 4 gives 未知.
     */
    private int status;
    private double weight;
    private String serverName;
    private double bagging_fee;
    private double money_hkd;
    private double money_rmb;
    private String address;
    private String pay_type;
    private String order_no;
    /**
     * The only field with a setter, so the order's parcels can be attached or replaced after the
     * order itself has been parsed.
     */
    private List<ItemRegister> iRModelList;

    public int getId() {
        return id;
    }

    public String getFlow_number() {
        return flow_number;
    }

    public int getStatus() {
        return status;
    }

    public double getWeight() {
        return weight;
    }

    public String getServerName() {
        return serverName;
    }

    public double getBagging_fee() {
        return bagging_fee;
    }

    public double getMoney_hkd() {
        return money_hkd;
    }

    public double getMoney_rmb() {
        return money_rmb;
    }

    public String getAddress() {
        return address;
    }

    public String getPay_type() {
        return pay_type;
    }

    public String getOrder_no() {
        return order_no;
    }

    public List<ItemRegister> getiRModelList() {
        return iRModelList;
    }

    public void setiRModelList(List<ItemRegister> iRModelList) {
        this.iRModelList = iRModelList;
    }
}
