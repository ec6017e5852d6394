/*
 * Seek bar listener for page navigation: while the user drags, it maps progress to a page number
 * and shows a popup; at touch start it cancels the pending hide of the controls, and at release it
 * re-arms that hide and may jump to the page.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.ibunko;

import android.widget.SeekBar;

class ReaderActivity$22 implements SeekBar.OnSeekBarChangeListener {
	final ReaderActivity activity;

	ReaderActivity$22(ReaderActivity readeractivity) {
		super();
		activity = readeractivity;
	}

	@Override
	public void onProgressChanged(SeekBar seekbar, int i, boolean flag) {
		// Callbacks that arrive while the activity is finishing are ignored.
		if (activity.isFinishing())
			return;
		// Only user-driven changes show the popup; programmatic progress updates arrive with flag
		// false.
		if (flag) {
			i = activity.getPageNoFromProgress(i);
			activity.showPageNoPopup(i);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekbar) {
		if (activity.isFinishing())
			return;
		else {
			activity.mainHandler.removeCallbacks(activity.hideControlsRunnable);
			return;
		}
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekbar) {
		if (activity.isFinishing())
			return;
		// Posting the hide runnable again restarts the 5 second countdown that was cancelled at
		// touch start.
		activity.mainHandler.postDelayed(activity.hideControlsRunnable, 5000L);
		// The jump happens only when the page seek progress view is not VISIBLE (0).
		if (activity.pageSeekProgress.getVisibility() != 0) {
			int i = seekbar.getProgress();
			i = activity.getPageNoFromProgress(i);
			activity.pageView.jumpToPage(i);
		}
	}
}
