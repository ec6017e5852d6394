package com.talbeza.android.publis_for_android_tongli.preference;

import android.content.Intent;

import java.lang.ref.WeakReference;
import java.util.LinkedList;

/**
 * {@link AccountAuthActivity}からアカウント操作にまつわるフローの詳細を隠蔽するための抽象クラスです。
 */
public abstract class AccountAuthSceneController{
	private WeakReference activityRef;
	/**
	 * Stack of scene handlers; the last element is the scene on screen.
	 */
	final LinkedList handlers = new LinkedList();
	
	/** 
	 * 現在表示中のシーンのハンドラを返します。
	 * 
	 * @return 現在表示中のシーンのハンドラ
	 */
	public final AccountAuthSceneHandler getCurrentHandler(){
		// Null when no scene has been started yet.
		AccountAuthSceneHandler result = null;
		
		if(handlers.size() > 0){
			result = (AccountAuthSceneHandler)handlers.getLast();
		}
		
		return result;
	}
	
	/**
	 * intentから表示するシーンを選択します。
	 * 
	 * @param intent 表示するシーンの指定を含むIntent
	 */
	public abstract void handleIntent(Intent intent);
	
	/**
	 * このクラスの所有者となるAccountAuthActivityをメンバ変数に格納します。
	 * 
	 * @param activity AccountAuthActivity
	 */
	public final void setActivity(AccountAuthActivity activity){
		if(!(activity instanceof AccountAuthActivity)){
			new ClassCastException("passed activity is not AccountAuthActivity.");
		}
		// Held weakly, so getActivity returns null after the activity is collected.
		activityRef = new WeakReference(activity);
	}
	
	/**
	 * AccountAuthSceneControllerの持つActivityを返します。
	 * 
	 * @see AccountAuthActivity
	 * 
	 * @return AccountAuthSceneControllerの持つActivity
	 */
	public final AccountAuthActivity getActivity(){
		return (AccountAuthActivity)activityRef.get();
	}
	
	/**
	 * シーンハンドラを指定して画面を遷移させ、handler listにシーンハンドラを追加します。
	 * 現在のシーンのハンドラを@link #getCurrentHandler()と同じハンドラである場合はなにもしません。
	 * 
	 * @see AccountAuthSceneHandler
	 * @param cls Class
	 * @param param シーンハンドラの引数
	 */
	public abstract void startScene(Class cls, Object param);
	
	/**
	 * 引数で指定されたintentにシーン切り替え指定があるかをチェックします。
	 * 
	 * @param intent シーン切り替え指定に使用するIntent
	 * @return 強制シーン遷移の場合はtrue
	 */
	public abstract boolean isForceScene(Intent intent);
	
	/**
	 * シーン遷移の履歴を1つもどします。
	 * @see #getSceneCount()
	 */
	public final void popScene(){
		// Popping an empty history does nothing.
		if(handlers.size() > 0){
			handlers.removeLast();
		}
	}
	
	/**
	 * シーンの遷移履歴数を返します。
	 * 
	 * @see #popScene()
	 * @return シーンの遷移履歴数
	 */
	public final int getSceneCount(){
		return handlers.size();
	}
}
