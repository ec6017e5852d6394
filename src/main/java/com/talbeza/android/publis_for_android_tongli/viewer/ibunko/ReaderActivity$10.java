/*
 * Extends the gesture detector so that touches drive link highlighting on the reader before normal
 * gesture detection runs.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.ibunko;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

class ReaderActivity$10 extends GestureDetector {
    final ReaderActivity activity;

    ReaderActivity$10(ReaderActivity readerActivity, Context context, GestureDetector.OnGestureListener onGestureListener) {
        super(context, onGestureListener);
        this.activity = readerActivity;
    }

    @Override // android.view.GestureDetector
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // The codes are MotionEvent's ACTION_DOWN (0), ACTION_UP (1) and ACTION_CANCEL (3). Other
        // actions, such as moves, only reach the base detector.
        switch (motionEvent.getAction()) {
            case 0:
                this.activity.highlightLinkAt(motionEvent.getX(), motionEvent.getY());
                break;
            case 1:
                this.activity.clearLinkHighlight();
                break;
            case 3:
                this.activity.clearHighlight();
                break;
        }
        // Every event is still passed to the base detector, so gestures keep working after
        // highlighting.
        return super.onTouchEvent(motionEvent);
    }
}
