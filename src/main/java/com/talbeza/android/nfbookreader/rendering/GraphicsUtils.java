/*
 * Static geometry helpers. The point, rect and region helpers change their argument in place,
 * while transposeSize returns a new Size2D and isSmallerThan only compares.
 */
package com.talbeza.android.nfbookreader.rendering;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.talbeza.android.nfbookreader.Size2D;

public final class GraphicsUtils {
    private GraphicsUtils() {
    }

    public static Size2D transposeSize(Size2D size) {
        return new Size2D(size.getHeight(), size.getWidth());
    }

    public static void fillCanvas(Canvas canvas, int color) {
        // drawPaint fills the canvas's whole current clip with the colour, dithered.
        Paint paint = new Paint(Paint.DITHER_FLAG);
        paint.setColor(color);
        canvas.drawPaint(paint);
    }

    public static void transposePoint(PointF point) {
        point.set(point.y, point.x);
    }

    public static void scaleRect(Rect rect, final float factor) {
        // Each edge is truncated toward zero, so a left of 3 scaled by 0.5 becomes 1.
        rect.left = (int) (rect.left * factor);
        rect.top = (int) (rect.top * factor);
        rect.right = (int) (rect.right * factor);
        rect.bottom = (int) (rect.bottom * factor);
    }

    public static void transposeRect(RectF rect) {
        // Swaps the x and y axes, so (1, 2, 3, 4) as left, top, right, bottom becomes (2, 1, 4,
        // 3).
        rect.set(rect.top, rect.left, rect.bottom, rect.right);
    }

    public static void scaleRegion(RectF region, final float factor) {
        region.left *= factor;
        region.top *= factor;
        region.right *= factor;
        region.bottom *= factor;
    }

    public static boolean isSmallerThan(Rect rect, Rect other) {
        // Both sides must be strictly smaller, so a rect of equal width does not count as smaller.
        return rect.width() < other.width() && rect.height() < other.height();
    }
}
