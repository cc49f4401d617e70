/*
 * Wraps a File in a DirectResource, the result type that FileLoaderFactory returns.
 */
package fileloader;

import image.decode.DirectResource;

import java.io.File;

public class FileDataFetcher extends DirectResource<File> {
    public FileDataFetcher(File source) {
        super(source);
    }
}
