/*
 * Stretches a bitmap horizontally to fill a rectangle while its left and right 10-pixel caps are
 * drawn at their own width. The full bitmap height is scaled to the rectangle's height.
 */
package com.talbeza.android.nfbookreader.rendering;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * 左端・中央・右端の横長三分割パッチ
 */
public final class HorizontalThreePatch implements ResizableDrawable {
    private final Bitmap bitmap;
    private final int leftCap;
    private final int rightCap;

    public HorizontalThreePatch(Bitmap bitmap) {
        if (bitmap == null)
            throw new NullPointerException();
        // A width of 20 or more keeps the two 10-pixel caps from overlapping in the source.
        if (20 > bitmap.getWidth())
            throw new IllegalArgumentException();
        this.bitmap = bitmap;
        this.leftCap = 10;
        this.rightCap = 10;
    }

    @Override
    public int getInsetWidth() {
        return bitmap.getWidth();
    }

    @Override
    public void draw(Canvas canvas, RectF rect) {
        // The finally block restores the saved state, which removes the clip even if a draw call
        // throws.
        int saved = canvas.save();
        try {
            // clipRect returns false when the resulting clip is empty, and then nothing is drawn.
            if (canvas.clipRect(rect)) {
                Rect src = new Rect();
                src.bottom = bitmap.getHeight();
                RectF dst = new RectF(rect);

                // For a 30-pixel bitmap drawn into a rect from 0 to 100, the middle source 10–20
                // fills 10–90, the left cap 0–10 goes to 0–10 and the right cap 20–30 goes to
                // 90–100.
                src.left = leftCap;
                src.right = bitmap.getWidth() - rightCap;
                dst.left = rect.left + leftCap;
                dst.right = rect.right - rightCap;
                canvas.drawBitmap(bitmap, src, dst, null);

                src.left = 0;
                src.right = leftCap;
                dst.left = rect.left;
                dst.right = rect.left + leftCap;
                canvas.drawBitmap(bitmap, src, dst, null);

                src.right = bitmap.getWidth();
                src.left = src.right - rightCap;
                dst.right = rect.right;
                dst.left = dst.right - rightCap;
                canvas.drawBitmap(bitmap, src, dst, null);
            }
        }
        finally {
            canvas.restoreToCount(saved);
        }
    }

    @Override
    public int getInsetHeight() {
        return bitmap.getHeight();
    }
}
