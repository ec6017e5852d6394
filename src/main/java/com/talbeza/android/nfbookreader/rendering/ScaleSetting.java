/*
 * Immutable value read through two getters; the constructor takes minScale and maxScale but keeps
 * only the scale and the flag.
 */
package com.talbeza.android.nfbookreader.rendering;

/**
 * The zoom a sheet asks for: the scale to show it at, its limits, and whether the user may zoom
 * (null when the sheet does not say). The limits are not used by the view.
 */
public final class ScaleSetting {
    private final float scale;
    /**
     * Boxed so that null can mean the sheet gave no choice; callers must check for null before
     * unboxing, or a NullPointerException follows.
     */
    private final Boolean boundsEnabled;

    public ScaleSetting(float scale, float minScale, float maxScale, Boolean boundsEnabled) {
        this.scale = scale;
        this.boundsEnabled = boundsEnabled;
    }

    public float getScale() {
        return scale;
    }

    public Boolean getBoundsEnabled() {
        return boundsEnabled;
    }
}
