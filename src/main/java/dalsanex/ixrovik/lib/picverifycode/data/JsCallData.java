/*
 * Pairs a callback id with a payload of generic type T; serializing an instance succeeds only if
 * the payload's runtime object is itself serializable.
 */
package dalsanex.ixrovik.lib.picverifycode.data;

import java.io.Serializable;

public final class JsCallData<T> implements Serializable {

    private String callbackId;

    private T data;

    public final String getCallbackId() {
        return this.callbackId;
    }

    public final T getData() {
        return this.data;
    }

    public final void setCallbackId(String callbackId) {
        this.callbackId = callbackId;
    }

    public final void setData(T data) {
        this.data = data;
    }
}
