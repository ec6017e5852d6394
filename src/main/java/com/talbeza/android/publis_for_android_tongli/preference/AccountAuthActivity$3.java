/*
 * Cancel listener for the loading dialog: it unregisters the waiting observer from the sync,
 * purchase and download-service managers, then finishes the activity, so backing out of the wait
 * stops further notifications to it.
 */
package com.talbeza.android.publis_for_android_tongli.preference;

import android.content.DialogInterface;

import java.util.Observer;

class AccountAuthActivity$3 implements DialogInterface.OnCancelListener {
	AccountAuthActivity$3(final AccountAuthActivity activity,
			final Observer observer) {
		this.activity = activity;
		this.observer = observer;
	}

	final AccountAuthActivity activity;
	final Observer observer;

	public void onCancel(DialogInterface dialog) {
		activity.syncManager.removeObserver(observer);
		activity.purchaseContentsManager.deleteObserver(observer);
		activity.downloadServiceManager.deleteObserver(observer);
		activity.finish();
	}
}
