/*
 * Callbacks from the end-of-book function. Closing, or moving to the next content, first dismisses
 * its dialogs and clears the activity's reference to it, then finishes the activity or restarts
 * the viewer with the next content. URL and purchase-URL requests return false, and the
 * start-purchase and dismiss callbacks do nothing.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.ibunko;

import android.os.Bundle;

import com.talbeza.android.publis_for_android_tongli.viewer.common.EndFunction$RequestInterface;

class ReaderActivity$36 implements EndFunction$RequestInterface {
	final ReaderActivity activity;

	ReaderActivity$36(ReaderActivity readeractivity) {
		super();
		activity = readeractivity;
	}

	@Override
	public final void onCloseRequest() {
		activity.endFunction.dismissDialogs();
		activity.endFunction = null;
		activity.finish();
	}

	@Override
	public final void handleNextContent(String s, Bundle bundle) {
		// endFunction must still be set when this runs, since it is dereferenced before being
		// cleared.
		activity.endFunction.dismissDialogs();
		activity.endFunction = null;
		activity.restartViewer(s, bundle);
	}

	@Override
	public final boolean handleUrl(String s) {
		return false;
	}

	@Override
	public final void onStartPurchase() {
	}

	@Override
	public final boolean handlePurchaseUrl(String s) {
		return false;
	}

	@Override
	public final void onDismiss() {
	}
}
