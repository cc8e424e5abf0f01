package com.bririlin.bibicargo.utils;

public class ValidateHelper {

    /**
     * Null or "" counts as empty, as in Utils.isEmpty.
     */
    public static boolean isEmptyString(String s) {
        return Utils.isEmpty(s);
    }
}
