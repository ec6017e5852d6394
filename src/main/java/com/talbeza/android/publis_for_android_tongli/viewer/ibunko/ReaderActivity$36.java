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
	public final void onClose() {
		// endFunction must be non-null on entry to both paths and is cleared after dismissal.
		activity.endFunction.dismiss();
		activity.endFunction = null;
		activity.finish();
	}

	@Override
	public final void onRequest(String s, Bundle bundle) {
		activity.endFunction.dismiss();
		activity.endFunction = null;
		ReaderActivity.access$3800(activity, s, bundle);
	}

	/**
	 * No action is reported as supported or enabled.
	 */
	@Override
	public final boolean isSupported(String s) {
		return false;
	}

	@Override
	public final void onShown() {
	}

	@Override
	public final boolean isEnabled(String s) {
		return false;
	}

	@Override
	public final void onHidden() {
	}
}
