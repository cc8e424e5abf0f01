/*
 * Shows short toasts through the ApplicationControl instance, so callers need no activity. One
 * form takes text, the other a string resource id.
 */
package com.bririlin.bibicargo.utils;

import android.widget.Toast;

import com.bririlin.bibicargo.bibi.ApplicationControl;

public class ToastUtil {

    public static void showShortToast(String msg) {
        Toast.makeText(ApplicationControl.getInstance(), msg, Toast.LENGTH_SHORT).show();
    }

    public static void showShortToast(int resId) {
        Toast.makeText(ApplicationControl.getInstance(), resId, Toast.LENGTH_SHORT).show();
    }
}
