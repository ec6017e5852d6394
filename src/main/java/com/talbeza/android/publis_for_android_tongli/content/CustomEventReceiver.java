/*
 * A broadcast receiver bound to one activity. register builds an IntentFilter from the static
 * actions array and registers it with that activity, and unregister undoes it, so the two calls
 * are meant to be paired on the same activity. onReceive checks the incoming action against the
 * same array, then asks the activity for its inquiry result if it implements CustomEventInterface.
 * With the array empty, as declared here, neither call touches the activity and no broadcast gets
 * past the action check.
 */
package com.talbeza.android.publis_for_android_tongli.content;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.talbeza.android.publis_for_android_tongli.common.MGAccountManager;
import com.talbeza.android.publis_for_android_tongli.common.MGDatabaseManager;

/**
 * 登録したアクションのブロードキャストを受信し、
 * Activity が CustomEventInterface を実装していれば問い合わせ結果を取得するクラス
 */
public class CustomEventReceiver extends BroadcastReceiver {

	/**
	 * The activity is both the context used for registration and the source of the inquiry result.
	 */
	private final Activity activity;
	private final MGDatabaseManager databaseManager;
	private final MGAccountManager accountManager;
	
	public CustomEventReceiver(Activity activity, MGDatabaseManager databaseManager, MGAccountManager accountManager) {
		this.activity = activity;
		this.databaseManager = databaseManager; 
		this.accountManager= accountManager; 
	}

	/**
	 * 受信するブロードキャストのアクション定義
	 */
	public static final String[] actions = new String[] {
		};

	/**
	 * ブロードキャストのアクション定義文字列について、受信設定を登録する <br>
	 */
	public final void register() {
		// Registration is skipped for an empty array. unregister repeats the same check because
		// Android throws when unregistering a receiver that was never registered.
		if(actions.length > 0){
			IntentFilter filter = new IntentFilter();
			for(String action : actions){
				filter.addAction(action);
			}
			activity.registerReceiver(this, filter);
		}
	}

	/**
	 * ブロードキャストのアクション定義文字列について、受信解除をする <br>
	 */
	public final void unregister() {
		if(actions.length > 0){
			activity.unregisterReceiver(this);
		}
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		/* 登録したアクション以外のブロードキャストは処理しない */
		boolean isMatchedAction = false;
		String action = intent.getAction();
		for(String registeredAction : actions){
			// Calling equals on the registered action means a null action from the intent matches
			// nothing instead of throwing.
			if(registeredAction.equals(action)){
				isMatchedAction = true;
				break;
			}
		}
		if(!isMatchedAction){
			return;
		}
		
		/* 問い合わせ結果を判定する (判定結果は使われない) */
		if (activity instanceof CustomEventReceiver$CustomEventInterface) {
			CustomEventReceiver$InquiryResult.isResultOk(((CustomEventReceiver$CustomEventInterface)activity).getInquiryResult());
		}
	}

}
