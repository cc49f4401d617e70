/*
 * Runs an Alipay payment as one RxJava chain: the server creates an order, AlipayOrderManager
 * turns it into an Alipay order, payByAlipay either pays through the Alipay SDK or opens the
 * Alipay app for a contract, and PayServer.payCallback fetches the final state from the server.
 * Results and errors are turned into PayNoticeResult notices for the IPayListener. Each submit
 * adds its subscription to a shared CompositeDisposable, and onDestroy disposes them and removes
 * the instance from PMIService.
 */
package com.evronia.lib.pay.alipay;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;

import com.alipay.sdk.app.PayTask;
import com.evronia.lib.pay.IPayService;
import com.evronia.lib.pay.PMIService;
import com.evronia.lib.pay.data.OrderResult;
import com.evronia.lib.pay.data.PayCallbackResult;
import com.evronia.lib.pay.data.PayNoticeResult;
import com.evronia.lib.pay.data.PayParams;
import com.evronia.lib.pay.server.PayServer;
import com.evronia.lib.pay.trade.IPayListener;

import io.reactivex.functions.Function;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;

import java.net.URLEncoder;

/**
 * 支付宝支付
 */
public class AliPay implements IPayService {

    /**
     * Holds every submit subscription; once disposed in onDestroy it disposes anything added
     * later, so a new submit on this instance is cancelled at once.
     */
    private CompositeDisposable compositeDisposable;

    /**
     * Registers under the key "AliPay" only when no entry exists, so an earlier instance or Class
     * keeps that key.
     */
    public AliPay() {
        if (PMIService.getService(AliPay.class.getSimpleName()) == null) {
            PMIService.register(AliPay.class.getSimpleName(), this);
        }

        compositeDisposable = new CompositeDisposable();
    }

    private void commonPay(final ObservableEmitter<AlipayOrder> emitter,
                           final AlipayOrder order, final Activity activity, final IPayListener payListener) {
        // Contract types 1 and 2 take the app-launch path; any other type, such as the default 0,
        // goes through the SDK.
        boolean signContract = order.isSignContract();
        if (signContract) {
            // This path never signals the emitter, so the server callback step and
            // listener.callback do not run for contract orders; only payContractResult is
            // reported.
            contractPayReq(order, activity, payListener);
        } else {
            commonPayReq(emitter, order, activity);
        }
    }

    private void commonPayReq(final ObservableEmitter<AlipayOrder> emitter,
                              final AlipayOrder order, final Activity activity) {
        final String orderInfo = order.getOrderInfo();
        if (!TextUtils.isEmpty(orderInfo)) {
            final PayTask alipay = new PayTask(activity);
            String result = alipay.pay(orderInfo, true);
            AlipayResult payResult = new AlipayResult(result);
            // Only "9000" counts as paid and moves the chain on to the server callback; "6001",
            // for example, becomes an error with code 6001, which onError turns into status 1.
            if (TextUtils.equals(payResult.getResultStatus(), "9000")) {
                emitter.onNext(order);
                payResult.setOrderNo(order.getOrderNo());
            } else {
                final String resultStatusStr = payResult.getResultStatus();
                // 无状态码或已取消订阅时不再回调
                if (TextUtils.isEmpty(resultStatusStr) || emitter.isDisposed()) {
                    // Returning without onNext or onError leaves the chain pending, so the
                    // listener hears nothing.
                    return;
                }
                try {
                    // A numeric status is passed on unchanged as the notice status, with the SDK
                    // memo as message; a non-numeric one falls to status 4 below.
                    int resultStatusCode = Integer.parseInt(resultStatusStr);
                    String resultMsg = payResult.getMemo();
                    emitter.onError(new PayNoticeResult(resultStatusCode, resultMsg));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    emitter.onError(new PayNoticeResult(
                            4,
                            "支付失败"));
                }
            }
        } else {
            // Nothing to pay with: a null or empty orderInfo ends in status 4 without calling the
            // SDK.
            emitter.onError(new PayNoticeResult(
                    4,
                    "支付失败"));
        }
    }

