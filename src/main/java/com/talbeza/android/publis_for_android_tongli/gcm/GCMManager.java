/*
 * Coordinates GCM registration for one user. attachNetwork stores the account manager and
 * subscribes an observer to the network connection, and each qualifying notification then calls
 * registerIfNeeded. If no token has been acquired yet, it asks GCM for one and clears the API
 * registered flag. If a token exists, it is sent to the API server only while that flag is unset.
 */
package com.talbeza.android.publis_for_android_tongli.gcm;

import android.content.Context;
import android.util.Log;

import com.talbeza.android.publis_for_android_tongli.common.MGAccountManager;
import com.talbeza.android.publis_for_android_tongli.common.MGDatabaseManager;
import com.talbeza.android.publis_for_android_tongli.common.NetworkConnection;
import com.google.android.gcm.GCMRegistrar;

import java.util.Observer;

/**
 * ネットワーク接続・認証の通知を受けて、GCM の RegistrationID の取得と API サーバーへの登録を行うクラス
 */
public class GCMManager {

	final Context context;
	
	final MGDatabaseManager databaseManager;
	
	final private Observer networkObserver = new GCMManager$1(this);
	
	private NetworkConnection networkConnection;
	/**
	 * Null until attachNetwork is called. Because the observer is subscribed there,
	 * notification-driven registration runs only after this field is set.
	 */
	MGAccountManager accountManager;//再認証用
	
	final String userId;
	
	public GCMManager(Context context, MGDatabaseManager databaseManager, String userId){
		this.context = context;
		this.databaseManager = databaseManager;
		this.userId = userId;
	}
	
	/**
	 * RegistrationID が未取得なら GCM サーバーに登録を依頼し、
	 * 取得済みで API サーバーに未登録なら登録を依頼する
	 */
	void registerIfNeeded() {
		GCMRegistrar.a(context);
		GCMRegistrar.b(context);
		String registrationId = GCMRegistrar.e(context);
		if (registrationId.equals("")) {
			Log.i("PUBLIS", "Registration ID is not acquired yet.");
			GCMRegistrar.a(context, "YOUR_GCM_SENDER_ID");
			
			// Clearing the flag means that once a token exists, the next check sends it to the API
			// server.
			databaseManager.setPreference("APPDATA_KEY_ALREADY_GCM_ID_REGISTERED", (String) null);//登録済フラグのリセット
		}else{
			String registered = databaseManager.getPreference("APPDATA_KEY_ALREADY_GCM_ID_REGISTERED");
			// Only null counts as unregistered; the registration task stores "true" here after an
			// HTTP 200.
			if(registered == null){
				ConnectRegisteringIdObtainedFromGCM.registerGcmId(accountManager, databaseManager, userId, registrationId);
			}
		}
	}
	
	/**
	 * Must be called before network notifications can trigger registration, since it supplies both
	 * the observer's source and the account manager used for re-authentication.
	 */
	public final void attachNetwork(MGAccountManager accountManager, NetworkConnection networkConnection){
		this.networkConnection = networkConnection;
		this.accountManager = accountManager;
		
		this.networkConnection.addObserver(this.networkObserver);
	}
	
}
