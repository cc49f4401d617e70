/*
 * Factory returning a non-null header, typed RefreshKernelWithRestriction, for a given context and
 * RefreshContainer.
 */
package refresh.listener;

import android.content.Context;

import androidx.annotation.NonNull;

import ui.refresh.RefreshContainer;
import ui.refresh.RefreshKernelWithRestriction;

public interface HeaderCreator {
    @NonNull
    RefreshKernelWithRestriction createHeader(@NonNull Context context, @NonNull RefreshContainer layout);
}
