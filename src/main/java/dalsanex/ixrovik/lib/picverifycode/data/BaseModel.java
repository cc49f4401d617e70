/*
 * Holds a message string and an integer status as a serializable base; its accessors are final, so
 * subclasses add fields but cannot override these.
 */
package dalsanex.ixrovik.lib.picverifycode.data;

import java.io.Serializable;

public class BaseModel implements Serializable {

    private String msg;
    private int status;

    public final String getMsg() {
        return msg;
    }

    public final int getStatus() {
        return status;
    }

    public final void setMsg(String msg) {
        this.msg = msg;
    }

    public final void setStatus(int status) {
        this.status = status;
    }
}
