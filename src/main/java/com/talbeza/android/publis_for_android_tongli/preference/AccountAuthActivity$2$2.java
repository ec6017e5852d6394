/*
 * Readiness poll run on the handler: it refreshes sync state and, once data is ready, detaches the
 * observer from all three managers and posts the show-content task; otherwise it polls again a
 * second later.
 */
package com.talbeza.android.publis_for_android_tongli.preference;

class AccountAuthActivity$2$2 implements Runnable {
	AccountAuthActivity$2$2(final AccountAuthActivity$2 observer) {
		this.observer = observer;
	}

	final AccountAuthActivity$2 observer;

	public void run() {
		observer.activity.syncManager.refreshState();

		if (observer.activity.isDataReady()) {
			observer.activity.syncManager.removeObserver(observer);
			observer.activity.purchaseContentsManager.deleteObserver(observer);
			observer.activity.downloadServiceManager.deleteObserver(observer);
			observer.activity.handler.removeCallbacks(observer.showContentTask);
			observer.activity.handler.post(observer.showContentTask);
		} else {
			observer.scheduleRefresh();
		}
	}
}
