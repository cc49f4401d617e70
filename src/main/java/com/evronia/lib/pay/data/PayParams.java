/*
 * Bundles what a payment request needs: type, product, quantity, total fee, attach string, source
 * and product name. Three constructors each fill a larger set of fields, and any field a
 * constructor does not set stays at 0 or null.
 */
package com.evronia.lib.pay.data;

import java.io.Serializable;

/**
 * 支付参数
 */
public class PayParams implements Serializable {
    private static final long serialVersionUID = 1L;
    public static final int VIP = 23;
    public static final int WX_HELP = 73;
    public int type;
    public long productId;
    public long num;
    public long totalFee;
    public String attach;
    public int sourceType;
    public long sourceId;
    public String productName;

    /**
     * Leaves productId, sourceType and sourceId at 0 and productName null.
     */
    public PayParams(int type, long num, long totalFee, String attach) {
        this.type = type;
        this.num = num;
        this.totalFee = totalFee;
        this.attach = attach;
    }

    /**
     * Leaves sourceType and sourceId at 0.
     */
    public PayParams(int type, long productId, long num, long totalFee, String attach,  String productName) {
        this.type = type;
        this.productId = productId;
        this.num = num;
        this.totalFee = totalFee;
        this.attach = attach;
        this.productName = productName;
    }

    /**
     * The only constructor that sets every field.
     */
    public PayParams(int type, long productId, long num, long totalFee, String attach, int sourceType, long sourceId, String productName) {
        this.type = type;
        this.productId = productId;
        this.num = num;
        this.totalFee = totalFee;
        this.attach = attach;
        this.sourceType = sourceType;
        this.sourceId = sourceId;
        this.productName = productName;
    }
}
