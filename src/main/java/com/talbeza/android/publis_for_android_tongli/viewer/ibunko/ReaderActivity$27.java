/*
 * Runnable that tries to follow a link target through the activity, dismisses the progress dialog
 * when the link is not handled, and clears the highlight in both cases.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.ibunko;

import com.talbeza.android.nfbookreader.LinkTarget;

class ReaderActivity$27 implements Runnable {
	final ReaderActivity activity;
	final LinkTarget target;

	ReaderActivity$27(ReaderActivity readeractivity, LinkTarget linktarget) {
		super();
		activity = readeractivity;
		target = linktarget;
	}

	@Override
	public void run() {
		if (!activity.handleLinkTarget(target))
			activity.progressDialogManager.dismiss();
		activity.clearHighlight();
	}
}
