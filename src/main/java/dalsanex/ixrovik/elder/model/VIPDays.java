/*
 * Holds one VIP day count, which reads -1 until setVipDays assigns a value.
 */
package dalsanex.ixrovik.elder.model;

import java.io.Serializable;

public final class VIPDays implements Serializable {
    private int vipDays = -1;

    public final int getVipDays() {
        return vipDays;
    }

    public final void setVipDays(int vipDays) {
        this.vipDays = vipDays;
    }
}
