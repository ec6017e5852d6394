/*
 * Contract for stretchable images: callers read the two inset sizes to plan the layout, then pass
 * the rectangle to fill to draw.
 */
package com.talbeza.android.nfbookreader.rendering;

import android.graphics.Canvas;
import android.graphics.RectF;

/**
 * An image that stretches to any rectangle, such as one edge of a page shadow. The insets are its
 * natural width and height.
 */
public interface ResizableDrawable {
    int getInsetWidth();

    int getInsetHeight();

    void draw(Canvas canvas, RectF rect);
}
