/*
 * Wraps the order outcome of a payment callback in a PayResult whose helpers turn numeric states
 * into booleans.
 */
package com.evronia.lib.pay.data;

import java.io.Serializable;

public class PayCallbackResult implements Serializable {
    private static final long serialVersionUID = 1L;

    public PayResult order;

    /**
     * A non-static inner class, so each PayResult instance is bound to an enclosing
     * PayCallbackResult.
     */
    public class PayResult implements Serializable {
        private static final long serialVersionUID = 1L;

        public int contractState;

        public String orderNo;

        public int orderState;

        public String thirdState;

        public boolean contractSuccess() {
            return contractState == 1;
        }

        public boolean orderStatusSuccess() {
            return orderState == 1;
        }

        /**
         * An orderState other than 0 or 1 makes both order helpers return false.
         */
        public boolean orderStatusWaitPay() {
            return orderState == 0;
        }

        public String tips;
    }

}
