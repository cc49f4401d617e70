/*
 * Receives payment outcomes; WxPay passes its order and launch failures to callback.
 */
package com.evronia.lib.pay.trade;

import com.evronia.lib.pay.data.PayNoticeResult;

/**
 * 支付结果回调
 */
public interface IPayListener {

    void callback(PayNoticeResult result);

    void payContractResult(String orderNo, int type);
}
