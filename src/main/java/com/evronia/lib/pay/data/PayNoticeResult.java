/*
 * Carries a payment outcome as a status code, a message and an optional web pay URL; it extends
 * Throwable, so it can be thrown or handed to exception handlers as well as returned.
 */
package com.evronia.lib.pay.data;

public class PayNoticeResult extends Throwable {
    private static final long serialVersionUID = 2400889622200427945L;
    public int status;
    public String msg;
    public String wapPayUrl;

    /**
     * Leaves status at 0, which equals ORDER_SUCCESS, and leaves msg null.
     */
    public PayNoticeResult() {
        super();
    }

    /**
     * Leaves wapPayUrl null.
     */
    public PayNoticeResult(int status, String msg) {
        this.status = status;
        this.msg = msg;
    }

    public PayNoticeResult(int status, String msg, String wapPayUrl) {
        this.status = status;
        this.msg = msg;
        this.wapPayUrl = wapPayUrl;
    }

    public static final int ORDER_SUCCESS = 0;          // 支付成功

    public static final int USER_CANCLE = 1;           // 用户取消操作

    public static final int RESULT_CONFIRMING = 2;     // 处理中

    public static final int ORDER_HANDING = 3;         // 账单处理中

    public static final int ORDER_FAIL = 4;            // 账单处理失败

    public static final int UNKNOW_ERROR = -10001;      // 未知错误
}
