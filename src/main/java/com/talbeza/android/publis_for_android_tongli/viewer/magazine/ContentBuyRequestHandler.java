package com.talbeza.android.publis_for_android_tongli.viewer.magazine;

import android.os.Bundle;

import com.talbeza.android.publis_for_android_tongli.viewer.common.ContentBuyDlg;

/**
 * Passes purchase dialog requests to the owning view: finish closes the whole viewer activity,
 * resume returns to reading, and extensions go to the view.
 */
class ContentBuyRequestHandler implements ContentBuyDlg.RequestInterface {
    final MgvGLSurfaceView view;

    ContentBuyRequestHandler(MgvGLSurfaceView owner) {
        view = owner;
    }

    @Override
    public final void onFinishRequested() {
        // Magazineビューアを終了する
        view.viewerActivity.finish();
    }

    @Override
    public final void onResumeRequested() {
        view.resumeFromDialog();
    }

    @Override
    public final void onExtensionRequested(String extensionType, Bundle extra) {
        view.handleExtension(extensionType, extra);
    }
}
