/*
 * Glide transformation that hands back its input resource unchanged and adds nothing to the disk
 * cache key.
 */
package image.decode;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.Resource;

import java.security.MessageDigest;

import com.bumptech.glide.load.Transformation;

public final class IdentityTransformation<T> implements Transformation<T> {

    /**
     * A single shared instance serves every T, because transform never reads or builds a T.
     */
    private static final Transformation<?> EMPTY_TRANSFORMATION = new IdentityTransformation<>();

    private IdentityTransformation() {
    }

    @NonNull
    public static <T> IdentityTransformation<T> getInstance() {
        return (IdentityTransformation<T>) EMPTY_TRANSFORMATION;
    }

    @NonNull
    @Override
    public Resource<T> transform(@NonNull Context context, @NonNull Resource<T> resource, int outWidth, int outHeight) {
        return resource;
    }

    /**
     * Writes nothing, so cache keys match those of a load with no transformation.
     */
    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {

    }
}
