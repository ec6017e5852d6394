/*
 * releaseImages and releaseImageViews call each other to walk a view tree depth first, and
 * releaseImage clears both the image and the background of every ImageView found.
 */
package com.talbeza.android.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Lets go of the images that views hold, so that their bitmaps can be collected once a screen
 * or a list row is thrown away.
 */
public final class ImageViewUtil {

	public static void releaseImage(ImageView imageView) {
		if (imageView != null) {
			imageView.setImageDrawable(null);
			imageView.setBackgroundDrawable(null);
		}
	}

	/** Releases every ImageView below the group, at any depth. */
	public static void releaseImages(ViewGroup group) {
		if (group == null) {
			return;
		}
		for (int i = 0; i < group.getChildCount(); i++) {
			releaseImageViews(group.getChildAt(i));
		}
	}

	/** The view itself when it is an ImageView, and every ImageView below it. */
	public static void releaseImageViews(View view) {
		// Views that are neither an ImageView nor a group, such as a TextView, are skipped, and an
		// ImageView is not searched any further.
		if (view instanceof ImageView) {
			releaseImage((ImageView) view);
		} else if (view instanceof ViewGroup) {
			releaseImages((ViewGroup) view);
		}
	}
}
