/*
 * Subclass of android.graphics.Canvas that reroutes each text-drawing overload to a keitype Canvas
 * wrapped around itself, but only when font files were present at construction and the paint
 * passed in is an MPaint. In every other case the call goes to the platform implementation.
 * Whether rerouting is possible is decided once per instance, so font files added later do not
 * affect an existing canvas. Drawing calls other than these text overloads are inherited
 * unchanged.
 */
package com.talbeza.android.nfbookreader.aozora;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Path;

public class Canvas extends android.graphics.Canvas {
    /**
     * Stays null when no font files were found; every override checks it before delegating.
     */
    private jp.co.dalvozo.keitype.Canvas keitypeCanvas = null;

    @SuppressWarnings("unused")
    public Canvas() {
        super();
        initKeitypeCanvas();
    }

    @SuppressWarnings("unused")
    public Canvas(Bitmap bitmap) {
        super(bitmap);
        initKeitypeCanvas();
    }

    /**
     * Runs from both constructors, fixing for the life of this canvas whether text can take the
     * keitype path, based on MPaint.hasFontFiles.
     */
    private void initKeitypeCanvas() {
        if (MPaint.hasFontFiles()) {
            keitypeCanvas = new jp.co.dalvozo.keitype.Canvas(this);
        } else {
            keitypeCanvas = null;
        }
    }

    public void drawPosText(String text, float[] pos, Paint paint) {
        // Both conditions are needed: the keitype canvas takes only MPaint, so a plain Paint is
        // drawn by the platform even when font files exist.
        if (keitypeCanvas != null && paint instanceof MPaint) {
            keitypeCanvas.drawPosText(text, pos, (MPaint)paint);
        } else {
            super.drawPosText(text, pos, paint);
        }
    }

    @SuppressWarnings("unused")
    public void drawPosText(char[] text, int index, int count, float[] pos, Paint paint) {
        if (keitypeCanvas != null && paint instanceof MPaint) {
            keitypeCanvas.drawPosText(text, index, count, pos, (MPaint)paint);
        } else {
            super.drawPosText(text, index, count, pos, paint);
        }
    }

    public void drawText(CharSequence text, int start, int end, float x, float y, Paint paint) {
        if (keitypeCanvas != null && paint instanceof MPaint) {
            // The baseline is raised by paint.descent() before the keitype call; with descent 4
            // and y 100 the keitype canvas receives 96. The String overload with x and y passes y
            // as given.
            keitypeCanvas.drawText(text, start, end, x, y - paint.descent(), (MPaint)paint);
        } else {
            super.drawText(text, start, end, x, y, paint);
        }
    }

    @SuppressWarnings("unused")
    public void drawText(String text, float x, float y, Paint paint) {
        if (keitypeCanvas != null && paint instanceof MPaint) {
            keitypeCanvas.drawText(text, x, y, (MPaint)paint);
        } else {
            super.drawText(text, x, y, paint);
        }
    }

    /**
     * The cast to CharSequence routes this String range form through the CharSequence overload, so
     * it also gets the descent adjustment.
     */
    @SuppressWarnings("unused")
    public void drawText(String text, int start, int end, float x, float y, Paint paint) {
        // chain call of (CharSequence start end x y paint)
        drawText((CharSequence)text, start, end, x, y, paint);
    }

    @SuppressWarnings("unused")
    public void drawText(char[] text, int index, int count, float x, float y, Paint paint) {
        if (keitypeCanvas != null && paint instanceof MPaint) {
            keitypeCanvas.drawText(text, index, count, x, y, (MPaint)paint);
        } else {
            super.drawText(text, index, count, x, y, paint);
        }
    }

    @SuppressWarnings("unused")
    public void drawTextOnPath(String text, Path path, float hOffset, float vOffset, Paint paint) {
        if (keitypeCanvas != null && paint instanceof MPaint) {
            keitypeCanvas.drawTextOnPath(text, path, hOffset, vOffset, (MPaint)paint);
        } else {
            super.drawTextOnPath(text, path, hOffset, vOffset, paint);
        }
    }

    @SuppressWarnings("unused")
    public void drawTextOnPath(char[] text, int index, int count, Path path, float hOffset, float vOffset, Paint paint) {
        if (keitypeCanvas != null && paint instanceof MPaint) {
            keitypeCanvas.drawTextOnPath(text, index, count, path, hOffset, vOffset, (MPaint)paint);
        } else {
            super.drawTextOnPath(text, index, count, path, hOffset, vOffset, paint);
        }
    }
}
