/*
 * Reads pixel sizes and density from the context's DisplayMetrics, and the auto-rotate flag from
 * the system settings.
 */
package com.talbeza.android.util;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * Sizes of the device's screen.
 */
public final class ScreenUtils {

	private static DisplayMetrics metrics(Context context) {
		return context.getResources().getDisplayMetrics();
	}

	/** Width of the screen in pixels, in the current orientation. */
	public static int getDisplayWidth(Context context) {
		return metrics(context).widthPixels;
	}

	/** Height of the screen in pixels, in the current orientation. */
	public static int getDisplayHeight(Context context) {
		return metrics(context).heightPixels;
	}

	public static int getDensityDpi(Context context) {
		return metrics(context).densityDpi;
	}

	/** Length of the screen's diagonal in inches. */
	public static double getScreenInches(Context context) {
		DisplayMetrics dm = metrics(context);
		// Pixels over dots per inch give inches per side: 1080 px at 480 dpi is 2.25 in and 1920
		// px is 4 in, so the diagonal is about 4.59 in.
		double width = dm.widthPixels / (double) dm.xdpi;
		double height = dm.heightPixels / (double) dm.ydpi;
		return Math.sqrt(width * width + height * height);
	}

	/** A size given in dp, in pixels on this screen. */
	public static float scaleFontSize(Context context, float size) {
		// 16 dp at density 2.0 gives 32 px; the unit is dp, not sp, so the user's font scale has
		// no effect.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size, metrics(context));
	}

	/** True when the system lets the screen turn with the device (auto-rotate is on). */
	public static boolean isOrientationChangeable(Activity activity) {
		// A missing setting reads as 0, so orientation then counts as not changeable.
		return Settings.System.getInt(activity.getContentResolver(),
				Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
	}
}
