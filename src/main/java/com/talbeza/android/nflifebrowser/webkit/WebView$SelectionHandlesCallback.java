package com.talbeza.android.nflifebrowser.webkit;

import android.graphics.Rect;

    /**
     * Hit-tests and tracks the two selection handles. Coordinates are those the caller supplies.
     */
    public interface WebView$SelectionHandlesCallback {

        /**
         * Determines whether or not the touch targets the selection end handle.
         *
         * @param x The x coordinate of the touch.
         * @param y The y coordinate of the touch.
         *
         * @return True if the touch is over the selection end handle, false
         *         otherwise.
         */
        public boolean onHitTestSelectionEnd(float x, float y);

        /**
         * Determines whether or not the touch targets the selection start handle.
         *
         * @param x The x coordinate of the touch.
         * @param y The y coordinate of the touch.
         *
         * @return True if the touch is over the selection start handle, false
         *         otherwise.
         */
        public boolean onHitTestSelectionStart(float x, float y);

        /**
         * Called when the selection handles move to new locations.
         *
         * @param startHandleRect location of the selection start handle
         * @param endHandleRect location of the selection end handle
         */
        public void onHandlePositionChanged(final Rect startHandleRect, final Rect endHandleRect);
    }
