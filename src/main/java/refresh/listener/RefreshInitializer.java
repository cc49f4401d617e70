/*
 * Single hook given a context and a RefreshContainer so the container can be set up.
 */
package refresh.listener;

import android.content.Context;

import androidx.annotation.NonNull;

import ui.refresh.RefreshContainer;

public interface RefreshInitializer {
    void initialize(@NonNull Context context, @NonNull RefreshContainer layout);
}