    private void contractPayReq(AlipayOrder order, Activity activity, IPayListener payListener) {
        try {
            StringBuilder params = new StringBuilder();
            int contractType = order.getContractType();
            // Type 1 uses one appId with sign_params; the other contract type, 2, uses a different
            // appId with url.
            if (contractType == AlipayOrder.CONTRACT_TYPE_SIGN) {
                params.append("alipays://platformapi/startapp?");
                params.append("appId").append("=").append("60000157");
                params.append("&").append("appClearTop").append("=").append("false");
                params.append("&").append("startMultApp").append("=").append("YES");
                params.append("&").append("sign_params").append("=");
            } else {
                params.append("alipays://platformapi/startapp?");
                params.append("appId").append("=").append("20000067");
                params.append("&").append("url").append("=");
            }
            String urlInfo = order.getContractInfo();
            params.append(URLEncoder.encode(urlInfo,  "UTF-8"));
            final Uri uri = Uri.parse(params.toString());

            // The listener is told before startActivity, so it is notified even if opening the app
            // then fails.
            if (payListener != null) {
                payListener.payContractResult(order.getOrderNo(), AlipayOrder.CONTRACT_TYPE_SIGN);
            }

            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            activity.startActivity(it);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void submit(final Activity activity, final PayParams payParams, final IPayListener payListener) {
        // Each PayParams field goes to the server order request unchanged; a null payParams throws
        // here before anything is subscribed.
        compositeDisposable.add(PayServer.execOrder(
                payParams.type,
                payParams.productId,
                payParams.num,
                payParams.totalFee,
                payParams.attach,
                payParams.sourceType,
                payParams.sourceId)
                .flatMap(new Function<OrderResult, ObservableSource<AlipayOrder>>() {

                    /**
                     * 执行服务端支付宝下单
                     */
                    @Override
                    public ObservableSource<AlipayOrder> apply(OrderResult orderResult) {
                        return AlipayOrderManager.execAliOrder(orderResult.getUuid(), orderResult.getOrderNo(), payParams.productId);
                    }
                })
                .flatMap(new Function<AlipayOrder, ObservableSource<AlipayOrder>>() {

                    /**
                     * 拉起支付宝SDK支付
                     */
                    @Override
                    public ObservableSource<AlipayOrder> apply(AlipayOrder order) {
                        return payByAlipay(activity, order, payListener);
                    }
                })
                .flatMap(new Function<AlipayOrder, ObservableSource<PayCallbackResult.PayResult>>() {

                    /**
                     * 服务端派发回调结果
                     */
                    @Override
                    public ObservableSource<PayCallbackResult.PayResult> apply(AlipayOrder alipayOrder) {
                        // paymentId is a long turned into its decimal string, e.g. 123 becomes
                        // "123".
                        return PayServer.payCallback(alipayOrder.getOrderNo(), alipayOrder.getPaymentId() + "", 1);
                    }
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<PayCallbackResult.PayResult>() {
                    @Override
                    public void onNext(PayCallbackResult.PayResult payResult) {
                        // A success state gives status 0, a wait-pay state status 3, and any other
                        // state or a null result status 4.
                        if (payResult != null) {
                            if (payResult.orderStatusSuccess()) {
                                if (payListener != null)
                                    payListener.callback(new PayNoticeResult(0, "支付成功"));
                            } else if (payResult.orderStatusWaitPay()) {
                                if (payListener != null)
                                    payListener.callback(new PayNoticeResult(3, "待付款，正在处理中..."));
                            } else {
                                if (payListener != null)
                                    payListener.callback(new PayNoticeResult(4, "支付失败"));
                            }
                        } else {
                            if (payListener != null)
                                payListener.callback(new PayNoticeResult(4, "支付失败"));
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        // A PayNoticeResult carries the status raised upstream, an SDK code or a
                        // server status; 6001 is rewritten to status 1 with a cancel message and
                        // any other code passes through, while any other Throwable becomes status
                        // 4.
                        if (t instanceof PayNoticeResult) {
                            PayNoticeResult payNoticeResult = (PayNoticeResult) t;
                            if (payListener != null) {
                                if (payNoticeResult.status == 6001) {
                                    payListener.callback(new PayNoticeResult(1, "支付取消"));
                                } else {
                                    payListener.callback(new PayNoticeResult(payNoticeResult.status, payNoticeResult.msg));
                                }
                            }
                        } else {
                            if (payListener != null)
                                payListener.callback(new PayNoticeResult(4, "支付失败"));
                        }
                    }

                    @Override
                    public void onComplete() {
                    }
                }));
    }

    private Observable<AlipayOrder> payByAlipay(final Activity activity, final AlipayOrder alipayOrder, final IPayListener payListener) {
        return Observable.create(new ObservableOnSubscribe<AlipayOrder>() {
            @Override
            public void subscribe(ObservableEmitter<AlipayOrder> emitter) {
                // A null order fails with status 4 instead of reaching commonPay.
                if (alipayOrder == null) {
                    emitter.onError(new PayNoticeResult(4, "支付失败"));
                } else {
                    commonPay(emitter, alipayOrder, activity, payListener);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // Disposing stops delivery to pending observers, so no listener callback arrives after
        // destroy.
        if (null != compositeDisposable) {
            compositeDisposable.dispose();
        }

        // Removes whatever entry is under "AliPay", even one registered by another instance or as
        // a Class.
        if (PMIService.getService(AliPay.class.getSimpleName()) != null) {
            PMIService.unregister(AliPay.class.getSimpleName());
        }
    }
}
