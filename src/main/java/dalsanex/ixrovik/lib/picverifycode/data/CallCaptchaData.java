/*
 * Carries five captcha callback values as a plain serializable bean: appid, randstr and ticket
 * strings plus ret and requestCode integers, each exposed through a final getter and setter.
 */
package dalsanex.ixrovik.lib.picverifycode.data;

import java.io.Serializable;

public final class CallCaptchaData implements Serializable {

    /**
     * Strings stay null and ints stay 0 until their setters run; no constructor or check fills or
     * validates them.
     */
    private String appid;

    private String randstr;

    private int requestCode;
    private int ret;

    private String ticket;

    public final String getAppid() {
        return this.appid;
    }

    public final String getRandstr() {
        return this.randstr;
    }

    public final int getRequestCode() {
        return this.requestCode;
    }

    public final int getRet() {
        return this.ret;
    }

    public final String getTicket() {
        return this.ticket;
    }

    public final void setAppid(String appid) {
        this.appid = appid;
    }

    public final void setRandstr(String randstr) {
        this.randstr = randstr;
    }

    public final void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    public final void setRet(int ret) {
        this.ret = ret;
    }

    public final void setTicket(String ticket) {
        this.ticket = ticket;
    }
}
