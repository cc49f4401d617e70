/*
 * Operations a refresh layout offers its parts: header access and replacement, header height,
 * finishing a refresh, spring animators and state changes; setters return the host, which allows
 * chained calls.
 */
package ui.refresh;

import android.animation.ValueAnimator;

import androidx.annotation.NonNull;

import com.scwang.smart.refresh.layout.constant.RefreshState;

/**
 * Operations the refresh layout offers to its components.
 */
public interface RefreshLayoutHost {

    @NonNull
    RefreshContent getRefreshHeader();

    RefreshLayoutHost setRefreshHeader(@NonNull RefreshComponent header, int width);

    RefreshLayoutHost setHeaderHeight(int newHeaderHeight, boolean preserveContentView);

    RefreshLayoutHost finishRefresh();

    ValueAnimator createSpringAnimator(int value);

    RefreshLayoutHost setState(@NonNull RefreshState state);
}
