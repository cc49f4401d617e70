/*
 * Generic server reply; PayServer treats status 0 as success and reads data only then.
 */
package com.evronia.lib.pay.data;

import java.io.Serializable;

/**
 * 服务端返回结构 {status, msg, data}
 */
public class DataResult<T> implements Serializable {
    private static final long serialVersionUID = 1L;
    public int status;
    public String msg;
    public T data;
}
