/*
 * Contract for the content part of a refresh layout: the host passes itself and the views in, sets
 * their sizes, forwards touch events, and asks for state and animator listeners.
 */
package ui.refresh;

import android.animation.ValueAnimator;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;

import refresh.listener.ContentChecker;

/**
 * Content view operations used by the refresh layout.
 */
public interface RefreshKernel {

    /**
     * Takes the host along with both views; setSize later supplies the secondary scroll view's
     * height on its own.
     */
    void setupViews(RefreshLayoutHost layout, View refreshContentView, View secondaryScrollView);

    void setSize(int width, int height, int secondaryScrollViewHeight);

    @NonNull
    View getView();

    @NonNull
    View getSecondaryView();

    void setEnableOverScroll(boolean enable);

    void setRefreshState(ContentChecker contentChecker);

    void handleMotionEvent(MotionEvent ev);

    boolean isLoading();

    boolean isEnabled();

    ValueAnimator.AnimatorUpdateListener createAnimatorUpdateListener(int initPos);
}
