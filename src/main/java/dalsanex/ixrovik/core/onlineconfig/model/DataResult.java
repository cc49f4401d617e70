/*
 * Generic response wrapper carrying a status, message, payload, count, version and an optional
 * list.
 */
package dalsanex.ixrovik.core.onlineconfig.model;

import java.io.Serializable;
import java.util.List;

import kotlin.collections.CollectionsKt;

public final class DataResult<T> implements Serializable {
    private final int status;
    private String msg;
    private T data;
    private int count;
    private long version;
    private List<? extends T> list;

    public DataResult() {
        // The final status is set to -1 here and nowhere else in this class.
        status = -1;
    }

    public final List<T> get_list() {
        // A missing list becomes Kotlin's read-only empty list; the unchecked cast only widens the
        // element type.
        return (List<T>) (list == null ? CollectionsKt.emptyList() : this.list);
    }


    public final int getStatus() {
        return this.status;
    }

    public final String getMsg() {
        return this.msg;
    }

    public final T getData() {
        return this.data;
    }

    public final int getCount() {
        return this.count;
    }

    public final long getVersion() {
        return this.version;
    }
}
