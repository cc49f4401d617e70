/* Stand-in for the speech SDK (com.tencent.aai, not served on Maven Central): called members only; it recognises nothing itself. */
package com.tencent.aai;

import android.content.Context;

import com.tencent.aai.auth.AbsCredentialProvider;
import com.tencent.aai.exception.ClientException;
import com.tencent.aai.exception.ServerException;
import com.tencent.aai.listener.AudioRecognizeResultListener;
import com.tencent.aai.listener.AudioRecognizeStateListener;
import com.tencent.aai.model.AudioRecognizeConfiguration;
import com.tencent.aai.model.AudioRecognizeRequest;
import com.tencent.aai.model.AudioRecognizeResult;

/**
 * Holds the recognition under way. A test's own call to {@link #recognise} or {@link #fail} hands
 * back to its listeners the text or the failure the test gave; the sign is asked of the credential
 * provider at start, as the service would.
 */
public class AAIClient {

    private static volatile AAIClient running;

    private final AbsCredentialProvider credentialProvider;
    private AudioRecognizeRequest request;
    private AudioRecognizeResultListener resultListener;
    private AudioRecognizeStateListener stateListener;

    public AAIClient(Context context, int appId, int projectId, String secretId, AbsCredentialProvider credentialProvider) {
        this.credentialProvider = credentialProvider;
    }

    public void startAudioRecognize(AudioRecognizeRequest request, AudioRecognizeResultListener resultListener,
                                    AudioRecognizeStateListener stateListener, AudioRecognizeConfiguration configuration) {
        this.request = request;
        this.resultListener = resultListener;
        this.stateListener = stateListener;
        credentialProvider.getAudioRecognizeSign(String.valueOf(System.nanoTime()));
        running = this;
        stateListener.onStartRecord(request);
    }

    public boolean stopAudioRecognize() {
        return end();
    }

    public boolean cancelAudioRecognize() {
        return end();
    }

    public void release() {
        end();
    }

    private boolean end() {
        if (running != this) {
            return false;
        }
        running = null;
        stateListener.onStopRecord(request);
        return true;
    }

    /** The client whose recognition is under way, or null. */
    public static AAIClient running() {
        return running;
    }

    /** Hands back the text as the whole sentence recognised. */
    public void recognise(String text) {
        AudioRecognizeResultListener listener = resultListener;
        AudioRecognizeRequest req = request;
        listener.onSliceSuccess(req, new AudioRecognizeResult(text), 0);
        listener.onSuccess(req, text);
    }

    /** Hands back a failure with the service's response text. */
    public void fail(String response) {
        resultListener.onFailure(request, null, new ServerException(response), response);
    }
}
