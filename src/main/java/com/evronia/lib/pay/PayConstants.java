/*
 * Integer codes for the payment channels, 0 through 9, plus a PayType marker annotation.
 */
package com.evronia.lib.pay;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 常量定义
 */
public class PayConstants {

    /**
     * 微信支付
     */
    public static final int TYPE_WX = 0;
    /**
     * 支付宝支付
     */
    public static final int TYPE_ALIPAY = 1;
    /**
     * 代金券支付
     */
    public static final int TYPE_COIN = 2;
    /**
     * 华为支付
     */
    public static final int TYPE_HUAWEI = 3;
    /**
     * 魅族支付
     */
    public static final int TYPE_MEIZU = 4;
    /**
     * VIVO 支付
     */
    public static final int TYPE_VIVO = 5;
    /**
     * OPPO 支付
     */
    public static final int TYPE_OPPO = 6;
    /**
     * 网页支付
     */
    public static final int TYPE_WAP = 7;
    /**
     * 宙斯支付
     */
    public static final int TYPE_ZEUS = 8;
    /**
     * 车载网页支付
     */
    public static final int TYPE_CAR_WAP = 9;

    /**
     * SOURCE retention discards PayType after compilation, so it cannot be read by reflection at
     * run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface PayType {
    }
}
