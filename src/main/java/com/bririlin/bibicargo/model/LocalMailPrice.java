/*
 * Serializable holder for four self_limit values: one int weight and three double prices, each
 * with a getter and a setter and all listed in toString. No method here relates the values or
 * derives a total from them.
 */
package com.bririlin.bibicargo.model;

import java.io.Serializable;

public class LocalMailPrice implements Serializable{
    
    
    private static final long serialVersionUID = 1L;
    
    /**
     * The only int field. The three price fields are doubles, and all four default to zero.
     */
    private int self_limit_weight;
    
    private double self_limit_price;
    
    private double self_limit_contin_price;
    
    private double self_limit_addprice;

    public int getSelf_limit_weight() {
        return self_limit_weight;
    }

    public void setSelf_limit_weight(int self_limit_weight) {
        this.self_limit_weight = self_limit_weight;
    }

    public double getSelf_limit_price() {
        return self_limit_price;
    }

    public void setSelf_limit_price(double self_limit_price) {
        this.self_limit_price = self_limit_price;
    }

    public double getSelf_limit_contin_price() {
        return self_limit_contin_price;
    }

    public void setSelf_limit_contin_price(double self_limit_contin_price) {
        this.self_limit_contin_price = self_limit_contin_price;
    }

    public double getSelf_limit_addprice() {
        return self_limit_addprice;
    }

    public void setSelf_limit_addprice(double self_limit_addprice) {
        this.self_limit_addprice = self_limit_addprice;
    }

    @Override
    public String toString() {
        // A fresh instance prints self_limit_weight=0 and the three prices as 0.0, because doubles
        // always show a decimal point.
        return "LocalMailPrice{" +
                "self_limit_weight=" + self_limit_weight +
                ", self_limit_price=" + self_limit_price +
                ", self_limit_contin_price=" + self_limit_contin_price +
                ", self_limit_addprice=" + self_limit_addprice +
                '}';
    }
}
