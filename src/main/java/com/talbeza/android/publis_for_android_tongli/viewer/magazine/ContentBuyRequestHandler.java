/*
 * Adapts the purchase dialog's callbacks to the magazine view. Closing finishes the viewer
 * activity. Cancel and request are passed to static helpers on MgvGLSurfaceView, and a request
 * passes its extension type and extras through unchanged.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.magazine;

import android.os.Bundle;

import com.talbeza.android.publis_for_android_tongli.viewer.common.ContentBuyDlg;

class ContentBuyRequestHandler implements ContentBuyDlg.RequestInterface {
    final MgvGLSurfaceView view;

    ContentBuyRequestHandler(MgvGLSurfaceView owner) {
        view = owner;
    }

    @Override
    public final void onClose() {
        // Magazineビューアを終了する
        view.viewerActivity.finish();
    }

    @Override
    public final void onCancel() {
        MgvGLSurfaceView.access$400(view);
    }

    @Override
    public final void onRequest(String extensionType, Bundle extra) {
        MgvGLSurfaceView.access$1300(view, extensionType, extra);
    }
}
