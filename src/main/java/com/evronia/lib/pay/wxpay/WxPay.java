/*
 * Starts a WeChat payment. submit creates the order on the server, asks the server for a prepay
 * request for that order and sends it to the WeChat app; the chain runs on an io thread and ends
 * on the main thread, and its failures reach the listener as PayNoticeResult. The instance
 * registers itself with PMIService and drops its subscriptions and registration in onDestroy.
 */
package com.evronia.lib.pay.wxpay;

import android.app.Activity;

import com.evronia.lib.pay.BasePayService;
import com.evronia.lib.pay.PMIService;
import com.evronia.lib.pay.data.DataResult;
import com.evronia.lib.pay.data.PayNoticeResult;
import com.evronia.lib.pay.data.PayParams;
import com.evronia.lib.pay.server.PayApi;
import com.evronia.lib.pay.server.PayServer;
import com.evronia.lib.pay.trade.IPayListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.TreeMap;

import http.HttpClients;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

/**
 * 微信支付：服务端下单，再由微信预支付单拉起微信。结果由 WXPayEntryActivity 经 EventBus 交回
 * （PayResp.extData 为订单号）。
 */
public class WxPay extends BasePayService {

    public static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";

    private final CompositeDisposable compositeDisposable = new CompositeDisposable();

    public WxPay() {
        // Only the first instance registers under the simple class name; later instances leave the
        // existing entry as it is.
        if (PMIService.getService(WxPay.class.getSimpleName()) == null) {
            PMIService.register(WxPay.class.getSimpleName(), this);
        }
    }

    @Override
    public void submit(Activity activity, PayParams payParams, IPayListener payListener) {
        IWXAPI api = WXAPIFactory.createWXAPI(activity, WX_APP_ID, true);
        // Without WeChat installed, the listener gets ORDER_FAIL at once on the calling thread,
        // and no order is created.
        if (!api.isWXAppInstalled()) {
            payListener.callback(new PayNoticeResult(PayNoticeResult.ORDER_FAIL, "未安装微信"));
            return;
        }
        api.registerApp(WX_APP_ID);
        // Errors that are already a PayNoticeResult keep their code and message; any other
        // throwable becomes ORDER_FAIL "支付失败". After onDestroy has disposed the
        // CompositeDisposable, add disposes a new subscription at once.
        compositeDisposable.add(PayServer.execOrder(payParams.type, payParams.productId, payParams.num,
                payParams.totalFee, payParams.attach, payParams.sourceType, payParams.sourceId)
                .flatMap(orderResult -> wxOrder(orderResult.getOrderNo()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(api::sendReq, t -> payListener.callback(t instanceof PayNoticeResult
                        ? (PayNoticeResult) t : new PayNoticeResult(PayNoticeResult.ORDER_FAIL, "支付失败"))));
    }

    /** 服务端微信预支付单 */
    private static Observable<PayReq> wxOrder(String orderNo) {
        return Observable.create(emitter -> {
            TreeMap<String, String> params = new TreeMap<>();
            params.put("orderNo", orderNo);
            String response = HttpClients.get().params(params).url(PayApi.HOST + PayApi.PAY_WX_ORDER).build().execute();
            DataResult<PayReq> result = response == null ? null
                    : new Gson().<DataResult<PayReq>>fromJson(response, new TypeToken<DataResult<PayReq>>() {
            }.getType());
            // A missing body, a non-zero status and missing data all fail the same way, with no
            // server message.
            if (result == null || result.status != 0 || result.data == null) {
                emitter.onError(new PayNoticeResult(PayNoticeResult.ORDER_FAIL, "支付失败"));
                return;
            }
            // The order number is carried in extData so that the WeChat response can be tied back
            // to this order.
            result.data.extData = orderNo;
            emitter.onNext(result.data);
            emitter.onComplete();
        });
    }

    @Override
    public void onDestroy() {
        compositeDisposable.dispose();
        PMIService.unregister(WxPay.class.getSimpleName());
    }
}
