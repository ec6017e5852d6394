package com.talbeza.android.publis_for_android_tongli.preference;

import android.view.KeyEvent;
import android.view.View;

import com.talbeza.android.publis_for_android_tongli.common.MGAccountManager;

import java.lang.ref.WeakReference;

/**
 * {@link com.talbeza.android.publis_for_android_tongli.preference.AccountAuthSceneController}
 * に対して画面遷移を担う抽象クラスです。
 * 
 * @see com.talbeza.android.publis_for_android_tongli.preference.AccountAuthSceneController
 */
public abstract class AccountAuthSceneHandler{
	/** このクラスを呼び出したAccountAuthSceneControllerの持つActivityの弱参照を保持する */
	private final WeakReference activityRef;
	/** シーンの遷移履歴を保持する変数 */
	private int depth = 0;
	
	/**
	 * AccountAuthSceneControllerの持つActivityを指定して、シーンハンドラを生成します。
	 * 
	 * @see AccountAuthSceneController#getActivity()
	 * @param activity AccountAuthActivity
	 */
	public AccountAuthSceneHandler(AccountAuthActivity activity){
		if(!(activity instanceof AccountAuthActivity)){
			new ClassCastException("passed activity is not AccountAuthActivity.");
		}
		activityRef = new WeakReference(activity);
	}
	
	/**
	 * このメソッドを呼び出すことでコンテンツ領域を構築することが出来ます。
	 * @see AccountAuthActivity#addLayout(int)
	 * @param resource 構築するレイアウトのリソース値。
	 * @return コンテンツ領域を表すViewインスタンス
	 */
	public final View findView(int resource){
		//シーンの遷移履歴を1つ追加する
		depth++;
		// Each call adds one to depth and each pop takes one away, so depth counts layouts added
		// minus pops.
		return getActivity().addLayout(resource);
	}
	
	/** シーン開始時にAccountAuthSceneControllerにより呼び出されるメソッドです。 */
	public abstract void start();
	
	/**
	 * 現在このシーンハンドラで完了しているシーケンスを1つ戻します。
	 * 
	 * @see #getDepth()
	 * @return 現在の遷移履歴数
	 */
	public final int pop(){
		getActivity().popScene();
		
		// Depth is not clamped, so it drops below zero if pop is called more often than findView.
		depth--;
		
		return depth;
	}
	
	/**
	 * 現在このシーンハンドラで表示している画面がAccountAuthActivityの最後のシーンだった場合にAccountAuthActivityを終了させる為に
	 * AccountAuthActivityの遷移数を参照します。
	 * 
	 * @see #pop()
	 */
	public final void finishIfNeeded(){
		// Finishes the activity only when popAllScenes returns true.
		if(getActivity().popAllScenes()){
			getActivity().finish();
		}
	}
	
	/** 
	 * このシーンハンドラで表示している画面の遷移数を返します。
	 * 
	 * @see #pop()
	 * @return シーンハンドラで表示している画面の遷移数
	 */
	public final int getDepth(){
		return depth;
	}
	
	/**
	 * シーンハンドラの呼び出しもとのAccountAuthActivityを取得します。
	 * 
	 * @see AccountAuthSceneController#getActivity()
	 * @return シーンハンドラの呼び出しもとのAccountAuthActivity
	 */
	final AccountAuthActivity getActivity(){
		return (AccountAuthActivity)activityRef.get();
	}
	
	/**
	 * The activity is dereferenced without a null check, so this and getAccountManager must only
	 * be called while it is alive.
	 */
	final AccountAuthConnection getConnection(){
		return ((AccountAuthActivity)activityRef.get()).getConnection();
	}
	
	/**
	 * MGAccountManagerのインスタンスを取得します。
	 * 
	 * @return MGAccountManagerのインスタンス
	 */
	final MGAccountManager getAccountManager(){
		return ((AccountAuthActivity)activityRef.get()).getAccountManager();
	}
	
	/**
	 * キーイベントを処理します。
	 * 
	 * @param event KeyEvent
	 * @return デフォルトの振る舞いをさせる場合はfalse
	 */
	public boolean onKeyEvent(KeyEvent event){
		// Returning false leaves every key to the activity's default handling.
		return false;
	}
}
