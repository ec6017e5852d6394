/*
 * Runnable that calls showNext on both the activity's page animator and its info animator,
 * advancing the two together.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.ibunko;

class ReaderActivity$21 implements Runnable {
	final ReaderActivity activity;

	ReaderActivity$21(ReaderActivity readeractivity) {
		super();
		activity = readeractivity;
	}

	@Override
	public void run() {
		activity.pageAnimator.showNext();
		activity.infoAnimator.showNext();
	}
}
