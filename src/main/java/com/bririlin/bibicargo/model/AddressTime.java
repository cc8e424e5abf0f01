/*
 * Serializable record of one address-and-time entry: an id, address and time strings, a type flag,
 * and two on/off flags for sending and receiving goods. It has plain getters and setters and a
 * field-by-field toString, and no validation.
 */
package com.bririlin.bibicargo.model;

import java.io.Serializable;

public class AddressTime implements Serializable{
    
    
    /**
     * Set explicitly so Java serialization does not derive the version from the class shape;
     * changing it makes earlier serialized data unreadable.
     */
    private static final long serialVersionUID = 1L;
    
    // 地址时间id
    private int id;
    // 地址
    private String address_get;
    // 时间
    private String time_get;
    // 类型 0表示发货地址;1表示收货地址
    private int type;
    //0:表示发货地址关闭;1表示发货地址开启
    private int open_send_goods;
    //0:表示收货地址关闭;1表示收货地址开启
    private int open_receive_goods;
    public int getId() {
        return id;
    }
    public void setId(int id) {
        this.id = id;
    }
    public String getAddress_get() {
        return address_get;
    }
    public void setAddress_get(String address_get) {
        this.address_get = address_get;
    }
    public String getTime_get() {
        return time_get;
    }
    public void setTime_get(String time_get) {
        this.time_get = time_get;
    }
    /**
     * Per the field note, 0 marks a sending address and 1 a receiving one; the setter accepts any
     * int.
     */
    public int getType() {
        return type;
    }
    public void setType(int type) {
        this.type = type;
    }
    /**
     * 0 is off and 1 is on per the field note. An int field defaults to 0, so a new instance
     * starts closed.
     */
    public int getOpen_send_goods() {
        return open_send_goods;
    }
    public void setOpen_send_goods(int open_send_goods) {
        this.open_send_goods = open_send_goods;
    }
    public int getOpen_receive_goods() {
        return open_receive_goods;
    }
    public void setOpen_receive_goods(int open_receive_goods) {
        this.open_receive_goods = open_receive_goods;
    }
    
    @Override
    public String toString() {
        // Strings are wrapped in quotes, so an unset address prints as address_get='null'.
        return "AddressTime{" +
                "id=" + id +
                ", address_get='" + address_get + '\'' +
                ", time_get='" + time_get + '\'' +
                ", type=" + type +
                ", open_send_goods=" + open_send_goods +
                ", open_receive_goods=" + open_receive_goods +
                '}';
    }
}
