/* Stand-in for the speech SDK (com.tencent.aai, not served on Maven Central): called members only; it recognises nothing itself. */
package com.tencent.aai.model;

import com.tencent.aai.audio.data.AudioRecordDataSource;

public class AudioRecognizeRequest {
    /**
     * Setters here ignore their values and build() gives a bare request; the SDK's builder keeps
     * them.
     */
    public static class Builder {
        public Builder pcmAudioDataSource(AudioRecordDataSource dataSource) {
            return this;
        }

        public Builder setEngineModelType(String type) {
            return this;
        }

        public Builder setFilterDirty(int value) {
            return this;
        }

        public Builder setFilterModal(int value) {
            return this;
        }

        public Builder setFilterPunc(int value) {
            return this;
        }

        public Builder setConvert_num_mode(int value) {
            return this;
        }

        public Builder setNeedvad(int value) {
            return this;
        }

        public Builder setWordInfo(int value) {
            return this;
        }

        public AudioRecognizeRequest build() {
            return new AudioRecognizeRequest();
        }
    }
}
