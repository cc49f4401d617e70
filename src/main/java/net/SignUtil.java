/*
 * Produces a URL's signature value by passing the URL to SignEngine's current signer.
 */
package net;

import auth.SignEngine;
import okhttp3.HttpUrl;

public final class SignUtil {
    private SignUtil() {
    }

    public static String generateParamSC(HttpUrl httpUrl) {
        return SignEngine.getInstance().getSigner().sign(httpUrl);
    }
}
