/*
 * Wraps a rendered bitmap with the area of the bitmap to read, the area in sheet coordinates to
 * draw it into, the sheet's logical size, and two stored page colours. Drawing uses a matrix to
 * map the logical sheet rectangle onto any target rectangle. takeBitmap hands the bitmap out once
 * and marks the image recycled, and any later draw throws.
 */
package com.talbeza.android.nfbookreader.rendering;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.talbeza.android.nfbookreader.Size2D;

/**
 * Stores a bitmap containing one or more {@link Page}s, which represents images that are rendered on the screen at once.
 */
public final class SheetImage {
    /**
     * Shared by every instance and used whenever draw receives a null paint.
     */
    private static final Paint antiAliasPaint = new Paint();
    
    static {
        antiAliasPaint.setAntiAlias(true);
    }
    
    private final Bitmap bitmap;
    private final Rect srcRect;
    private final RectF destRect;
    private final Size2D size;
    private final RectF rect;
    private boolean recycled = false;
    private final int pageColorWhenTrue;
    private final int pageColorWhenFalse;

    public SheetImage(Bitmap bitmap, Rect srcRect, RectF destRect, Size2D size, int pageColorWhenTrue, int pageColorWhenFalse) {
        this.bitmap = bitmap;
        this.srcRect = srcRect;
        this.destRect = destRect;
        this.size = size;
        // The logical size as a rectangle is the source of the mapping in draw, so a 600x800 size
        // drawn into a 300x400 target scales by 0.5 on each axis.
        this.rect = size.toRectF();
        this.pageColorWhenTrue = pageColorWhenTrue;
        this.pageColorWhenFalse = pageColorWhenFalse;
    }

    public int getPageColor(boolean isNext) {
        return isNext ? pageColorWhenTrue : pageColorWhenFalse;
    }

    public Size2D getSize() {
        return size;
    }

    public void draw(Canvas canvas, float offsetX, Paint paint) {
        RectF offsetRect = new RectF(rect);
        offsetRect.offset(offsetX, 0);
        draw(canvas, offsetRect, paint);
    }

    public void draw(Canvas canvas, RectF r, Paint p) {
        if (recycled) {
            throw new IllegalStateException();
        }

        Paint paint = (p == null) ? antiAliasPaint : p;

        Matrix tmpMatrix = new Matrix();
        tmpMatrix.setRectToRect(rect, r, Matrix.ScaleToFit.FILL);

        // Restoring to the saved count keeps the matrix from affecting later drawing on the same
        // canvas.
        int saveId = canvas.save();
        canvas.concat(tmpMatrix);
        canvas.drawBitmap(bitmap, srcRect, destRect, paint);
        canvas.restoreToCount(saveId);
    }

    public boolean isRecycled() {
        return recycled;
    }

    public Bitmap takeBitmap() {
        if (recycled) {
            return null;
        }
        recycled = true;
        return bitmap;
    }
}
