package com.evronia.lib.pay.alipay;

import android.text.TextUtils;

import c8.n_2;
import c8.o_2;
import c8.p_2;

import com.google.gson.Gson;
import com.evronia.lib.pay.data.DataResult;
import com.evronia.lib.pay.data.PayNoticeResult;
import com.evronia.lib.pay.server.PayApi;

import java.util.TreeMap;

public class AlipayOrderManager {

    /**
     * 服务端下单,生成支付宝预下单对象
     */
    public static n_2<AlipayOrder> execAliOrder(final String uuid, final String orderNo, final long productId) {
        return n_2.h(new p_2<AlipayOrder>() {
            @Override
            public void a(o_2<AlipayOrder> emitter) {
                TreeMap<String, String> treeMap = new TreeMap<>();
                treeMap.put("orderNo", orderNo);
                treeMap.put("outOrderNo", uuid);
                treeMap.put("productId", String.valueOf(productId));
                String result = w7.a_2.b()
                        .e(treeMap)
                        .b(PayApi.HOST + PayApi.PAY_ALIPAY_ORDER)
                        .d().d();
                PayNoticeResult payNoticeResult;
                if (!TextUtils.isEmpty(result)) {
                    Gson gson = new Gson();
                    DataResult<AlipayOrder> dataResult = gson.fromJson(result, new a7.a_2<DataResult<AlipayOrder>>() {
                    }.e());
                    if (dataResult != null) {
                        if (dataResult.status == 0) {
                            emitter.onNext(dataResult.data);
                            return;
                        } else {
                            payNoticeResult = new PayNoticeResult(dataResult.status, "支付失败");
                        }
                    } else {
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
