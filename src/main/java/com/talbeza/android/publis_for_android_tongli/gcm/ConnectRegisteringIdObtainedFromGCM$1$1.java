/*
 * An auth listener used after an HTTP 401 from the GCM registration call. When re-authentication
 * succeeds, it starts a new registration with the same user ID, token and managers held by the
 * task that created it.
 */
package com.talbeza.android.publis_for_android_tongli.gcm;

import com.talbeza.android.publis_for_android_tongli.common.MGAccountManager;

class ConnectRegisteringIdObtainedFromGCM$1$1 implements MGAccountManager.AccountManagerAuthListener {
			
	final ConnectRegisteringIdObtainedFromGCM$1 outerTask;
	
	ConnectRegisteringIdObtainedFromGCM$1$1(ConnectRegisteringIdObtainedFromGCM$1 task){
		outerTask = task;
	}
	
	@Override
	public final boolean onAuthError(int errorCode, String errorString) {
		return false;
	}
	@Override
	public final void onAuthFinished(boolean success, int httpStatus, String errorResultCode) {
		// A failed re-authentication leaves the registered flag unset, so GCMManager tries
		// registration again on its next check.
		if (success) {
			ConnectRegisteringIdObtainedFromGCM.registerGcmId(outerTask.accountManager, outerTask.databaseManager,
					outerTask.userId, outerTask.gcmToken);
		}
	}
}
