/*
 * Callback handed the non-null RefreshContainer once it is created.
 */
package refresh.listener;

import androidx.annotation.NonNull;

import ui.refresh.RefreshContainer;

public interface LayoutCreateListener {
    void onLayoutCreated(@NonNull RefreshContainer rl);
}
