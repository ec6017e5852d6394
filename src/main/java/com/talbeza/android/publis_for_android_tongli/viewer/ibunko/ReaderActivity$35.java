/*
 * Callbacks from the content-buy dialog: a request restarts the viewer with the given id and
 * bundle, close finishes the activity, and cancel does nothing.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.ibunko;

import android.os.Bundle;

import com.talbeza.android.publis_for_android_tongli.viewer.common.ContentBuyDlg;

class ReaderActivity$35 implements ContentBuyDlg.RequestInterface {
	final ReaderActivity activity;

	ReaderActivity$35(ReaderActivity readeractivity) {
		super();
		activity = readeractivity;
	}

	@Override
	public final void onCancel() {
	}

	@Override
	public final void onRequest(String s, Bundle bundle) {
		activity.restartViewer(s, bundle);
	}

	@Override
	public final void onClose() {
		activity.finish();
	}
}
