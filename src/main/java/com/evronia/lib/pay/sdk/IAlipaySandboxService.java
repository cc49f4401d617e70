/*
 * Contract for toggling the Alipay sandbox environment and for teardown.
 */
package com.evronia.lib.pay.sdk;

public interface IAlipaySandboxService {

    void setAlipayPayEnv(boolean isSandBoxEnv);

    void onDestory();
}
