/*
 * Click handler that ends the video activity through the control view, stopping playback and
 * releasing its files.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.magazine;

import android.view.View;

class FinishClickListener implements View.OnClickListener {
    MGVideoControlView controlView;

    @Override
    public void onClick(View button) {
        controlView.activity.finishWithFailure();
    }
}
