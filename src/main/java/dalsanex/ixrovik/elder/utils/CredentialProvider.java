/*
 * Supplies speech recognition request signatures fetched from the backend through RemoteApi, and
 * returns an empty string when the request id is null or invalid or no signature comes back.
 */
package dalsanex.ixrovik.elder.utils;

import com.tencent.aai.auth.AbsCredentialProvider;

import app.elder.account2.RemoteApi;
import app.util.StringUtils;

/**
 * 腾讯云语音识别签名提供者：向后端获取签名。
 */
public final class CredentialProvider implements AbsCredentialProvider {

    @Override
    public String getAudioRecognizeSign(String requestId) {
        if (requestId == null || !StringUtils.isValid(requestId)) {
            return "";
        }
        String sign = RemoteApi.INSTANCE.fetchTcSign(requestId);
        return sign != null ? sign : "";
    }
}
