/*
 * Wraps a server reply with a generic payload, a status code and a message, all handled through
 * plain accessors.
 */
package dalsanex.ixrovik.elder.model;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public class DataResult<T> implements Serializable {
    /**
     * Gson fills data from either a "list" or a "data" key.
     */
    @SerializedName(value = "list", alternate = "data")
    private T data;
    /**
     * Starts at -1, so a reply with no status field keeps -1 rather than 0.
     */
    private int status = -1;
    private String msg;

    public final T getData() {
        return data;
    }

    public final void setData(T data) {
        this.data = data;
    }

    public final int getStatus() {
        return status;
    }

    public final void setStatus(int status) {
        this.status = status;
    }

    public final String getMsg() {
        return msg;
    }

    public final void setMsg(String msg) {
        this.msg = msg;
    }
}
