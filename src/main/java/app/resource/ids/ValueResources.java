/*
 * Holds one fixed integer resource id as a compile-time constant.
 */
package app.resource.ids;

public final class ValueResources {

	public static final int resId = 0x7f0c00ef;
}
