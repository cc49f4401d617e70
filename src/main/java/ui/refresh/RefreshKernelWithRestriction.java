/*
 * Extends RefreshComponent with one flag setter limited to library and subclass use.
 */
package ui.refresh;

import androidx.annotation.RestrictTo;

public interface RefreshKernelWithRestriction extends RefreshComponent {

    @RestrictTo({RestrictTo.Scope.LIBRARY, RestrictTo.Scope.LIBRARY_GROUP, RestrictTo.Scope.SUBCLASSES})
    boolean setRestrictedFlag(boolean flag);
}
