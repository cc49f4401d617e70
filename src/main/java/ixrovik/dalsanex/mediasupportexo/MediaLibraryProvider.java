package ixrovik.dalsanex.mediasupportexo;

import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;

public interface MediaLibraryProvider {
    String[] getSupportedIds();
    MediaDescriptionCompat getDescription2(int position);
    void fillMetadata(MediaMetadataCompat.Builder builder, boolean isPlaying);

    final class Defaults {

        public static String[] getDefaultIds(MediaLibraryProvider provider) {
            return new String[0];
        }

    }
}
