/*
 * Wraps an object that already exists as a Glide Resource: it reports a fixed size of 1, returns
 * the object unchanged, and frees nothing on recycle.
 */
package image.decode;

import androidx.annotation.NonNull;

import com.bumptech.glide.util.Preconditions;

import com.bumptech.glide.load.engine.Resource;

/**
 * Resource that wraps an object directly and needs no recycling.
 */
public class DirectResource<T> implements Resource<T> {
    protected final T data;

    public DirectResource(@NonNull T data) {
        // A null argument throws here, so get() never returns null.
        this.data = Preconditions.checkNotNull(data);
    }

    @Override
    public final int getSize() {
        return 1;
    }

    @NonNull
    @Override
    public Class<T> getResourceClass() {
        // Returns the runtime class of the wrapped object, which may be a subclass of T.
        @SuppressWarnings("unchecked")
        Class<T> result = (Class<T>) data.getClass();
        return result;
    }

    @NonNull
    @Override
    public final T get() {
        return data;
    }

    @Override
    public void recycle() {
        // Do nothing.
    }
}
