/*
 * Cancelling the enquete dialog sets the view's enquete field to null.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.magazine;

import android.content.DialogInterface;

class EnqueteCancelListener implements DialogInterface.OnCancelListener {
    final MgvGLSurfaceView$GLHandler handler;

    EnqueteCancelListener(MgvGLSurfaceView$GLHandler owner){
        handler = owner;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        handler.view.enquete = null;
    }
}
