/*
 * Starts the reload sequence. It shows the loading progress dialog, makes the black overlay
 * visible, fades it in, and attaches a FadeInListener so teardown begins when the fade ends.
 * dialogManager is kept here so the final step can dismiss this same dialog.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.magazine;

import android.view.View;
import android.view.animation.AlphaAnimation;

import com.talbeza.android.publis_for_android_tongli.R;
import com.talbeza.android.publis_for_android_tongli.common.MGDialogManager;

/*package*/class ShowLoadingRunnable implements Runnable {
    final MgvGLSurfaceView$GLHandler handler;
    final MGDialogManager dialogManager;

    ShowLoadingRunnable(MgvGLSurfaceView$GLHandler owner, MGDialogManager dialogManager) {
        handler = owner;
        this.dialogManager = dialogManager;
    }

    @Override
    public void run() {
        // 全画面のローディング表示をフェードインする。
        dialogManager.showProgress(null, handler.view.viewerActivity.getString(R.string.message_loading), false);
        handler.view.viewerActivity.blackOverlay.setVisibility(View.VISIBLE);
        // Alpha goes from 0 to 1 over 250 ms, and the listener's end callback fires only after
        // that.
        AlphaAnimation am = new AlphaAnimation(0.0f, 1.0f);
        am.setDuration(250L);
        am.setAnimationListener(new FadeInListener(this));
        handler.view.viewerActivity.blackOverlay.startAnimation(am);
    }
}
