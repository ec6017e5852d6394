/*
 * Final step of the loading wait: it dismisses the progress dialog, then builds the content view
 * unless the activity is already finishing.
 */
package com.talbeza.android.publis_for_android_tongli.preference;

class AccountAuthActivity$2$1 implements Runnable {
	AccountAuthActivity$2$1(final AccountAuthActivity$2 observer) {
		this.observer = observer;
	}

	final AccountAuthActivity$2 observer;

	public void run() {
		observer.activity.dismissProgressDialog();
		if (!observer.activity.isFinishing()) {
			observer.activity.initContentView();
		}
	}
}
