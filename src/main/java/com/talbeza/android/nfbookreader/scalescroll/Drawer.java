/*
 * Draws a canvas's sheets and decorations from state set through the setters. draw(matrix) paints
 * the current sheet, then the overlay sheet, then the outline path, all in the matrix's space.
 * Separate calls draw the previous and next sheets into rectangles given by the caller, and draw a
 * frame or bounds box. Any sheet or paint left null is simply skipped, and the size getters return
 * null for an unset sheet.
 */
package com.talbeza.android.nfbookreader.scalescroll;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

import com.talbeza.android.nfbookreader.Size2D;
import com.talbeza.android.nfbookreader.rendering.RenderedSheet;

/** 描画を担当する。 */
public final class Drawer {

    //
    // fields
    //

    private final Canvas canvas;
    private Paint boundsPaint;
    /**
     * All four sheets start null and can be replaced at any time. Each draw call reads the current
     * value.
     */
    private RenderedSheet previousSheet, currentSheet, nextSheet, overlaySheet;
    private Path outlinePath;
    private Paint outlinePaint;
    private Paint framePaint;

    //
    // constructor
    //

    public Drawer(Canvas canvas) {
        if (canvas == null) {
            throw new NullPointerException();
        }
        this.canvas = canvas;
    }

    //
    // helper methods
    //

    private void drawSheet(RenderedSheet sheet, RectF rect) {
        if (sheet != null) {
            sheet.image.draw(canvas, rect, null);
        }
    }

    /**
     * Returns null instead of a size when no sheet is set.
     */
    private static Size2D getSheetSize(RenderedSheet sheet) {
        return (sheet == null ? null : sheet.image.getSize());
    }

    private void drawSheetAtOrigin(RenderedSheet sheet) {
        if (sheet != null) {
            sheet.image.draw(canvas, 0, null);
        }
    }

    //
    // methods
    //

    public final Size2D getCurrentSize() {
        return getSheetSize(currentSheet);
    }

    public final void draw(Matrix matrix) {
        // Saving, concatenating and restoring confines the matrix to this call. The drawing order
        // puts the overlay above the current sheet and the outline above both.
        int saveCount = canvas.save();
        canvas.concat(matrix);
        drawSheetAtOrigin(currentSheet);
        drawSheetAtOrigin(overlaySheet);
        // The path and paint are read into locals, and the outline is drawn only when both are
        // set.
        Path path = outlinePath;
        Paint paint = outlinePaint;
        if (path != null && paint != null) {
            canvas.drawPath(path, paint);
        }
        canvas.restoreToCount(saveCount);
    }

    public final void drawPreviousSheet(RectF rect) {
        drawSheet(previousSheet, rect);
    }

    public final void drawNextSheet(RectF rect) {
        drawSheet(nextSheet, rect);
    }

    public final void drawFrame(RectF rect) {
        Paint paint = framePaint;
        if (paint != null) {
            canvas.drawRect(rect, paint);
        }
    }

    /**
     * boundsPaintの太さの半分だけ内側に寄せたboxを描画する。
     */
    public final void drawBounds(Rect box) {
        Paint paint = boundsPaint;
        if (paint != null) {
            RectF rectF = new RectF(box);
            // A stroke straddles the rectangle's edge, so insetting by half its width keeps the
            // whole stroke inside the box. With a stroke of 4 and a box from 0 to 100, the rect
            // becomes 2 to 98 and the stroke covers 0 to 100.
            rectF.inset(paint.getStrokeWidth() / 2, paint.getStrokeWidth() / 2);
            canvas.drawRect(rectF, paint);
        }
    }

    //
    // setters
    //

    public final void setBoundsPaint(Paint paint) {
        boundsPaint = paint;
    }

    public final void setPreviousSheet(RenderedSheet s) {
        previousSheet = s;
    }

    public final void setCurrentSheet(RenderedSheet s) {
        currentSheet = s;
    }

    public final Size2D getPreviousSheetSize() {
        return getSheetSize(previousSheet);
    }

    public final Size2D getNextSheetSize() {
        return getSheetSize(nextSheet);
    }

    public final void setNextSheet(RenderedSheet s) {
        nextSheet = s;
    }

    public final void setOverlaySheet(RenderedSheet s) {
        overlaySheet = s;
    }

    public final void setOutlinePath(Path p) {
        outlinePath = p;
    }

    public final void setOutlinePaint(Paint p) {
        outlinePaint = p;
    }

    /** フレームの色を設定する。 */
    public final void setFramePaint(Paint p) {
        framePaint = p;
    }
}
