/*
 * Serializable record of one balance entry: the bank type, the post time and the remaining amount
 * as strings, plus an int type for the kind of consumption.
 */
package com.bririlin.bibicargo.model;

import java.io.Serializable;

public class Consume implements Serializable{
    
    private static final long serialVersionUID = 1L;
    
    // 银行类型
    private String bank_type;
    // 时间
    private String post_time;
    // 剩余金额
    private String lastMoney;
    // 消费类型
    int type;

    public String getBank_type() {
        return bank_type;
    }
    public void setBank_type(String bank_type) {
        this.bank_type = bank_type;
    }
    public String getPost_time() {
        return post_time;
    }
    public void setPost_time(String post_time) {
        this.post_time = post_time;
    }
    
    /**
     * The remaining amount is kept as text, so callers must parse it before doing arithmetic.
     */
    public String getLastMoney() {
        return lastMoney;
    }
    public void setLastMoney(String lastMoney) {
        this.lastMoney = lastMoney;
    }
    public int getType() {
        return type;
    }
    public void setType(int type) {
        this.type = type;
    }
    /**
     * Static accessor for the serialization constant; it always returns 1.
     */
    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

}
