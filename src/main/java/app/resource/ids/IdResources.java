/*
 * Holds four fixed integer resource ids as compile-time constants.
 */
package app.resource.ids;

public final class IdResources {

	public static final int firstResId = 0x7f0902dd;

	public static final int secondResId = 0x7f0902df;

	public static final int thirdResId = 0x7f0902e0;

	public static final int fourthResId = 0x7f0902e1;

    }
