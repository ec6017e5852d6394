/*
 * Renders a Sheet into a bitmap and packages it as a SheetImage. Callers set the zoom, crop
 * rectangle, bitmap flags, a bitmap to reuse and the draw flag, and then call build. build sizes
 * the bitmap from the crop rectangle or from the sheet bounds and shrinks the drawing if the
 * allocated bitmap is smaller. It then draws the sheet through a transformed canvas and keeps the
 * scale for getScale.
 */
package com.talbeza.android.nfbookreader.rendering;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;

import com.talbeza.android.nfbookreader.PageBitmap;
import com.talbeza.android.nfbookreader.Size2D;

/**
 * A builder class for creating {@link SheetImage}.
 */
final class SheetImageBuilder {
    private final Sheet sheet;
    private float zoom = 1f;
    private RectF cropRect = null;
    private Size2D sheetSize;
    private boolean drawFlag;
    private Bitmap bitmap = null;
    private int flags = 0;

    private float scale;
    private Rect clipRect;
    private RectF sheetBounds;
    private RenderingParameter parameter;

    public SheetImageBuilder(Sheet sheet) {
        if (sheet == null) {
            throw new NullPointerException();
        }
        this.sheet = sheet;
    }

    public Sheet getSheet() {
        return sheet;
    }

    public void setZoom(float zoom) {
        this.zoom = zoom;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    /**
     * This method enables recycling of bitmap.
     * @param bitmap A bitmap that may be reused for the image.
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setCropRect(RectF cropRect) {
        this.cropRect = cropRect;
    }

    public void setDrawFlag(boolean drawFlag) {
        this.drawFlag = drawFlag;
    }

    public SheetImage build() {
        if (cropRect == null) {
            // Without a crop rectangle the whole sheet is drawn, so any zoom set earlier is
            // dropped.
            zoom = 1;
        }

        RectF r;
        if (cropRect != null) {
            r = cropRect;
        } else {
            r = sheet.getBounds();
        }
        sheetSize = new Size2D((int)r.width(), (int)r.height());

        bitmap = BitmapAllocator.reuseOrAllocate(sheetSize, flags, bitmap);

        // scale: ratio of the allocated bitmap to the logical sheet size, at most 1.
        int sheetLogicalWidth = sheetSize.getWidth();
        int sheetLogicalHeight = sheetSize.getHeight();

        // If the allocator returns a smaller bitmap, the drawing shrinks to fit: a 1000x800 sheet
        // in a 500x800 bitmap gives a scale of 0.5 and a 500x400 clip rectangle.
        scale = Math.min(1f, Math.min(((float) bitmap.getWidth()) / sheetLogicalWidth, ((float) bitmap.getHeight()) / sheetLogicalHeight));
        assert 0 < scale && scale <= 1;
        clipRect = sheetSize.toRect();
        GraphicsUtils.scaleRect(clipRect, scale);

        if (cropRect == null) {
            sheetBounds = sheet.getBounds();
        } else {
            // The crop rectangle is in zoomed coordinates, so dividing by zoom gives the same
            // region in sheet coordinates; a left edge of 400 at zoom 2 becomes 200.
            sheetBounds = new RectF(cropRect);
            sheetBounds.left  /= zoom;
            sheetBounds.right  /= zoom;
            sheetBounds.top /= zoom;
            sheetBounds.bottom /= zoom;
        }

        PageBitmap bmp = new PageBitmap(bitmap, sheetSize.getWidth(), sheetSize.getHeight(), scale);
        parameter = new RenderingParameter(bmp, zoom, cropRect);

        Canvas canvas = new Canvas(bitmap);
        // Fill the background with white before drawing the sheet.
        canvas.drawColor(Color.WHITE);
        canvas.clipRect(clipRect);
        canvas.scale(scale, scale);
        // The transforms apply in order: first the scale for the bitmap, then a shift that moves
        // the drawn region's corner to the origin. With a crop, the shift is by the zoomed crop
        // corner, and the sheet is zoomed after it.
        if (cropRect == null) {
            canvas.translate(-sheetBounds.left, -sheetBounds.top);
        } else {
            canvas.translate(-cropRect.left, -cropRect.top);
            canvas.scale(zoom, zoom);
        }

        sheet.draw(canvas, drawFlag, parameter);
        // The page colours for true and false are kept for SheetImage.getPageColor.
        int pageColorWhenTrue = sheet.getPageColor(true);
        int pageColorWhenFalse = sheet.getPageColor(false);
        SheetImage image = new SheetImage(bitmap, clipRect, sheetBounds, sheet.getSize(), pageColorWhenTrue, pageColorWhenFalse);
        // The image now owns the bitmap, so clearing the field keeps a later build from passing
        // the same bitmap for reuse.
        bitmap = null;

        return image;
    }

    public float getScale() {
        return scale;
    }

}
