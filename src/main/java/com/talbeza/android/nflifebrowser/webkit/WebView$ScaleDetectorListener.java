/*
 * Turns pinch gestures into WebView zoom changes. onScaleBegin cancels the touch and starts a
 * zoom, onScale applies bounded preview zoom steps, and onScaleEnd commits the final scale,
 * anchors it at the gesture focus and restarts touch tracking there. mPreviewZoomOnly tells
 * onScaleEnd whether any step was applied.
 */
package com.talbeza.android.nflifebrowser.webkit;

import android.view.ScaleGestureDetector;

    class WebView$ScaleDetectorListener implements ScaleGestureDetector.OnScaleGestureListener {

        WebView$ScaleDetectorListener(WebView webView) {
            this.webView = webView;
        }

        public boolean onScale(ScaleGestureDetector detector) {
            boolean result = false;

            // Rounds to two decimals: a factor of 1.13 at scale 1.0 gives 113 / 100 = 1.13.
            float scale = (float) (Math.round(detector.getScaleFactor()
                        * webView.mActualScale * 100) / 100.0);

            // A change smaller than MINIMUM_SCALE_INCREMENT returns false, which lets
            // ScaleGestureDetector keep accumulating the factor until a step is large enough.
            if (Math.abs(scale - webView.mActualScale) >=
                WebView.MINIMUM_SCALE_INCREMENT) {
                webView.mPreviewZoomOnly = true;
                // E.g. a factor of 1.5 at scale 1.0 is cut to 1.25, and a factor of 0.5 is raised
                // to 0.8, so each step is bounded.
                if (scale > webView.mActualScale) {
                    // limit zoom-in to 25% increments
                    scale = Math.min(scale, webView.mActualScale * 1.25f);
                } else {
                    // limit zoom-out to 20% decrements
                    scale = Math.max(scale, webView.mActualScale * 0.8f);
                }
                webView.mZoomCenterX = detector.getFocusX();
                webView.mZoomCenterY = detector.getFocusY();
                webView.setNewZoomScale(scale, false, false);
                webView.invalidate();
                result = true;
            }

            return result;
        }

        public boolean onScaleBegin(ScaleGestureDetector detector) {
            webView.cancelTouch();
            webView.dismissZoomControl();
            webView.mInZoomOverview = false;
            // Password masking is lifted for the gesture and set back in onScaleEnd.
            if (webView.inEditingMode() && webView.nativeFocusCandidateIsPassword()) {
                webView.mWebTextView.setInPassword(false);
            }
            webView.mViewManager.startZoom();
            // Saved so that onScaleEnd can report the change from before the gesture.
            webView.mBeforeGestureScale = webView.mActualScale;
            return true;
        }

        public void onScaleEnd(ScaleGestureDetector detector) {
            float scale = webView.mActualScale;
            if (webView.mPreviewZoomOnly) {
                webView.mPreviewZoomOnly = false;
                // The zoom center plus the scroll, converted to content coordinates, anchors the
                // final scale.
                webView.mAnchorX = webView.viewToContentX((int) webView.mZoomCenterX + webView.mScrollX);
                webView.mAnchorY = webView.viewToContentY((int) webView.mZoomCenterY + webView.mScrollY);

                // reflow if the new scale is almost the minimum scale or
                // well below the text wrap scale.
                boolean reflowNow = (scale - webView.mMinZoomScale <= WebView.MINIMUM_SCALE_INCREMENT)
                        || ((webView.mActualScale <= 0.8 * webView.mTextWrapScale));
                webView.setNewZoomScale(scale, reflowNow, true);
                webView.invalidate();
                // report the final scale change once the gesture ends
                webView.mCallbackProxy.onScaleChanged(webView.mBeforeGestureScale,
                        webView.mActualScale);
            }
            // restore the password masking turned off in onScaleBegin
            if (webView.inEditingMode() &&
                    webView.didUpdateTextViewBounds(false) &&
                    webView.nativeFocusCandidateIsPassword()) {
                webView.mWebTextView.setInPassword(true);
            }

            // The remaining finger starts a fresh touch at the gesture focus in mode 9, with
            // mConfirmMove set.
            webView.mTouchMode = 9;
            webView.mConfirmMove = true;
            webView.startTouch(detector.getFocusX(), detector.getFocusY(), webView.mLastTouchTime);
            webView.mViewManager.endZoom();
        }

        final WebView webView;
    }
