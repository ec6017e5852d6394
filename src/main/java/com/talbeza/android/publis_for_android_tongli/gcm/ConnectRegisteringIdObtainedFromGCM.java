/*
 * Builds and sends the request that registers a GCM token with the API server, and runs it on a
 * low-priority background thread, so callers such as GCMIntentService and GCMManager do not block
 * on the network. registerGcmId is the entry point, and sendRegisterRequest is called from that
 * thread by the task it starts.
 */
package com.talbeza.android.publis_for_android_tongli.gcm;

import com.talbeza.android.publis_for_android_tongli.common.MGAccountManager;
import com.talbeza.android.publis_for_android_tongli.common.MGConnectionManager;
import com.talbeza.android.publis_for_android_tongli.common.MGConnectionManager$MGResponse;
import com.talbeza.android.publis_for_android_tongli.common.MGDatabaseManager;
import com.talbeza.android.publis_for_android_tongli.common.SLIM;
import com.talbeza.android.publis_for_android_tongli.util.GeneralWebApiParamCreater;

public class ConnectRegisteringIdObtainedFromGCM {

	/**
	 * Resolved once at class load. Each request appends the user ID and /register_gcm; for
	 * example, user ID abc gives this base path followed by abc/register_gcm.
	 */
	static final String apiBasePath = (SLIM.getStoreUrl("api4app/v1/users/"));

	/**
	 * RegistrationID の登録を API サーバーへ送信する
	 * @param userId ユーザーID (空の場合は送信しない)
	 * @param gcmToken GCM サーバーから取得した RegistrationID
	 */
	static MGConnectionManager$MGResponse sendRegisterRequest(String userId, String gcmToken){
		MGConnectionManager$MGResponse response = null;
		// An empty user ID makes no network call and returns a locally built response whose result
		// code is 100.
		if(userId.length() == 0){
			response = new MGConnectionManager$MGResponse();
			response.resultCode = "100";
		}else{
			StringBuilder builder = new StringBuilder(apiBasePath);
			builder.append(userId).append("/register_gcm");
			String param = GeneralWebApiParamCreater.buildUrlParams(12, "MV55", "1.2.0", null, null, null);
			param += ( "&GCM_TOKEN=" + gcmToken );
			// connectWithRetry is given 3 retries spaced 2 * 1000 = 2000 ms apart.
			int retryTimes = 3;	//3回までリトライ
			long retryInterval = 2 * 1000;	// 2秒間隔でリトライ
			response = MGConnectionManager.connectWithRetry(builder.toString(), param, true, retryTimes, retryInterval );
		}
		return response;
	}

	/**
	 * GCM サーバーから取得した RegistrationID の登録 をAPIサーバーに依頼する
	 * @param mgAccountManager 再認証に使うアカウント管理
	 * @param databaseManager 登録済フラグの保存先
	 * @param userId ユーザーID
	 * @param gcmToken GCM サーバーから取得した RegistrationID
	 */
	public static void registerGcmId(MGAccountManager mgAccountManager, 
			MGDatabaseManager databaseManager, final String userId, final String gcmToken){
		Thread registerHandler = new Thread(new ConnectRegisteringIdObtainedFromGCM$1(userId, gcmToken, databaseManager, mgAccountManager));
		// Minimum priority keeps the registration thread from competing with UI work.
		registerHandler.setPriority(Thread.MIN_PRIORITY);
		registerHandler.start();
	}

}
