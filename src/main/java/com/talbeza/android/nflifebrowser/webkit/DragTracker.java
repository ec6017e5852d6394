package com.talbeza.android.nflifebrowser.webkit;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * This class represents a subset of everything needed to implement stretchy
 * dragging of a view larger than its view-port
 */
public class DragTracker {
    /**
     * Called when the drag begins. originX/Y are the values of the initial
     * press, in doc-space
     */
    public void onStartDrag(float originX, float originY) {};

    /**
     * Called for each change to the drag. stretchX/Y are the current
     * displacement due to being "pushed" against the docs border. If stretchX/Y
     * are both 0, then the drag is strictly within the doc's bounds
     */
    public boolean onStretchChange(float stretchX, float stretchY) {
        // The default ignores the change and returns false, so dragTo never invalidates for a
        // plain DragTracker. Subclasses return true when the new stretch must be redrawn.
        return false;
    }

    /**
     * Receives the bitmap that can be used to draw while stretching
     */
    public void onBitmapChange(Bitmap bm) {};

    /**
     * Draw the current stretchy drag.
     * <p>
     * The matrix has been pre-prepared, so it is already "scrolled".
     */
    public void onDraw(Canvas canvas) {};

    /**
     * Call when the drag is finished (up or cancel). The tracker can now be
     * discarded.
     */
    public void onStopDrag() {};
}
