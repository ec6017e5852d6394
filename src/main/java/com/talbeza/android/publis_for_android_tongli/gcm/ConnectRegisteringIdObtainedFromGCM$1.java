/*
 * The background body of one GCM registration attempt. It sends the token to the API server and
 * records success in a preference. On HTTP 401 it queues re-authentication, and that listener
 * reads these fields back to start a fresh attempt.
 */
package com.talbeza.android.publis_for_android_tongli.gcm;

import com.talbeza.android.publis_for_android_tongli.common.MGAccountManager;
import com.talbeza.android.publis_for_android_tongli.common.MGConnectionManager$MGResponse;
import com.talbeza.android.publis_for_android_tongli.common.MGDatabaseManager;

final class ConnectRegisteringIdObtainedFromGCM$1 implements Runnable {
			
	final String userId;
	final String gcmToken;
	final MGDatabaseManager databaseManager;
	final MGAccountManager accountManager;
			
	ConnectRegisteringIdObtainedFromGCM$1(String mUserId, String mGcmToken, MGDatabaseManager mDatabaseManager, 
			MGAccountManager mAccountManager){
		this.userId = mUserId;
		this.gcmToken = mGcmToken;
		this.databaseManager = mDatabaseManager;
		this.accountManager = mAccountManager;
	}
	
	@Override
	public final void run(){
		MGConnectionManager$MGResponse response = ConnectRegisteringIdObtainedFromGCM.sendRegisterRequest(userId, gcmToken);
		switch(response.httpStatus){
		// Only a 200 sets the flag. GCMManager treats any non-null value of this preference as
		// already registered.
		case 200://OK
			/* 登録済フラグを立てる */
			databaseManager.setPreference("APPDATA_KEY_ALREADY_GCM_ID_REGISTERED", Boolean.TRUE.toString());
			break;
		case 401://再認証
			accountManager.enqueueAuth(accountManager.getStoredUserId(), accountManager.getStoredAccountName(), 
					new ConnectRegisteringIdObtainedFromGCM$1$1(this));
			break;
		// Any other status leaves the flag unset, so GCMManager retries on its next network or
		// auth notification.
		default://エラー
			break;
		}
	}
}
