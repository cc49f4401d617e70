package com.evronia.lib.pay;

import android.app.Activity;

import com.evronia.lib.pay.data.PayParams;
import com.evronia.lib.pay.trade.IPayListener;

/**
 * 支付基类
 */
public interface IPayService {

    /**
     * 支付
     *
     * @param activity    支付上下文
     * @param payParams   支付参数
     * @param payListener 支付结果回调
     */
    void submit(Activity activity, PayParams payParams, IPayListener payListener);

    /**
     * 销毁
     */
    void onDestroy();
}
