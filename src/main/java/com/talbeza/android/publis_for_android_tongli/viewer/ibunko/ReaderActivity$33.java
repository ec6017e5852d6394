/*
 * Observer for preference notifications: only PublisPreferenceManager sources count, and the
 * notified value is parsed as an integer preference key. Non-rendering preferences are applied
 * directly through onPreferenceChanged(2, false), while rendering ones are deferred to the UI
 * handler as message 10.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.ibunko;

import com.talbeza.android.publis_for_android_tongli.preference.PublisPreferenceManager;

import java.util.Observable;
import java.util.Observer;

class ReaderActivity$33
	implements Observer {
	final ReaderActivity activity;
	
	ReaderActivity$33(ReaderActivity readeractivity){
		super();
		activity = readeractivity;
	}
	
	@Override
	public void update(Observable observable, Object obj){	// Notificationを受け取ったときに呼ばれる
		if(!(observable instanceof PublisPreferenceManager))
			return;
		// obj must be non-null and its string form numeric, or this line throws.
		int j = Integer.parseInt(obj.toString());
		if(!ReaderActivity.isRenderingPreference(j)){
			activity.onPreferenceChanged(2, false);
		}
		else{
			activity.uiHandler.sendEmptyMessage(10);
		}
	}
}
