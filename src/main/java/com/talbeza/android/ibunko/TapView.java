/*
 * Draws the left and right tap zones as half-transparent blue rounded rectangles when showTapAreas
 * is set. onSizeChanged records the view size, and getTapArea turns it and the "taparea" setting
 * into each zone.
 */
package com.talbeza.android.ibunko;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * visualize of tap area.
 * 
 * 
 */
public class TapView extends View {

    private final Paint paint = new Paint(1);
    private boolean showTapAreas = false;
    private int viewHeight;
    private int viewWidth;

    /**
     * @param context
     *            context
     */
    public TapView(Context context) {
        super(context);
        this.paint.setColor(Color.argb(128, 0, 0, 255));
        this.paint.setStyle(Paint.Style.FILL);
    }

    private RectF getTapArea(boolean isLeft) {
        int tapArea = Config.getInstance().getInteger("taparea",
                Integer.valueOf(ReaderSettingsDlg.defaultWidth));
        // Zone width is the taparea setting; its top rises by two-thirds of any widening beyond
        // the default, so a zone 30 wider starts 20 higher, and it reaches the view's bottom.
        return new RectF(isLeft ? 0.0f : (float) (this.viewWidth - tapArea),
                (float) (ReaderSettingsDlg.defaultHeight - (tapArea
                        - ReaderSettingsDlg.defaultWidth) / 1.5d),
                isLeft ? (float) tapArea : (float) this.viewWidth,
                (float) this.viewHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Color.alpha(0) evaluates to 0, a fully transparent color.
        canvas.drawColor(Color.alpha(0));
        if (this.showTapAreas) {
            canvas.drawRoundRect(getTapArea(true), 10.0f, 10.0f, this.paint);
            canvas.drawRoundRect(getTapArea(false), 10.0f, 10.0f, this.paint);
        }
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldw, int oldh) {
        this.viewWidth = width;
        this.viewHeight = height;
    }

}
