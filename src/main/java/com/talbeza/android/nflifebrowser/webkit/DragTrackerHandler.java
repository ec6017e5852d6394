package com.talbeza.android.nflifebrowser.webkit;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Interpolator;
import android.os.SystemClock;

/**
 * Tracks one drag and turns overscroll past the document edges into stretch values for the
 * DragTracker. On stop it animates them back to zero.
 */
class DragTrackerHandler {

    public DragTrackerHandler(WebView webView, float startX, float startY, DragTracker proxy) {
        this.webView = webView;
        mXY = new float[2]; // for our interpolator

        mProxy = proxy;

        int minY = 0;
        final int maxY = webView.computeVerticalScrollRange() + webView.getTitleHeight();
        final int base2 = webView.getScrollY();
        final int extra2 = webView.getHeight();
        // This is the room left to scroll down. For example, range 2000, title 50, scrollY 300 and
        // height 800 give 950.
        final float maxDY = maxY - (base2 + extra2);

        mStartY = startY;
        mMinDY = minY - base2;  // need to subtract my current scroll position
        mMaxDY = maxDY;

        int minX = 0;
        final int maxX = webView.computeHorizontalScrollRange();
        final int base1 = webView.getScrollX();
        final int extra1 = webView.getWidth();
        // For example, range 1000, scrollX 200 and width 480 give mMinDX -200 and mMaxDX 320.
        final float maxDX = maxX - (base1 + extra1);

        mStartX = startX;
        mMinDX = minX - base1;  // need to subtract my current scroll position
        mMaxDX = maxDX;

        mState = DRAGGING_STATE;

        mProxy.onStartDrag(mStartX, mStartY);

		// This value is far from any normal scroll position, so the first draw builds the bitmap.
		mSX = -99999;
    }

    private void buildBitmap(int sx, int sy) {
        // get a bitmap at the current scroll position
        final Bitmap bm = Bitmap.createBitmap(webView.getWidth(),
                webView.getViewHeight(), WebView.OFFSCREEN_BITMAP_COLOR);

        // now gen the bits for the bitmap into a canvas
        final Canvas canvas = new Canvas(bm);
        // Shift the canvas so the content at (sx, sy) lands at the bitmap's origin.
        canvas.translate(-sx, -sy);
        // Now draw the other pieces.
        webView.drawContent(canvas);

        mProxy.onBitmapChange(bm);
    }

    /**
     * Returns how far delta lies outside [min, max], or 0 inside it. For example, min -200, max
     * 320 and delta 350 give 30. A range of 4 or less never stretches.
     */
    private float computeStretch(float delta, float min, float max) {
        final float FUZZ_VALUE = 4;
        float stretch = 0;
        // if the diff is not a significant amount, just leave it drawn in the
        // original spot
        if (max - min > FUZZ_VALUE) {
            if (delta < min)
                stretch = delta - min;
            else if (delta > max)
                stretch = delta - max;
        }
        return stretch;
    }

    private int hiddenHeightOfTitleBar() {
        return webView.getTitleHeight() - webView.getVisibleTitleHeight();
    }

    // called by our parent
    public void dragTo(float x, float y) {

        // The delta is start minus current, so moving the finger left gives a positive X delta.
        float stretchX = computeStretch(mStartX - x, mMinDX, mMaxDX);
        float stretchY = computeStretch(mStartY - y, mMinDY, mMaxDY);
		// bit 2: snapped to X, bit 4: snapped to Y
		if ((webView.mSnapScrollMode & 2) == 0) {
			// Reached only when value 2 is clear. Value 4 alone zeroes stretchX, while value 2
			// zeroes stretchY even if 4 is also set.
			if ((webView.mSnapScrollMode & 4) != 0) {
				stretchX = 0;
			}
		} else {
			stretchY = 0;
		}
        // The proxy hears only about changes, and the view is invalidated only when the proxy
        // asks.
        if (mCurrStretchX != stretchX || mCurrStretchY != stretchY) {
            mCurrStretchX = stretchX;
            mCurrStretchY = stretchY;

            if (mProxy.onStretchChange(stretchX, stretchY)) {
                webView.invalidate();
            }
        }
    }

    // called by our parent
    // return true if we want to be called again.
    // return false when we have nothing to show in this pass, and are
    // completely done
    @SuppressLint("WrongCall")
    public boolean draw(Canvas canvas) {
        // if our stretch is non-zero, then may have more to draw. If it is
        // zero,
        // or if we're finished animating, we're done for now
        if (mCurrStretchX != 0 || mCurrStretchY != 0) {

            final int sx = webView.getScrollX();
            // sy leaves out the part of the title bar scrolled out of view.
            final int sy = webView.getScrollY() - hiddenHeightOfTitleBar();

            // Rebuild the bitmap only when the scroll position has moved.
            if (mSX != sx || mSY != sy) {
				buildBitmap(sx, sy);
				mSX = sx;
				mSY = sy;
            }

            if (mState == ANIMATING_STATE) {
                final Interpolator.Result result = mInterp.timeToValues(mXY);
                // Once the return animation ends, the handler is finished and draws nothing more.
                if (result == Interpolator.Result.FREEZE_END) {
                    mState = FINISHED_STATE;
                    return false;
                } else {
                    mProxy.onStretchChange(mXY[0], mXY[1]);
                    webView.invalidate();
                }
            }
            // Save and restore the matrix so the translation does not leak into later drawing.
            final int sc = canvas.save(Canvas.MATRIX_SAVE_FLAG);
            canvas.translate(sx, sy);

            mProxy.onDraw(canvas);
            canvas.restoreToCount(sc);

            return true;
        } else {
            return false;
        }
    }

    // called by our parent
    public boolean isFinished() {
        return mState == FINISHED_STATE;
    }

    // called by our parent
    public void stopDrag() {
        // Uptime in milliseconds is cut to int because the key frame times are ints.
        final int now = (int) SystemClock.uptimeMillis();

        mInterp = new Interpolator(2);

        mXY[0] = mCurrStretchX;
        mXY[1] = mCurrStretchY;

        // Animate from the current stretch to zero over 200 ms, along the given blend curve.
        mInterp.setKeyFrame(0,      now, mXY, new float[] {0, 0.5f, 0.75f, 1});
        final float[] end = new float[] {0, 0};
        mInterp.setKeyFrame(1, now + 200,   end, null);

        mState = ANIMATING_STATE;
    }

    private static final int DRAGGING_STATE = 0;
    private static final int ANIMATING_STATE  = 1;
    private static final int FINISHED_STATE = 2;

    private final WebView webView;

    private final float mMinDX;
    private final float mMaxDX;
    private final float mMinDY;
    private final float mMaxDY;

    private float mCurrStretchX;
    private float mCurrStretchY;
    private float mXY[];

    private int mState;
    private int mSX;
    private int mSY;

    private Interpolator mInterp;

    private final float mStartX;
    private final float mStartY;
    private final DragTracker mProxy;

}
