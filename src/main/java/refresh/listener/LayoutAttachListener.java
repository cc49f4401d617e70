/*
 * Callback handed the non-null RefreshContainer when it is attached.
 */
package refresh.listener;

import androidx.annotation.NonNull;

import ui.refresh.RefreshContainer;

public interface LayoutAttachListener {
    void onLayoutAttached(@NonNull RefreshContainer rl);
}
