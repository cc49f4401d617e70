/*
 * Signs a request URL as a 32-digit lowercase hex MD5. The signing uses one shared instance, whose
 * Signer callers fetch with getSigner.
 */
package auth;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import okhttp3.HttpUrl;

/**
 * Computes the request signature "sc": an MD5 over the URL's encoded path and query, without any
 * earlier "sc".
 */
public final class SignEngine {

    private static final SignEngine INSTANCE = new SignEngine();

    private final Signer signer = url -> {
        // Any existing sc is dropped first, so signing an already signed URL gives the same value;
        // scheme and host never enter the signed text.
        HttpUrl unsigned = url.newBuilder().removeAllQueryParameters("sc").build();
        String query = unsigned.encodedQuery();
        String text = unsigned.encodedPath() + (query == null ? "" : "?" + query);
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            // %032x keeps the leading zeros that BigInteger drops, so the result is always 32
            // characters.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    };

    public static SignEngine getInstance() {
        return INSTANCE;
    }

    public Signer getSigner() {
        return signer;
    }

    public interface Signer {
        String sign(HttpUrl url);
    }
}
