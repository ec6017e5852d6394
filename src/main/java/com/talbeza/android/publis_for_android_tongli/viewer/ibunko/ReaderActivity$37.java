/*
 * Listener notified when end-function preparation finishes; it posts the follow-up to the
 * activity's UI handler, where the preparing and requested flags are checked.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.ibunko;

import com.talbeza.android.publis_for_android_tongli.viewer.common.EndFunctionUtils;

class ReaderActivity$37 implements EndFunctionUtils.OnPrepareFinishedListener {
	final ReaderActivity activity;

	ReaderActivity$37(ReaderActivity readeractivity) {
		super();
		activity = readeractivity;
	}

	@Override
	public final void onFinished() {
		activity.uiHandler.post(new ReaderActivity$37$1(this));
	}
}
