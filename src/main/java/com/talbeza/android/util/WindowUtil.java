/*
 * Sets or clears the full-screen flag on a window, which hides or shows the status bar. A null
 * window is ignored, so callers need not check it first.
 */
package com.talbeza.android.util;

import android.view.Window;
import android.view.WindowManager;

/**
 * Window settings shared by the activities and dialogs.
 */
public final class WindowUtil {

	/** Hides the status bar over the window when fullScreen is true, and shows it again otherwise. */
	public static void setFullScreen(Window window, boolean fullScreen) {
		if (window == null) {
			return;
		}
		if (fullScreen) {
			window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}
}
