package com.bririlin.bibicargo.utils;

public class ValidateHelper {

    public static boolean isEmptyString(String s) {
        return s == null || s.length() == 0;
    }
}
