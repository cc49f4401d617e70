/*
 * Decides, for a given content view, whether a refresh or a load-more may start.
 */
package refresh.listener;

import android.view.View;

public interface ContentChecker {
    boolean canRefresh(View content);

    boolean canLoadMore(View content);
}
