package com.bririlin.bibicargo.model;

import java.io.Serializable;

/**
 * A receiving address of the user; is_default 1 marks the default one.
 */
public class Address implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private String link_name;
    private String link_telephone;
    private String province;
    private String city;
    private String country;
    private String address;
    private int is_default;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getLink_name() {
        return link_name;
    }

    public void setLink_name(String link_name) {
        this.link_name = link_name;
    }

    public String getLink_telephone() {
        return link_telephone;
    }

    public void setLink_telephone(String link_telephone) {
        this.link_telephone = link_telephone;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getIs_default() {
        return is_default;
    }

    public void setIs_default(int is_default) {
        this.is_default = is_default;
    }
}
