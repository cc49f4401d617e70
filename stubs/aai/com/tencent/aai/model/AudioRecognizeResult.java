/* Stand-in for the speech SDK (com.tencent.aai, not served on Maven Central): called members only; it recognises nothing itself. */
package com.tencent.aai.model;

public class AudioRecognizeResult {
    private final String text;

    public AudioRecognizeResult(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public String getVoiceId() {
        return "";
    }

    public long getStartTime() {
        return 0;
    }

    public long getEndTime() {
        return 0;
    }

    public String getResultJson() {
        return "{\"text\":\"" + text + "\"}";
    }
}
