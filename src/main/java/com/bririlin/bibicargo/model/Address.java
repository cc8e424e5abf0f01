/*
 * Holds one delivery address as read-only data. It has no setters and no constructor arguments, so
 * Gson in JsonUtil.jsonToBean fills it by reflection, and each field name must match the server's
 * JSON key exactly.
 */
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
    /**
     * Compared as a number: only 1 marks the default address, and any other value an ordinary one.
     */
    private int is_default;

    public int getId() {
        return id;
    }

    public String getLink_name() {
        return link_name;
    }

    public String getLink_telephone() {
        return link_telephone;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public String getAddress() {
        return address;
    }

    public int getIs_default() {
        return is_default;
    }
}
