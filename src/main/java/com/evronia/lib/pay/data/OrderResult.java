/*
 * Holds the result of creating an order before payment, with an order number, a uuid, the total
 * fee and a share URL, each set and read through plain accessors; being Serializable, it can be
 * passed in serialized form.
 */
package com.evronia.lib.pay.data;

import java.io.Serializable;

/**
 * 预下单结果
 */
public class OrderResult implements Serializable {
    private static final long serialVersionUID = 1L;
    private String orderNo;
    private String uuid;
    /**
     * Stored as an int, while PayParams keeps its total fee as a long.
     */
    private int totalFee;
    private String shareUrl;

    public String getOrderNo() {
        return orderNo;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public int getTotalFee() {
        return totalFee;
    }

    public String getUuid() {
        return uuid;
    }


    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public void setTotalFee(int totalFee) {
        this.totalFee = totalFee;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

}
