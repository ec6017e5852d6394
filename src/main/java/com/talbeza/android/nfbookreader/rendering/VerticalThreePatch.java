/*
 * Draws a bitmap into a rectangle by splitting it into three horizontal bands. The top and bottom
 * 10 pixels keep their height, and the middle band is stretched to fill the remaining height.
 * Horizontally, the full bitmap width is mapped onto the rectangle's width. The reported inset
 * size is simply the bitmap's own size.
 */
package com.talbeza.android.nfbookreader.rendering;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * 3 パッチによる、縦方向にのみ伸縮する Nine Patch。
 * 上下の境界部分はそのまま描画し、中央部分を縦に引き伸ばす。
 */
public final class VerticalThreePatch implements ResizableDrawable {

    private final Bitmap bitmap;
    private final int topBorder, bottomBorder;

    public VerticalThreePatch(Bitmap bm) {
        if (bm == null) {
            throw new NullPointerException();
        }
        // The bitmap must be at least 20 pixels tall so that the two 10-pixel bands cannot
        // overlap.
        if (20 > bm.getHeight()) {
            throw new IllegalArgumentException();
        }

        bitmap = bm;
        // 上下の境界はそれぞれ10ピクセルとする
        topBorder = bottomBorder = 10;
    }

    //
    // methods for ResizableDrawable
    //

    @Override
    public final int getInsetWidth() {
        return bitmap.getWidth(); // 横方向には引き伸ばさないので，素直にもとのBitmapの幅を返す
    }

    @Override
    public final int getInsetHeight() {
        return bitmap.getHeight(); // 素直にもとのBitmapの高さを返す
    }

    @Override
    public final void draw(Canvas canvas, RectF rect) {
        int saveCount = canvas.save();
        try {
            // When the clip is empty nothing is drawn. The middle band is drawn first, and the top
            // and bottom bands are then drawn over its ends. For example, a 40-pixel bitmap drawn
            // into a 100-pixel rect maps source rows 10 to 30 onto 80 destination pixels.
            if (canvas.clipRect(rect)) {
                Rect src = new Rect();
                src.right = bitmap.getWidth();
                RectF dest = new RectF(rect);

                src.top = topBorder;
                src.bottom = bitmap.getHeight() - bottomBorder;
                dest.top = rect.top + topBorder;
                dest.bottom = rect.bottom - bottomBorder;
                canvas.drawBitmap(bitmap, src, dest, null);

                src.top = 0;
                src.bottom = topBorder;
                dest.top = rect.top;
                dest.bottom = rect.top + topBorder;
                canvas.drawBitmap(bitmap, src, dest, null);

                src.bottom = bitmap.getHeight();
                src.top = src.bottom - bottomBorder;
                dest.bottom = rect.bottom;
                dest.top = dest.bottom - bottomBorder;
                canvas.drawBitmap(bitmap, src, dest, null);
            }
        } finally {
            canvas.restoreToCount(saveCount);
        }
    }
}
