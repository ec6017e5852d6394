/*
 * Handles cancellation of the content-purchase dialog by resetting rendering on the GL handler and
 * setting the view's endFunction field to null.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.magazine;

import android.content.DialogInterface;

class ContentBuyCancelListener implements DialogInterface.OnCancelListener {
    final MgvGLSurfaceView$GLHandler handler;

    ContentBuyCancelListener(MgvGLSurfaceView$GLHandler owner) {
        handler = owner;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        handler.view.glHandler.resetRendering();
        handler.view.endFunction = null;
    }
}
