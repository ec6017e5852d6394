/*
 * Wraps a drawable and animates its alpha over 250 ms each time its visibility flips, requesting
 * redraws until the fade is done.
 */
package com.talbeza.android.nfbookreader;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableWrapper;
import android.os.SystemClock;

/**
 * Shows the wrapped drawable fading in when it is made visible and fading out when it is hidden.
 */
public class FadeInFadeOutDrawable extends DrawableWrapper {
    private static final long FADE_MILLIS = 250;
    /**
     * With fadeStart 0 and shown false, t is already 1 on the first draw, so a new wrapper draws
     * nothing until it is first made visible.
     */
    private long fadeStart = 0;
    private boolean shown = false;

    public FadeInFadeOutDrawable(Drawable drawable) {
        super(drawable);
    }

    @Override
    public boolean setVisible(boolean visible, boolean restart) {
        // Only a real change restarts the fade; repeated calls with the same value leave a running
        // fade alone.
        if (visible != shown) {
            shown = visible;
            fadeStart = SystemClock.uptimeMillis();
            invalidateSelf();
        }
        // The wrapped drawable is always kept visible and true is returned, so hiding shows as a
        // fade-out in draw instead of stopping drawing at once.
        super.setVisible(true, restart);
        return true;
    }

    @Override
    public void draw(Canvas canvas) {
        // t runs from 0 to 1 over FADE_MILLIS since the last flip; 125 ms after a flip t is 0.5
        // and alpha is 127 for both a fade-in and a fade-out (255 × 0.5 truncated).
        float t = Math.min(1f, (SystemClock.uptimeMillis() - fadeStart) / (float) FADE_MILLIS);
        int alpha = (int) (255 * (shown ? t : 1f - t));
        if (alpha > 0) {
            getDrawable().setAlpha(alpha);
            super.draw(canvas);
        }
        if (t < 1f)
            invalidateSelf();
    }
}
