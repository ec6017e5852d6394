/*
 * Answers the twin-button confirmation for jumping to another title. OK closes this viewer and
 * starts ToMainActivityAndOtherTranslatorActivity with a com-access-view URI; No or cancel resets
 * rendering. access$1000 and access$1100 run afterwards either way.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.magazine;

import android.content.Intent;

import com.talbeza.android.publis_for_android_tongli.common.MGDialogManager;
import com.talbeza.android.publis_for_android_tongli.main.ToMainActivityAndOtherTranslatorActivity;

class ViewerSwitchListener implements MGDialogManager.TwinBtnAlertDlgListenerWithCancel {
    final MgvGLSurfaceView$GLHandler handler;

    ViewerSwitchListener(MgvGLSurfaceView$GLHandler owner){
        handler = owner;
    }

    @Override
    public final void onCancel() {
        onResult(false);
    }

    @Override
    public final void onResult(boolean isOK) {
        if (isOK) {
            handler.view.closeViewer();
            StringBuilder builder = new StringBuilder();
            builder.append("com-access-view:///");
            builder.append(handler.pendingTitle);
            if(handler.pendingSubtitle != null) {
                builder.append("?page=");
                builder.append(handler.pendingSubtitle);
            }
            Intent intent = ToMainActivityAndOtherTranslatorActivity.createIntentWithUri(handler.view.viewerActivity, builder.toString());
            handler.view.viewerActivity.startActivity(intent);
        } else {
            handler.view.glHandler.resetRendering();
        }
        MgvGLSurfaceView$GLHandler.access$1000(handler);
        MgvGLSurfaceView$GLHandler.access$1100(handler);
    }
}
