/*
 * Describes one playable item: play URL, integer data type, generic payload, total time and an
 * optional Bundle of serializable extras. Equality and hashing both cover all five fields, so they
 * stay consistent, and equals uses getClass, so a subclass instance never equals a plain
 * MusicItem.
 */
package dalsanex.ixrovik.mediaplayer.base;

import android.os.Bundle;

import java.io.Serializable;
import java.util.Arrays;

public class MusicItem<T> implements Serializable {
    private static final long serialVersionUID = 4064853230651502009L;
    private Bundle mExtras;
    private T data;
    private int dataType;
    private String playUrl;
    private long totalTime;

    /**
     * Delegates with an empty play URL and a total time of 0.
     */
    public MusicItem(int dataType, T data) {
        this("", dataType, data);
    }

    public MusicItem(String playUrl, int dataType, T data) {
        this(playUrl, dataType, data, 0L);
    }

    public MusicItem(String playUrl, int dataType, T data, long totalTime) {
        this.playUrl = playUrl;
        this.dataType = dataType;
        this.data = data;
        this.totalTime = totalTime;
    }

    /**
     * Null-tolerant comparison: two nulls match through ==, while a null first argument against a
     * non-null second gives false without calling equals.
     */
    public static boolean ixrovikEquals(Object a, Object b) {
        return a == b || (a != null && a.equals(b));
    }

    public static int ixrovikHash(Object... values) {
        return Arrays.hashCode(values);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        MusicItem that = (MusicItem) obj;
        return this.dataType == that.dataType && this.totalTime == that.totalTime && ixrovikEquals(this.playUrl, that.playUrl) && ixrovikEquals(this.data, that.data) && ixrovikEquals(this.mExtras, that.mExtras);
    }

    public T getData() {
        return this.data;
    }

    public int getDataType() {
        return this.dataType;
    }

    /**
     * Falls back to defaultValue both when no extras were ever stored and when the key is absent
     * or holds null.
     */
    public Serializable getExtra(String key, Serializable defaultValue) {
        if (this.mExtras != null) {
            Serializable result = this.mExtras.getSerializable(key);
            return result == null ? defaultValue : result;
        }
        return defaultValue;
    }

    public String getPlayUrl() {
        return this.playUrl;
    }

    public long getTotalTime() {
        return this.totalTime;
    }

    @Override
    public int hashCode() {
        // Arrays.hashCode over the varargs array; dataType is autoboxed, and null fields
        // contribute 0.
        return ixrovikHash(this.playUrl, this.dataType, this.data, Long.valueOf(this.totalTime), this.mExtras);
    }

    public void putExtra(String key, Serializable value) {
        // The Bundle is created on the first put, so items never given an extra keep mExtras null.
        if (this.mExtras == null) {
            this.mExtras = new Bundle();
        }
        this.mExtras.putSerializable(key, value);
    }

    public void setData(T data) {
        this.data = data;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public void setPlayUrl(String playUrl) {
        this.playUrl = playUrl;
    }

    public void setTotalTime(long totalTime) {
        this.totalTime = totalTime;
    }
}
