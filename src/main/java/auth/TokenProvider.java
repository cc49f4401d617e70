package auth;

/** Obtains a token for a caller that has none (anonymous registration). */
public interface TokenProvider {
    String obtainToken();
}
