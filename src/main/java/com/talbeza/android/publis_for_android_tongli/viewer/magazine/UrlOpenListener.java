/*
 * Answers the twin-button confirmation for opening a link. OK sends ACTION_VIEW with
 * handler.urlToOpen parsed as a URI, so the system picks the app; No or cancel resets rendering.
 * access$500 runs afterwards in both cases.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.magazine;

import android.content.Intent;
import android.net.Uri;

import com.talbeza.android.publis_for_android_tongli.common.MGDialogManager;

class UrlOpenListener implements MGDialogManager.TwinBtnAlertDlgListenerWithCancel {
    final MgvGLSurfaceView$GLHandler handler;

    UrlOpenListener(MgvGLSurfaceView$GLHandler owner) {
        handler = owner;
    }

    @Override
    public final void onCancel() {
        // Cancel counts as No.
        onResult(false);
    }

    @Override
    public final void onResult(boolean isOK) {
        if (isOK) {
            Intent aIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(handler.urlToOpen));
            handler.view.viewerActivity.startActivity(aIntent);
        } else {
            handler.view.glHandler.resetRendering();
        }
        MgvGLSurfaceView$GLHandler.access$500(handler);
    }
}
