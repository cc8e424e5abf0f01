/*
 * Serializable pair of whole-number recharge amounts: the base amount and, per the field note, the
 * total with the bonus included.
 */
package com.bririlin.bibicargo.model;

import java.io.Serializable;

public class ChargeGiveMoney implements Serializable{
    
    
    private static final long serialVersionUID = 1L;
    
    //充值的基本价格
    private int charge_money;
    
    //充值总价：基本价格+赠送价格
    private int give_money;
    
    public int getCharge_money() {
        return charge_money;
    }

    public void setCharge_money(int charge_money) {
        this.charge_money = charge_money;
    }

    /**
     * This is the total, not the bonus alone. The bonus is getGive_money() - getCharge_money(),
     * e.g. 120 - 100 = 20.
     */
    public int getGive_money() {
        return give_money;
    }

    public void setGive_money(int give_money) {
        this.give_money = give_money;
    }

    @Override
    public String toString() {
        return "ChargeActivity{" +
                "charge_money=" + charge_money +
                ", give_money=" + give_money +
                '}';
    }
}
