package com.evronia.lib.pay.data;

/**
 * SDK 连接结果（ISDKConnectCallBack 的参数）
 */
public class ConnectCallBack {
}
