/*
 * Handles message 1 by refreshing the control view's progress, but only while its controls are
 * shown or kept visible; other messages are ignored.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.magazine;

import android.os.Handler;
import android.os.Message;

class ProgressHandler extends Handler {
    MGVideoControlView controlView;

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case 1:
            if (controlView.isControlsShown()) {
                controlView.updateProgress();
            }
            break;
        default:
            break;
        }
    }
}
