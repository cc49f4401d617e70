/*
 * Endpoint paths on the payment server, each appended to HOST, which is AppInfo's read host, fixed
 * when this class loads.
 */
package com.evronia.lib.pay.server;

import config.AppInfo;

/**
 * 支付接口地址
 */
public class PayApi {

    public static final String HOST = AppInfo.readHost;

    public static final String PAY_ORDER = "/yyting/pay/execOrder.action";

    public static final String PAY_CALLBACK = "/yyting/pay/payCallback.action";

    public static final String PAY_ALIPAY_ORDER = "/yyting/pay/alipayOrder.action";

    public static final String PAY_WX_ORDER = "/yyting/pay/wxOrder.action";
}
