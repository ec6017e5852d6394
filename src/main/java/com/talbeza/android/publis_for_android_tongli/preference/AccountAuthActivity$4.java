/*
 * First check posted from onCreate: it refreshes sync state, then posts a null notification to the
 * observer, so a readiness poll is scheduled even if no manager ever reports.
 */
package com.talbeza.android.publis_for_android_tongli.preference;

import java.util.Observer;

class AccountAuthActivity$4 implements Runnable {
	AccountAuthActivity$4(final AccountAuthActivity activity,
			final Observer observer) {
		this.activity = activity;
		this.observer = observer;
	}

	final AccountAuthActivity activity;
	final Observer observer;

	public void run() {
		activity.syncManager.refreshState();

		// publish update
		activity.handler.post(new AccountAuthActivity$4$1(this));
	}
}
