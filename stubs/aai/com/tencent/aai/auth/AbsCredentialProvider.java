/* Stand-in for the speech SDK (com.tencent.aai, not served on Maven Central): called members only; it recognises nothing itself. */
package com.tencent.aai.auth;

public interface AbsCredentialProvider {
    String getAudioRecognizeSign(String source);
}
