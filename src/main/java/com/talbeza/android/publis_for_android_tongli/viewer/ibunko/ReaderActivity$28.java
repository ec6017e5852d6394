/*
 * Cancellable worker that looks up the link target at the tap coordinates off the UI thread, posts
 * the handling of that result to the UI handler, and then clears the link highlight. It keeps the
 * event and book info for the posted step, which reads them from this thread object.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.ibunko;

import android.view.MotionEvent;

import com.talbeza.android.ibunko.BookInfo;
import com.talbeza.android.nfbookreader.CancellableThread;
import com.talbeza.android.nfbookreader.LinkTarget;

class ReaderActivity$28 extends CancellableThread {
	final ReaderActivity activity;
	final MotionEvent event;
	final BookInfo info;

	ReaderActivity$28(ReaderActivity readeractivity, MotionEvent motionevent, BookInfo bookinfo) {
		super();
		activity = readeractivity;
		event = motionevent;
		info = bookinfo;
	}

	@Override
	public void run() {
		LinkTarget linktarget = activity.pageView.getLinkTargetAt(event.getX(), event.getY());
		activity.uiHandler.post(new ReaderActivity$28$1(this, linktarget));
		activity.clearLinkHighlight();
	}
}
