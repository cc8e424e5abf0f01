/*
 * Describes one priced line of a freight quote. Unlike the read-only models it has setters, so
 * code can build it by hand as well as through Gson.
 */
package com.bririlin.bibicargo.model;

import java.io.Serializable;

/**
 * One priced channel of the freight estimate.
 */
public class ComputeMoneyModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private String routeName;
    private double weight;
    /**
     * Held as text, unlike weight, so no arithmetic or rounding is applied to it here.
     */
    private String money;

    public String getRouteName() {
        return routeName;
    }

    public void setRouteName(String routeName) {
        this.routeName = routeName;
    }

    public double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }
}
