package com.bririlin.bibicargo.model;

/**
 * One express record of a local mail, shaped like an order's tracking record.
 */
public class LocalMailExpressBean extends LogisticsInfo {

    private static final long serialVersionUID = 1L;
}
