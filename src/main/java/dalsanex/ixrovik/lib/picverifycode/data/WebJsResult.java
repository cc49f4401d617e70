/*
 * Extends BaseModel's msg and status with a callback id and an untyped data payload, so one object
 * carries all four together.
 */
package dalsanex.ixrovik.lib.picverifycode.data;

public final class WebJsResult extends BaseModel {

    private String callbackId;

    private Object data;

    public final String getCallbackId() {
        return this.callbackId;
    }

    public final Object getData() {
        return this.data;
    }

    public final void setCallbackId(String callbackId) {
        this.callbackId = callbackId;
    }

    public final void setData(Object data) {
        this.data = data;
    }
}
