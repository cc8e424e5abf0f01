/*
 * Holds one time-and-text tracking entry filled by Gson. LocalMailExpressBean extends it without
 * adding fields, so both parse the same way.
 */
package com.bririlin.bibicargo.model;

import java.io.Serializable;

/**
 * One tracking record: when, and what happened.
 */
public class LogisticsInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String time;
    private String context;

    public String getTime() {
        return time;
    }

    public String getContext() {
        return context;
    }
}
