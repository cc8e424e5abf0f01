package com.bririlin.bibicargo.utils;

import com.bririlin.bibicargo.R;
import com.bririlin.bibicargo.bibi.ApplicationControl;

/**
 * The server address and the pay type names that the server lists in CargoPayTypes.
 */
public class ApiUtils {

    /**
     * The address in the api_host setting, unless the system property bibicargo.host names
     * another.
     */
    public static String getHost() {
        return System.getProperty("bibicargo.host",
                ApplicationControl.getInstance().getString(R.string.api_host));
    }

    public static String getAliPayment() {
        return "支付寶";
    }

    public static String getPayMePayment() {
        return "PayMe";
    }

    public static String getPointPayment() {
        return "餘額支付";
    }
}
