/*
 * Handles GCM callbacks: a(Intent) turns an incoming push into a status bar notification,
 * a(String) passes a newly issued token to the API server registration, and b(String) logs errors.
 * A push is shown only when the push preference is non-zero and the extras carry both a message
 * and a collapse_key found in notificationIds. That key picks the notification ID, so a new push
 * with the same key replaces the earlier one, while pushes with different keys appear side by
 * side.
 */
package com.talbeza.android.publis_for_android_tongli.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.RemoteViews;

import com.talbeza.android.publis_for_android_tongli.PBApplication;
import com.talbeza.android.publis_for_android_tongli.R;
import com.talbeza.android.publis_for_android_tongli.main.ToMainActivityAndOtherTranslatorActivity;
import com.talbeza.android.publis_for_android_tongli.preference.PublisPreferenceManager;
import com.google.android.gcm.GCMBaseIntentService;

import java.util.HashMap;

/**
 * プッシュ通知を受け取り、 Androidの通知の仕組みを使って表示する処理
 */
public class GCMIntentService extends GCMBaseIntentService {
	/* collapse_key, 通知ID */
	static final HashMap notificationIds = new HashMap();
	static {
		// Only these four collapse keys produce notifications; a(Intent) drops any other key. The
		// values are resource IDs that are later used as notification IDs.
		notificationIds.put("new_pub_notification", R.id.notification_new_pub);	//新着パブ通知
		notificationIds.put("other_no1_notification", R.id.notification_other1);
		notificationIds.put("other_no2_notification", R.id.notification_other2);
		notificationIds.put("other_no3_notification", R.id.notification_other3);
	}
	
	public GCMIntentService() {
		super("YOUR_GCM_SENDER_ID");
	}
	
	/* メッセージ受信時 */
	@Override
	protected final void a(Intent intent) {
		/* ノティフィケーション許可確認 */
		int notifyPushNotificate = (Integer)PublisPreferenceManager.getInstance().getPreferenceValue(R.string.preference_gcm_key);
		// A stored value of 0 turns push display off; the cast expects the preference to hold an
		// Integer.
		if(notifyPushNotificate == 0){
			return;
		}
		
		//メッセージ情報取り出し
		Bundle extra = intent.getExtras();
		// A missing message or a missing collapse_key drops the push without any notification.
		if(!extra.containsKey("message")){
			return;
		}
		String msg = extra.getString("message");
		if(!extra.containsKey("collapse_key")){
			return;
		}
		String collapseKey = extra.getString("collapse_key");
		if(!notificationIds.containsKey(collapseKey)){
			return;
		}
		
		//ステータスバーに表示
		NotificationManager manager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		// The message also serves as the ticker text, and the timestamp is the time the push was
		// received.
		Notification notification = new Notification(R.drawable.icon_g, msg, System.currentTimeMillis());
		
		//タップしたときに起動させるアクティビティを生成
		PendingIntent pendingIntent = PendingIntent.getActivity(
				this, 
				0, 
				ToMainActivityAndOtherTranslatorActivity.createIntent(this), 
				PendingIntent.FLAG_IMMUTABLE);
		
		//画面のレイアウト
		RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.gcm_notification);
		// The title is a fixed resource string; the push message becomes the body text.
		contentView.setTextViewText(R.id.notificationTitle, getResources().getString(R.string.gcm_notification_default_title));
		contentView.setTextViewText(R.id.notificationText, msg);
		notification.contentView = contentView;
		
		//通知したときに起動させるアクティビティを設定
		notification.contentIntent = pendingIntent;
		//通知を発行
		int iRequestCode = ((Integer)notificationIds.get(collapseKey)).intValue();
		manager.notify(iRequestCode, notification);
	}
	
	/* RegistrationID 取得時 */
	@Override
	protected final void a(String gcmToken){
		// Registers with the device ID string as the user ID, whereas GCMManager registers with
		// the user ID it was constructed with.
		ConnectRegisteringIdObtainedFromGCM.registerGcmId(
				((PBApplication)getApplication()).getAccountManager(),
				((PBApplication)getApplication()).getDatabaseManager(), 
				((PBApplication)getApplication()).getDeviceIdString(), 
				gcmToken
				);
	}
	
	/* エラー発生時 */
	@Override
	protected final void b(String errorMsg){
		// Errors are only logged here; no retry is started from this callback.
		Log.e("PUBLIS", "GCMIntentServiceonError errorId:" + errorMsg);
	}

}
