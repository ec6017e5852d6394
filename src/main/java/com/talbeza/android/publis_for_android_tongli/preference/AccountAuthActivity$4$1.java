/*
 * Sends the observer a null notification, which lands in its catch-all branch and schedules a
 * readiness poll.
 */
package com.talbeza.android.publis_for_android_tongli.preference;

class AccountAuthActivity$4$1 implements Runnable {
	AccountAuthActivity$4$1(final AccountAuthActivity$4 task) {
		this.task = task;
	}

	final AccountAuthActivity$4 task;

	public void run() {
		task.observer.update(null, null);
	}
}
