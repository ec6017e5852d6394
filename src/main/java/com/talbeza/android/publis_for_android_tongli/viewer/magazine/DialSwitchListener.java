/*
 * Answers the twin-button confirmation for a dial action. OK opens the dialer with
 * handler.pendingAlertText parsed as a URI; No or cancel resets rendering. Either way, the
 * handler's access$700 helper runs afterwards.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.magazine;

import android.content.Intent;
import android.net.Uri;

import com.talbeza.android.publis_for_android_tongli.common.MGDialogManager;

class DialSwitchListener implements MGDialogManager.TwinBtnAlertDlgListenerWithCancel {

    final MgvGLSurfaceView$GLHandler handler;

    DialSwitchListener(MgvGLSurfaceView$GLHandler owner) {
        handler = owner;
    }

    @Override
    public final void onCancel() {
        // Cancelling is handled exactly like choosing No.
        onResult(false);
    }

    @Override
    public final void onResult(boolean isOK) {
        if (isOK) {
            Intent aIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(handler.pendingAlertText));
            handler.view.viewerActivity.startActivity(aIntent);
        } else {
            handler.view.glHandler.resetRendering();
        }
        MgvGLSurfaceView$GLHandler.access$700(handler);
    }
}
