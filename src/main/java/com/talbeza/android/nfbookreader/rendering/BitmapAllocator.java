/*
 * Supplies RGB_565 bitmaps for page rendering: a caller's bitmap is kept when it is usable, large
 * enough and not oversized, and is otherwise recycled and replaced. A new bitmap is first tried as
 * a square of maxDimension on each side when the page fits inside it. If that is not possible,
 * allocation falls back to shrinking the page area in quarter steps each time an OutOfMemoryError
 * occurs.
 */
package com.talbeza.android.nfbookreader.rendering;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Display;
import android.view.WindowManager;

import com.talbeza.android.nfbookreader.Size2D;

final class BitmapAllocator {
    private BitmapAllocator() {
    }

    /**
     * Gives the longer side of the default display in pixels, so 1080×1920 yields 1920 whatever
     * the orientation.
     */
    public static int getDisplayMaxDimension(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();
        return Math.max(width, height);
    }

    /**
     * Scale is an area factor, and each side is multiplied by its square root. Attempts run at
     * 100%, 75%, 50% and 25% of the page area; for an 800×600 page the second attempt is 692×519
     * after truncation.
     */
    private static Bitmap allocateAdaptive(Size2D pageSize) {
        double scale = 1.0;
        while (true) {
            double sqrt = Math.sqrt(scale);
            try {
                return Bitmap.createBitmap((int) (pageSize.getWidth() * sqrt),
                                           (int) (pageSize.getHeight() * sqrt),
                                           Bitmap.Config.RGB_565);
            }
            catch (OutOfMemoryError e) {
                scale -= 0.25;
                // Once the 25% attempt fails, scale drops to 0 and the last OutOfMemoryError is
                // rethrown to the caller.
                if (!(scale > 0))
                    throw e;
            }
        }
    }

    private static Bitmap allocateBounded(Size2D pageSize, int maxDimension) {
        // A maxDimension square holds any page whose sides are both within that bound, including
        // the same page turned sideways. An out-of-memory failure here is swallowed so that the
        // smaller adaptive sizes still get tried.
        if (pageSize.getWidth() <= maxDimension && pageSize.getHeight() <= maxDimension) {
            try {
                return Bitmap.createBitmap(maxDimension, maxDimension, Bitmap.Config.RGB_565);
            } catch (OutOfMemoryError ignored) {
            }
        }
        return allocateAdaptive(pageSize);
    }

    public static Bitmap reuseOrAllocate(Size2D minSize, int maxDimension, Bitmap reusableBitmap) {
        // Reuse needs a live, mutable bitmap covering minSize whose area is at most about 4/3 of
        // maxDimension squared. With maxDimension 1920, a 1920×1920 bitmap gives 921600 on the
        // left against a limit of 1228800, so it is kept. The long casts keep the products from
        // overflowing int.
        boolean reuseable =
            reusableBitmap != null &&
            !reusableBitmap.isRecycled() &&
            reusableBitmap.isMutable() &&
            reusableBitmap.getWidth() >= minSize.getWidth() &&
            reusableBitmap.getHeight() >= minSize.getHeight() &&
            reusableBitmap.getWidth() * (long) reusableBitmap.getHeight() / 4
                <= maxDimension * (long) maxDimension / 3;  // not too large to keep

        // The rejected bitmap is recycled before the new one is allocated, so both are not held at
        // once.
        if (!reuseable) {
            if (reusableBitmap != null)
                reusableBitmap.recycle();
            reusableBitmap = allocateBounded(minSize, maxDimension);
        }
        return reusableBitmap;
    }
}
