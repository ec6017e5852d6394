/*
 * Closes the reader when the viewer's content check reports it has finished, first broadcasting
 * the close action only to receivers in this app's own package and then finishing the reader
 * activity.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.ibunko;

import android.content.Intent;

import com.talbeza.android.publis_for_android_tongli.viewer.common.ContentCheckUtil;

class ReaderActivity$6 implements ContentCheckUtil.ContentCheckUtilForViewer.ContentCheckUtilListener {
    final /* synthetic */ ReaderActivity activity;

    ReaderActivity$6(ReaderActivity readerActivity) {
        this.activity = readerActivity;
    }

    @Override
    public final void onFinished() {
        Intent intent = new Intent(ReaderActivity.ACTION_CLOSE_ACTIVITY);
        intent.setPackage(this.activity.getPackageName());
        this.activity.sendBroadcast(intent);
        this.activity.finish();
    }
}
