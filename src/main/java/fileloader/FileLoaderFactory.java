package fileloader;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.Resource;

import java.io.File;

import decoding.DecodeOptions;
import decoding.Decoder;

public class FileLoaderFactory implements Decoder<File, File> {

    @Override
    public boolean handles(@NonNull File source, @NonNull DecodeOptions options) {
        return true;
    }

    @Override
    public Resource<File> build(@NonNull File model, int width, int height,
                                @NonNull DecodeOptions options) {
        return new FileDataFetcher(model);
    }
}
