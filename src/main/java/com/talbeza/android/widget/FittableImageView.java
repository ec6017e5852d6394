/*
 * Measures an image view so that it always takes the whole width it is offered. Its height is
 * scaled from that width by the drawable's intrinsic aspect ratio, so small images are stretched
 * up to fit instead of keeping their own size.
 */
package com.talbeza.android.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * ImageView that fills the width it is given and takes the height that keeps the image's aspect
 * ratio, also when the image is smaller than the view.
 */
public class FittableImageView extends ImageView {

    public FittableImageView(Context context) {
        super(context);
    }

    /**
     * The normal ImageView measurement is used in three cases: there is no drawable, its intrinsic
     * width is not positive (nothing safe to divide by), or the width is unconstrained so there is
     * no size to fill.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable drawable = getDrawable();
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The height spec is not consulted, and integer division truncates: a 40x30 drawable in a
        // 300px width gives 300*30/40 = 225.
        int height = width * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth();
        setMeasuredDimension(width, height);
    }
}
