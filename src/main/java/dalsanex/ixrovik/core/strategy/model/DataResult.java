/*
 * Holds one reply as a single item, a list, a message and a status code, all read-only through
 * these getters; status is fixed at -1 by the constructor.
 */
package dalsanex.ixrovik.core.strategy.model;

import java.io.Serializable;
import java.util.List;

import kotlin.collections.CollectionsKt;

public final class DataResult<T> implements Serializable {

    private T data;
    private List<? extends T> list;
    private String msg;
    private final int status;

    public DataResult() {
        status = -1;
    }

    public final T getData() {
        return data;
    }

    public final List<T> get_list() {
        List<? extends T> list = this.list;
        // A null list comes back as an empty list, so callers can iterate without a null check;
        // the unchecked cast widens List<? extends T> to List<T>.
        return list == null ? CollectionsKt.emptyList() : (List<T>) list;
    }

    public final String getMsg() {
        return msg;
    }

    public final int getStatus() {
        return status;
    }
}
