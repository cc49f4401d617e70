/*
 * Decoder that accepts every File and returns it wrapped in a FileDataFetcher without reading it.
 * It ignores width, height and options.
 */
package fileloader;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.Resource;

import java.io.File;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;

public class FileLoaderFactory implements ResourceDecoder<File, File> {

    @Override
    public boolean handles(@NonNull File source, @NonNull Options options) {
        return true;
    }

    @Override
    public Resource<File> decode(@NonNull File model, int width, int height,
                                 @NonNull Options options) {
        return new FileDataFetcher(model);
    }
}
