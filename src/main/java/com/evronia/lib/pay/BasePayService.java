/*
 * Maps a server order state to a listener notice for IPayService implementations, which still
 * supply submit and onDestroy: orderState 1 yields status 0, 0 yields status 3, and any other
 * state or a null result yields status 4.
 */
package com.evronia.lib.pay;

import com.evronia.lib.pay.data.PayCallbackResult;
import com.evronia.lib.pay.data.PayNoticeResult;
import com.evronia.lib.pay.trade.IPayListener;

public abstract class BasePayService implements IPayService {

    public void onOrderCallback(PayCallbackResult.PayResult payResult, IPayListener payListener) {
        if (payListener == null) {
            return;
        }
        if (payResult == null) {
            onOrderCallbackError(payListener);
            return;
        }
        if (payResult.orderState == 1) {
            payListener.callback(new PayNoticeResult(0, "支付成功"));
        } else if (payResult.orderState == 0) {
            payListener.callback(new PayNoticeResult(3, "支付成功，正在处理中..."));
        } else {
            onOrderCallbackError(payListener);
        }
    }

    /**
     * Shared failure notice, also reached from onOrderCallback; a null listener gets nothing.
     */
    public void onOrderCallbackError(IPayListener payListener) {
        if (payListener != null) {
            payListener.callback(new PayNoticeResult(4, "支付失败"));
        }
    }
}
