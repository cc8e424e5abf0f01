/*
 * Serializable set of five double pricing values, as the field notes describe them: the
 * first-weight price, the money per continued kilogram, a base step in kilograms, the fee that the
 * step rule returns, and the base step rule value. The class only stores them through getters and
 * setters and lists them in toString. Nothing here combines them into a price.
 */
package com.bririlin.bibicargo.model;

import java.io.Serializable;

public class PaiSongPrice implements Serializable{
    
    
    private static final long serialVersionUID = 1L;
    
    //首重的价格
    private double first_weight_rmb;
    
    //续重每一公斤的钱
    private double continue_money_rmb;
    
    //递增的基数公斤
    private double limit_weight_kg;
    
    //递增规则返回的费用
    private double pre_price_rmb;
    
    //基础递增规则
    private double limit_addprice;

    public double getFirst_weight_rmb() {
        return first_weight_rmb;
    }

    public void setFirst_weight_rmb(double first_weight_rmb) {
        this.first_weight_rmb = first_weight_rmb;
    }

    public double getContinue_money_rmb() {
        return continue_money_rmb;
    }

    public void setContinue_money_rmb(double continue_money_rmb) {
        this.continue_money_rmb = continue_money_rmb;
    }

    /**
     * Stored as a double, so a fractional step such as 0.5 kg can be held without rounding to
     * whole kilograms.
     */
    public double getLimit_weight_kg() {
        return limit_weight_kg;
    }

    public void setLimit_weight_kg(double limit_weight_kg) {
        this.limit_weight_kg = limit_weight_kg;
    }

    /**
     * Per the field note, this is the fee the step rule returns. It is kept separately from the
     * first-weight and continued-weight prices.
     */
    public double getPre_price_rmb() {
        return pre_price_rmb;
    }

    public void setPre_price_rmb(double pre_price_rmb) {
        this.pre_price_rmb = pre_price_rmb;
    }

    public double getLimit_addprice() {
        return limit_addprice;
    }

    public void setLimit_addprice(double limit_addprice) {
        this.limit_addprice = limit_addprice;
    }

    @Override
    public String toString() {
        // Lists all five fields in declaration order, e.g. first_weight_rmb=0.0 first for a fresh
        // instance.
        return "PaiSongPrice{" +
                "first_weight_rmb=" + first_weight_rmb +
                ", continue_money_rmb=" + continue_money_rmb +
                ", limit_weight_kg=" + limit_weight_kg +
                ", pre_price_rmb=" + pre_price_rmb +
                ", limit_addprice=" + limit_addprice +
                '}';
    }
}
