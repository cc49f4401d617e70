/*
 * Billing stand-in for the Alipay SDK's PayTask (the SDK is not served on Maven Central).
 * It never takes a payment: every order answers unpaid (status 4000).
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo, boolean showLoading) {
        return "resultStatus={4000};memo={订单未支付};result={}";
    }
}
