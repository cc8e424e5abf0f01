/*
 * Stand-in for the Alipay SDK's PayTask (a payment service, not rebuilt here). It never takes a
 * payment: every call answers with the result text the app reads as a cancelled payment.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo, boolean isShowPayLoading) {
        return "resultStatus={8000};memo={已取消支付};result={}";
    }
}
