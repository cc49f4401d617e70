/*
 * Factory returning a non-null load-more footer for a given context and RefreshContainer.
 */
package refresh.listener;

import android.content.Context;

import androidx.annotation.NonNull;

import ui.refresh.LoadMoreFooter;
import ui.refresh.RefreshContainer;

public interface FooterCreator {
    @NonNull
    LoadMoreFooter createFooter(@NonNull Context context, @NonNull RefreshContainer layout);
}
