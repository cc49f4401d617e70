/*
 * Switches the Alipay SDK between sandbox and online environments, and registers an instance in
 * PMIService when the class is initialized, for example through PMIService.check.
 */
package com.evronia.lib.pay.alipay;

import com.alipay.sdk.app.EnvUtils;
import com.evronia.lib.pay.PMIService;
import com.evronia.lib.pay.sdk.IAlipaySandboxService;

/**
 * 支付宝沙箱测试用
 */
public class AlipaySandboxService implements IAlipaySandboxService {

    static {
        if (PMIService.getService(AlipaySandboxService.class.getSimpleName()) == null) {
            PMIService.register(AlipaySandboxService.class.getSimpleName(), new AlipaySandboxService());
        }
    }

    @Override
    public void setAlipayPayEnv(boolean sandbox) {
        // true selects EnvEnum.SANDBOX and false EnvEnum.ONLINE.
        EnvUtils.b(sandbox ? EnvUtils.EnvEnum.SANDBOX : EnvUtils.EnvEnum.ONLINE);
    }

    @Override
    public void onDestory() {
        // onDestory only unregisters; the environment set last stays in effect.
        if (PMIService.getService(AlipaySandboxService.class.getSimpleName()) != null) {
            PMIService.unregister(AlipaySandboxService.class.getSimpleName());
        }
    }
}
