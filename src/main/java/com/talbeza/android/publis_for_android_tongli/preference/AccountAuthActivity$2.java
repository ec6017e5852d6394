/*
 * Loading-wait observer registered with the sync, purchase and download-service managers.
 * Notifications never show content directly; the relevant ones schedule refreshTask, which checks
 * readiness and, when the data is ready, posts showContentTask.
 */
package com.talbeza.android.publis_for_android_tongli.preference;

import com.talbeza.android.publis_for_android_tongli.common.ObserverNotificationInfo;
import com.talbeza.android.publis_for_android_tongli.common.ObserverNotificationInfo$DownloadingInfo$NotifyType;
import com.talbeza.android.publis_for_android_tongli.common.ObserverNotificationInfo$ObserverType;
import com.talbeza.android.publis_for_android_tongli.sync.SyncNotifyData;

import java.util.Observable;
import java.util.Observer;

class AccountAuthActivity$2 implements Observer {
	// shows the content once loading has finished
	final Runnable showContentTask = new AccountAuthActivity$2$1(this);

	private final Runnable refreshTask = new AccountAuthActivity$2$2(this);

	/**
	 * Removing before posting debounces the check: five notifications within a second leave a
	 * single pending refresh, run one second after the last of them.
	 */
	final void scheduleRefresh() {
		activity.handler.removeCallbacks(refreshTask);
		activity.handler.postDelayed(refreshTask, 1000L);
	}

	AccountAuthActivity$2(final AccountAuthActivity activity) {
		this.activity = activity;
	}

	final AccountAuthActivity activity;

	public void update(Observable o, Object arg) {
		if (arg instanceof SyncNotifyData) {
			scheduleRefresh();
		} else if (arg instanceof ObserverNotificationInfo) {
			// Contents-list news counts only once the list is complete, and download news only
			// once a download has finished; every other type, and any other argument including
			// null, schedules a refresh.
			if (((ObserverNotificationInfo) arg).type == ObserverNotificationInfo$ObserverType.CONTENTS_LIST_RECEIVED_OBSERVER) {
				if (((ObserverNotificationInfo) arg).contentsListInfo.completed) {
					scheduleRefresh();
				}
			} else if (((ObserverNotificationInfo) arg).type == ObserverNotificationInfo$ObserverType.DOWNLOADING_OBSERVER) {
				if (((ObserverNotificationInfo) arg).downloadingInfo.notifyType == ObserverNotificationInfo$DownloadingInfo$NotifyType.DOWNLOADINGINFO_DOWNLOADED) {
					scheduleRefresh();
				}
			} else {
				scheduleRefresh();
			}
		} else {
			scheduleRefresh();
		}
	}
}
