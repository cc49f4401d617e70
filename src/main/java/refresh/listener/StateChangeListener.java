/*
 * Callback receiving each RefreshState change of a RefreshContainer with its old and new state,
 * none of them null. Use is restricted to the library, its group and subclasses.
 */
package refresh.listener;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import com.scwang.smart.refresh.layout.constant.RefreshState;

import ui.refresh.RefreshContainer;

public interface StateChangeListener {
    @RestrictTo({RestrictTo.Scope.LIBRARY, RestrictTo.Scope.LIBRARY_GROUP, RestrictTo.Scope.SUBCLASSES})
    void onStateChanged(@NonNull RefreshContainer rl, @NonNull RefreshState oldState, @NonNull RefreshState newState);
}
