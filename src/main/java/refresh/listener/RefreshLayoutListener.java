/*
 * Joins the create, attach and state-change callbacks with events for moving, releasing, animating
 * and finishing the header and footer.
 */
package refresh.listener;

import ui.refresh.LoadMoreFooter;
import ui.refresh.RefreshKernelWithRestriction;

public interface RefreshLayoutListener extends LayoutCreateListener, LayoutAttachListener, StateChangeListener {
  /**
   * Moving events carry a dragging flag, a percent and an offset, along with the heights to
   * measure them against. Finish events report whether the operation succeeded.
   */
  void onHeaderMoving(RefreshKernelWithRestriction header, boolean isDragging, float percent, int offset, int headerHeight, int maxDragHeight);

  void onHeaderFinish(RefreshKernelWithRestriction header, boolean success);

  void onFooterMoving(LoadMoreFooter footer, boolean isDragging, float percent, int offset, int footerHeight, int maxDragHeight);

  void onFooterFinish(LoadMoreFooter footer, boolean success);

  void onHeaderReleasing(RefreshKernelWithRestriction header, int headerHeight, int maxDragHeight);

  void onHeaderStartAnimator(RefreshKernelWithRestriction header, int headerHeight, int maxDragHeight);

  void onFooterStartAnimator(LoadMoreFooter footer, int footerHeight, int maxDragHeight);

  void onFooterReleasing(LoadMoreFooter footer, int footerHeight, int maxDragHeight);
}
