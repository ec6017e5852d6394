/*
 * Reacts to the page view entering low-resolution mode by posting the toast runnable to that view,
 * so the toast runs later on the thread that owns the view.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.ibunko;

import com.talbeza.android.nfbookreader.PageView$LowResolutionModeListener;

class ReaderActivity$9 implements PageView$LowResolutionModeListener {
    final /* synthetic */ ReaderActivity activity;

    ReaderActivity$9(ReaderActivity readerActivity) {
        this.activity = readerActivity;
    }

    @Override
    public final void onLowResolutionMode() {
        this.activity.pageView.post(new ReaderActivity$9$1(this));
    }
}
