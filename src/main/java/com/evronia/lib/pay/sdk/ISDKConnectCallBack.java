/*
 * Callback passed to ISDKService.onConnect that receives a ConnectCallBack.
 */
package com.evronia.lib.pay.sdk;

import com.evronia.lib.pay.data.ConnectCallBack;

public interface ISDKConnectCallBack {
    void onCallBack(ConnectCallBack connectCallBack);
}
