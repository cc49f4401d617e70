/* Stand-in for the speech SDK (com.tencent.aai, not served on Maven Central): called members only; it recognises nothing itself. */
package com.tencent.aai.audio.data;

public class AudioRecordDataSource {
    public AudioRecordDataSource(boolean isSaveAudioRecordFiles) {
    }
}
