/*
 * Splits the Alipay SDK's result string on ";" and keeps the text inside each field's braces; an
 * empty or null string leaves every field null.
 */
package com.evronia.lib.pay.alipay;

import android.text.TextUtils;

/**
 * 支付宝 SDK 结果串 resultStatus={..};result={..};memo={..}
 */
public class AlipayResult {

    private String resultStatus;
    private String result;
    private String memo;
    private String orderNo;

    public AlipayResult(String rawResult) {
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        for (String part : rawResult.split(";")) {
            if (part.startsWith("resultStatus")) {
                resultStatus = valueOf(part);
            } else if (part.startsWith("result")) {
                result = valueOf(part);
            } else if (part.startsWith("memo")) {
                memo = valueOf(part);
            }
        }
    }

    private static String valueOf(String part) {
        // Takes the text between the first "={" and the last "}", so "memo={ok}" gives "ok".
        return part.substring(part.indexOf("={") + 2, part.lastIndexOf("}"));
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    public String getMemo() {
        return memo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }
}
