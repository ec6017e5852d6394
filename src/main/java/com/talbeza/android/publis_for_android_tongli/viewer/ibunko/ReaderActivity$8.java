/*
 * Forwards every scale change of the page view to the reader activity's extendControlsHide, and
 * holds no state of its own.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.ibunko;

import com.talbeza.android.nfbookreader.PageView$ScaleListener;

class ReaderActivity$8 implements PageView$ScaleListener {
    final /* synthetic */ ReaderActivity activity;

    ReaderActivity$8(ReaderActivity readerActivity) {
        this.activity = readerActivity;
    }

    @Override
    public final void onScaleChanged() {
        this.activity.extendControlsHide();
    }
}
