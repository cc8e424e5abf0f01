/*
 * Serializable pricing record for one cargo route: the first weight in kilograms and its price, a
 * continued-weight rate, an extra charge, a route type and a link to an AddressTime entry. Values
 * are only stored and read through getters and setters. No method here computes a price from them.
 */
package com.bririlin.bibicargo.model;

import java.io.Serializable;

public class CargoChannel implements Serializable{
    
    
    /**
     * Explicit version, so serialized instances stay readable while the field set is kept
     * compatible.
     */
    private static final long serialVersionUID = 1L;
    
    private int id;
    
    
    //例如：广州到北京
    private String cargo_route;
    
    //首重kg数
    private int first_weight_kg;
    
    //首重价格￥
    private double first_weight_money;
    
    //续重kg每￥是多少
    private double continued_weight_money;
    
    //额外收费
    private double extra_charge_money;
    
    //货运类型 0:表示陆运;1:海运
    private int route_type;

    //地址时间id
    private int address_time_id;
    
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCargo_route() {
        return cargo_route;
    }

    public void setCargo_route(String cargo_route) {
        this.cargo_route = cargo_route;
    }

    /**
     * Whole kilograms only, because the field is an int, while every money field is a double.
     */
    public int getFirst_weight_kg() {
        return first_weight_kg;
    }

    public void setFirst_weight_kg(int first_weight_kg) {
        this.first_weight_kg = first_weight_kg;
    }

    public double getFirst_weight_money() {
        return first_weight_money;
    }

    public void setFirst_weight_money(double first_weight_money) {
        this.first_weight_money = first_weight_money;
    }

    /**
     * Per the field note, this is the money per continued kilogram, applied beyond the first
     * weight.
     */
    public double getContinued_weight_money() {
        return continued_weight_money;
    }

    public void setContinued_weight_money(double continued_weight_money) {
        this.continued_weight_money = continued_weight_money;
    }

    public double getExtra_charge_money() {
        return extra_charge_money;
    }

    public void setExtra_charge_money(double extra_charge_money) {
        this.extra_charge_money = extra_charge_money;
    }
    
    /**
     * 0 means land and 1 means sea per the field note; the setter does not reject other values.
     */
    public int getRoute_type() {
        return route_type;
    }

    public void setRoute_type(int route_type) {
        this.route_type = route_type;
    }

    
    /**
     * Matches an AddressTime id. It is a plain int and stays 0 if it is never set.
     */
    public int getAddress_time_id() {
        return address_time_id;
    }

    public void setAddress_time_id(int address_time_id) {
        this.address_time_id = address_time_id;
    }

    @Override
    public String toString() {
        // Prints the doubles in Java's default form, so a first weight price of 10 shows as
        // first_weight_money=10.0.
        return "CargoChannel{" +
                "id=" + id +
                ", cargo_route='" + cargo_route + '\'' +
                ", first_weight_kg=" + first_weight_kg +
                ", first_weight_money=" + first_weight_money +
                ", continued_weight_money=" + continued_weight_money +
                ", extra_charge_money=" + extra_charge_money +
                ", route_type=" + route_type +
                ", address_time_id=" + address_time_id +
                '}';
    }
}
