/*
 * The network observer that GCMManager.attachNetwork subscribes. On a network-connected or
 * auth-result notification it runs registerIfNeeded, so a token missing on the GCM side or not yet
 * sent to the API server is tried again whenever connectivity or authentication changes.
 */
package com.talbeza.android.publis_for_android_tongli.gcm;

import com.talbeza.android.publis_for_android_tongli.common.MGConnectionManager;
import com.talbeza.android.publis_for_android_tongli.common.ObserverNotificationInfo;
import com.talbeza.android.publis_for_android_tongli.common.ObserverNotificationInfo$NetworkConnectionInfo$NotifyType;
import com.talbeza.android.publis_for_android_tongli.common.ObserverNotificationInfo$ObserverType;

import java.util.Observable;
import java.util.Observer;

class GCMManager$1 implements Observer {
		
	final GCMManager gcmManager;
	
	GCMManager$1(GCMManager mGcmManager){
		gcmManager = mGcmManager;
	}
	
	@Override
	public void update(Observable observable, Object data) {
		// The cast expects every notification from this Observable to be an
		// ObserverNotificationInfo.
		ObserverNotificationInfo notificationInfo = (ObserverNotificationInfo)data;
		// While caching is enabled, no registration check runs at all.
		if(MGConnectionManager.isCacheEnabled()){
			return;
		}
		/*
		 * ネットワーク接続または認証結果の通知を受けたら GCM の登録状況を確認する
		 */
		if (notificationInfo.type == ObserverNotificationInfo$ObserverType.NETWORK_CONNECTION_OBSERVER &&
				(notificationInfo.networkConnectionInfo.notifyType == ObserverNotificationInfo$NetworkConnectionInfo$NotifyType.NETWORK_CONNECTED || 
				 notificationInfo.networkConnectionInfo.notifyType == ObserverNotificationInfo$NetworkConnectionInfo$NotifyType.AUTH_RESULT)) {
			gcmManager.registerIfNeeded();
		}
	}
}
