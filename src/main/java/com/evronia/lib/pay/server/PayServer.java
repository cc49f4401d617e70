/*
 * Places orders and reports payment results through Observables that make the blocking HTTP post
 * when subscribed and then unwrap the DataResult reply in emit. A server failure ends the stream
 * with a PayNoticeResult; a parse failure ends it with Gson's exception.
 */
package com.evronia.lib.pay.server;

import android.text.TextUtils;

import com.evronia.lib.pay.data.DataResult;
import com.evronia.lib.pay.data.OrderResult;
import com.evronia.lib.pay.data.PayCallbackResult;
import com.evronia.lib.pay.data.PayNoticeResult;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.TreeMap;

import http.HttpClients;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

/**
 * 服务端下单与支付回调。请求在订阅线程同步执行，失败以 PayNoticeResult 抛出。
 */
public class PayServer {

    public static Observable<OrderResult> execOrder(int type, long productId, long num, long totalFee,
                                                    String attach, int sourceType, long sourceId) {
        return Observable.create(emitter -> {
            // The TreeMap sends the parameters in key order; a null attach is sent as "".
            TreeMap<String, String> params = new TreeMap<>();
            params.put("type", String.valueOf(type));
            params.put("productId", String.valueOf(productId));
            params.put("productNum", String.valueOf(num));
            params.put("totalFee", String.valueOf(totalFee));
            params.put("attach", attach == null ? "" : attach);
            params.put("sourceType", String.valueOf(sourceType));
            params.put("sourceId", String.valueOf(sourceId));
            emit(emitter, post(PayApi.PAY_ORDER, params), new TypeToken<DataResult<OrderResult>>() {
            }.getType());
        });
    }

    /**
     * Emits only the order field of the parsed callback reply.
     */
    public static Observable<PayCallbackResult.PayResult> payCallback(String orderNo, String paymentId, int payType) {
        return Observable.<PayCallbackResult>create(emitter -> {
            TreeMap<String, String> params = new TreeMap<>();
            params.put("orderNo", orderNo);
            params.put("paymentId", paymentId);
            params.put("payType", String.valueOf(payType));
            emit(emitter, post(PayApi.PAY_CALLBACK, params), new TypeToken<DataResult<PayCallbackResult>>() {
            }.getType());
        }).map(result -> result.order);
    }

    static String post(String path, TreeMap<String, String> params) {
        // Runs synchronously on the subscribing thread and returns the reply as a String.
        return HttpClients.post().url(PayApi.HOST + path).params(params).build().execute();
    }

    static <T> void emit(ObservableEmitter<T> emitter, String response, Type type) {
        DataResult<T> result = TextUtils.isEmpty(response) ? null : new Gson().<DataResult<T>>fromJson(response, type);
        // This check comes after the request and the parsing, so a subscriber that disposed in the
        // meantime receives nothing.
        if (emitter.isDisposed()) {
            return;
        }
        // A non-zero status is reported with the server's msg, or with "支付失败" when msg is empty,
        // even if data is present; only a status-0 reply that has data reaches onNext.
        if (result != null && result.status != 0) {
            emitter.onError(new PayNoticeResult(result.status, TextUtils.isEmpty(result.msg) ? "支付失败" : result.msg));
        } else if (result == null || result.data == null) {
            // An empty body, or a success status without data, both become UNKNOW_ERROR.
            emitter.onError(new PayNoticeResult(PayNoticeResult.UNKNOW_ERROR, "支付失败"));
        } else {
            emitter.onNext(result.data);
            emitter.onComplete();
        }
    }
}
