/*
 * Ends the loading sequence. HideLoadingRunnable posts it to the GL handler with a 400 ms delay;
 * it then stops the black overlay's animation, hides the overlay and dismisses the progress
 * dialog.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.magazine;

import android.view.View;

class ClearAnimationRunnable implements Runnable {
    final HideLoadingRunnable owner;

    ClearAnimationRunnable(HideLoadingRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.owner.owner.owner.handler.view.viewerActivity.blackOverlay.clearAnimation();
        owner.owner.owner.owner.handler.view.viewerActivity.blackOverlay.setVisibility(View.GONE);
        owner.owner.owner.owner.dialogManager.dismissProgress();
    }
}
