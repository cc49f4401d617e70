/*
 * Lets a shadow owner set padding on four sides, report whether shadows are on and take a
 * background drawable, which may be null.
 */
package shadow;

import android.graphics.drawable.Drawable;

import androidx.annotation.Nullable;

public interface ShadowHost {
  void setShadowPadding(int left, int top, int right, int bottom);

  boolean isShadowEnabled();

  void setBackgroundDrawable(@Nullable Drawable drawable);
}
