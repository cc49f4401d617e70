/*
 * Billing stand-in for the Alipay SDK's EnvUtils (the SDK is not served on Maven Central).
 * b() keeps the chosen environment (sandbox or online); PayTask never takes a payment in either.
 */
package com.alipay.sdk.app;

public class EnvUtils {

    public enum EnvEnum {
        ONLINE, SANDBOX
    }

    private static EnvEnum env = EnvEnum.ONLINE;

    public static void b(EnvEnum env) {
        EnvUtils.env = env;
    }
}
