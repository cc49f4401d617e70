/*
 * Requests the Alipay order for a server order as an Observable. On subscribe it sends orderNo,
 * the uuid as outOrderNo and productId to the Alipay order endpoint, parses the reply into
 * DataResult<AlipayOrder> with Gson, then either emits the data or fails with a PayNoticeResult.
 */
package com.evronia.lib.pay.alipay;

import android.text.TextUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import com.google.gson.Gson;
import com.evronia.lib.pay.data.DataResult;
import com.evronia.lib.pay.data.PayNoticeResult;
import com.evronia.lib.pay.server.PayApi;

import java.util.TreeMap;

public class AlipayOrderManager {

    /**
     * 服务端下单,生成支付宝预下单对象
     */
    public static Observable<AlipayOrder> execAliOrder(final String uuid, final String orderNo, final long productId) {
        return Observable.create(new ObservableOnSubscribe<AlipayOrder>() {
            @Override
            public void subscribe(ObservableEmitter<AlipayOrder> emitter) {
                // TreeMap keeps the parameters sorted by key (orderNo, outOrderNo, productId), so
                // their order is the same on every request.
                TreeMap<String, String> treeMap = new TreeMap<>();
                treeMap.put("orderNo", orderNo);
                treeMap.put("outOrderNo", uuid);
                treeMap.put("productId", String.valueOf(productId));
                // execute runs synchronously inside subscribe, so the thread the Observable is
                // subscribed on makes the network call.
                String result = http.HttpClients.get()
                        .params(treeMap)
                        .url(PayApi.HOST + PayApi.PAY_ALIPAY_ORDER)
                        .build().execute();
                PayNoticeResult payNoticeResult;
                if (!TextUtils.isEmpty(result)) {
                    Gson gson = new Gson();
                    DataResult<AlipayOrder> dataResult = gson.fromJson(result, new com.google.gson.reflect.TypeToken<DataResult<AlipayOrder>>() {
                    }.getType());
                    if (dataResult != null) {
                        // Status 0 emits the order and returns without completing; a nonzero
                        // status such as 2 fails as PayNoticeResult(2, "支付失败"), keeping the server
                        // status.
                        if (dataResult.status == 0) {
                            emitter.onNext(dataResult.data);
                            return;
                        } else {
                            payNoticeResult = new PayNoticeResult(dataResult.status, "支付失败");
                        }
                    } else {
                        // A reply that parses to null fails with -10001, the same as an empty
                        // reply.
                        payNoticeResult = new PayNoticeResult(-10001, "支付失败");
                    }
                } else {
                    payNoticeResult = new PayNoticeResult(-10001, "支付失败");
                }

                emitter.onError(payNoticeResult);
            }
        });
    }
}
