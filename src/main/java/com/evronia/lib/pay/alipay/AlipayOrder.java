/*
 * Serializable Alipay order returned by the server and filled by Gson from the JSON data field; it
 * carries either an SDK order string or, for contract orders, the contract info and its type.
 */
package com.evronia.lib.pay.alipay;

import java.io.Serializable;

public class AlipayOrder implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 签约类型
     */
    public static final int CONTRACT_TYPE_SIGN = 1;

    /**
     * 签约类型
     */
    public static final int CONTRACT_TYPE_PAY_SIGN = 2;

    private String orderInfo;
    //支付宝支付订单号
    private String orderNo;
    private long paymentId;

    private String contractInfo;    //签约信息
    private int contractType;       //签约类型

    public String getContractInfo() {
        return contractInfo;
    }

    public int getContractType() {
        return contractType;
    }

    public String getOrderInfo() {
        return orderInfo;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public long getPaymentId() {
        return paymentId;
    }

    /**
     * 是否是签约
     */
    public boolean isSignContract() {
        // Only types 1 and 2 count as contract orders; 0, the value when the JSON omits
        // contractType, means an ordinary SDK payment.
        return contractType == CONTRACT_TYPE_SIGN || contractType == CONTRACT_TYPE_PAY_SIGN;
    }
}
