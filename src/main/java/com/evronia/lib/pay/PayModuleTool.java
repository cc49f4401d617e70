/*
 * String constants for the payment modules: fully qualified class names of the channel
 * implementations and of the per-vendor SDK services, in the form PMIService.check accepts, plus
 * short lowercase keys naming each payment type.
 */
package com.evronia.lib.pay;

public class PayModuleTool {

    /**
     * Plain strings rather than class literals, so this class compiles and loads even when a
     * channel's module is absent from the build; such a name can then be tested with
     * PMIService.check.
     */
    public static final String ALIPAY = "com.evronia.lib.pay.alipay.AliPay";
    public static final String WXPAY = "com.evronia.lib.pay.wxpay.WxPay";
    public static final String COIN = "com.evronia.lib.pay.coin.CoinPay";
    public static final String HWPAY = "com.evronia.lib.pay.huawei.HwPay";
    public static final String VIVO = "com.evronia.lib.pay.vivo.VivoPay";
    public static final String MEIZU = "com.evronia.lib.pay.meizu.MeizuPay";
    public static final String OPPO = "com.evronia.lib.pay.oppo.OppoPay";
    public static final String WAPPAY = "com.evronia.lib.pay.wappay.WapPay";
    public static final String ZEUSPAY = "com.evronia.lib.pay.zeus.ZeusPay";

    public static final String PAY_TYPE_WX = "wxpay";        //微信支付
    public static final String PAY_TYPE_ALIPAY = "alipay";    //支付宝支付
    public static final String PAY_TYPE_COIN = "coin";   //代金劵
    public static final String PAY_TYPE_HUAWEI = "huawei";    //华为支付
    public static final String PAY_TYPE_MEIZU = "meizu";    //魅族支付
    public static final String PAY_TYPE_VIVO = "vivo";      //VIVO支付
    public static final String PAY_TYPE_OPPO = "oppo";      //OPPO支付
    public static final String PAY_TYPE_WAP = "wap";        //网页支付
    public static final String PAY_TYPE_ZEUS = "zeus";      //宙斯支付
    public static final String PAY_TYPE_CAR_WAP = "car_wap";   //车载wap

    /**
     * Class names of the vendor SDK services, checkable the same way as the channel classes above.
     */
    public static final String OPPO_SDK_SERVICE = "com.evronia.lib.pay.oppo.OppoSDKService";
    public static final String VIVO_SDK_SERVICE = "com.evronia.lib.pay.vivo.VivoSDKService";
    public static final String HUAWEI_SDK_SERVICE = "com.evronia.lib.pay.huawei.HuaWeiSDKService";
    public static final String MEIZHU_SDK_SERVICE = "com.evronia.lib.pay.meizu.MeizuSDKService";
    public static final String ZEUS_SDK_SERVICE = "com.evronia.lib.pay.zeus.ZeusSDKService";
}
