/*
 * The activity registers this network observer in onStart and removes it in onStop. While the
 * activity is started, every notification schedules an ad refresh. A finished content update also
 * restarts the RSS feed load, but only when no load is already running.
 */
package com.talbeza.android.publis_for_android_tongli.top;

import android.util.Log;

import com.talbeza.android.publis_for_android_tongli.PBApplication;
import com.talbeza.android.publis_for_android_tongli.common.ObserverNotificationInfo;
import com.talbeza.android.publis_for_android_tongli.common.ObserverNotificationInfo$NetworkConnectionInfo$NotifyType;
import com.talbeza.android.publis_for_android_tongli.common.ObserverNotificationInfo$ObserverType;
import com.talbeza.android.publis_for_android_tongli.news.RSSTextView;

import java.util.Observable;
import java.util.Observer;

class TopActivity$2 implements Observer {
	final TopActivity activity;
	
	TopActivity$2(TopActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void update(Observable observable, Object data)
	{
		// Notifications are ignored entirely while stopped is set, which holds before onStart and
		// after onStop.
		if (!activity.stopped)
		{
			activity.refreshAds();
			// Assumes data is always an ObserverNotificationInfo; any other payload throws
			// ClassCastException here.
			ObserverNotificationInfo info = (ObserverNotificationInfo)data;
			if ((info.type == ObserverNotificationInfo$ObserverType.NETWORK_CONNECTION_OBSERVER)
			&& (info.networkConnectionInfo.notifyType == ObserverNotificationInfo$NetworkConnectionInfo$NotifyType.UPDATE_CONTENTS_RESULT))
			{
				// A new load starts only when the static feed-loading flag reports none in
				// progress, so one update never starts a second load.
				boolean loading = RSSTextView.isFeedLoading();
				if (!loading)
				{
					Log.v("PUBLIS", "TopActivity::call startRSSRead()");
					String did = ((PBApplication) activity.getApplication()).getDeviceIdString();
					activity.rssTextView.showLoading(did);
				}
			}
		}
	}
}
