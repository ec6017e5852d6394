/*
 * Maps an intent's scene name to a scene-handler class, builds that handler with the owning
 * activity, and pushes it onto the inherited handlers list before starting it. The name comes from
 * the intentextra_start_scene extra, then the data extra, and otherwise defaults to the sign-in
 * scene. The same lookup decides whether the intent forces a scene.
 */
package com.talbeza.android.publis_for_android_tongli.preference;

import android.content.Intent;
import android.util.Log;

/**
 * {@link com.talbeza.android.publis_for_android_tongli.preference.AccountAuthSceneController}の標準クラス。
 * 
 * @see AccountAuthActivity
 * @see AccountAuthSceneController
 */
public class AccountAuthStdSceneController extends AccountAuthSceneController{
	/** ログ出力用のラベル */
	private final String tag = this.getClass().getName() + " :";
	
	/**
	 * intentから表示するシーンの名前を取得します。指定がない場合はサインインのシーン名を返します。
	 * 
	 * @return 表示するシーンの名前
	 */
	private static String getSceneName(Intent intent){
		// The intent must carry an extras Bundle. Only missing keys, not a missing Bundle, fall
		// through to the defaults.
		String result = intent.getExtras().getString("intentextra_start_scene");
		
		if(result == null){
			result = intent.getExtras().getString("data");
		}
		if(result == null){
			result = "com-access-signin";
		}
		return result;
	}

	/**
	 * intentから表示するシーンを選択します。
	 */
	@Override
	public final void handleIntent(Intent intent){
		String sceneName = getSceneName(intent);
		// Unknown names keep SignIn with no param, so com-access-foo starts the plain sign-in
		// scene.
		Class clazz = AccountAuthStdScene.SignIn.class;
		Object param = null;
		
		if(sceneName.equals("com-access-signin")){
			clazz = AccountAuthStdScene.SignIn.class;
		}else if(sceneName.equals("com-access-force_signin")){
			clazz = AccountAuthStdScene.ForceSignIn.class;
		}else if(sceneName.equals("com-access-signout")){
			clazz = AccountAuthStdScene.SignOut.class;
		}else if(sceneName.equals("com-access-force_signout")){
			clazz = AccountAuthStdScene.ForceSignOut.class;
		}else if(sceneName.equals("com-access-password_mismatch")){
			// password_mismatch reuses ForceSignIn and differs from force_signin only by the
			// PASSWORD_MISMATCH param.
			clazz = AccountAuthStdScene.ForceSignIn.class;
			param = AccountAuthStdScene.ForceSignIn.BegginingMsgType.PASSWORD_MISMATCH;
		}
		
		startScene(clazz, param);
	}
	
	/**
	 * シーンハンドラを指定して画面を遷移させ、handler listにシーンハンドラを追加します。
	 * 現在のシーンのハンドラを@link #getCurrentHandler()と同じハンドラである場合はなにもしません。
	 * 
	 * @see AccountAuthSceneHandler
	 * @param clazz Class
	 * @param param シーンハンドラの引数
	 */
	@Override
	public final void startScene(Class clazz, Object param){
		
		// Starting the class already on top is a no-op, so a repeated intent does not push a
		// duplicate handler. A class lower in the list can still be pushed again.
		if(getCurrentHandler() != null && getCurrentHandler().getClass() == clazz){
			return;
		}
		
		AccountAuthSceneHandler nextHandler = null;
		
		// Only ForceSignIn, RegisteredDeviceList, SignOut, AccountUnregistration and ForceSignOut
		// receive param. It is dropped for the other scenes.
		if(clazz.equals(AccountAuthStdScene.SignIn.class)){
			nextHandler = new AccountAuthStdScene.SignIn(getActivity());
		}else if(clazz.equals(AccountAuthStdScene.ForceSignIn.class)){
			nextHandler = new AccountAuthStdScene.ForceSignIn(getActivity(), param);
		}else if(clazz.equals(AccountAuthStdScene.AccountRegistration.class)){
			nextHandler = new AccountAuthStdScene.AccountRegistration(getActivity());
		}else if(clazz.equals(AccountAuthStdScene.ConfirmPassword.class)){
			nextHandler = new AccountAuthStdScene.ConfirmPassword(getActivity());
		}else if(clazz.equals(AccountAuthStdScene.ChangeAccountEmailAddress.class)){
			nextHandler = new AccountAuthStdScene.ChangeAccountEmailAddress(getActivity());
		}else if(clazz.equals(AccountAuthStdScene.RegisteredDeviceList.class)){
			nextHandler = new AccountAuthStdScene.RegisteredDeviceList(getActivity(), param);
		}else if(clazz.equals(AccountAuthStdScene.SignOut.class)){
			nextHandler = new AccountAuthStdScene.SignOut(getActivity(), param);
		}else if(clazz.equals(AccountAuthStdScene.AccountUnregistration.class)){
			nextHandler = new AccountAuthStdScene.AccountUnregistration(getActivity(), param);
		}else if(clazz.equals(AccountAuthStdScene.ForceSignOut.class)){
			nextHandler = new AccountAuthStdScene.ForceSignOut(getActivity(), param);
		}
		
		// Classes not listed above are logged and nothing is pushed, so the current scene stays in
		// place.
		if(nextHandler == null){
			Log.w("PUBLIS", tag + "cls was specified unexcepted paramater.");
		}else{
			// Added before start(), so getCurrentHandler already returns the new handler while
			// start runs.
			handlers.add(nextHandler);
			nextHandler.start();
		}
	}
	
	/**
	 * 引数で指定されたインテントが強制遷移指定のものであるかを判断します。
	 * 
	 * @see #getSceneName(Intent)
	 * @param getIntent シーン切り替え指定に使用するIntent
	 * @return 強制シーン遷移の場合はtrue
	 */
	@Override
	public final boolean isForceScene(Intent getIntent){
		// Uses the same name resolution as handleIntent, so an intent with neither extra counts as
		// a non-forced sign-in.
		String sceneName = getSceneName(getIntent);
		return (sceneName.equals("com-access-force_signin")
				|| sceneName.equals("com-access-force_signout")
				|| sceneName.equals("com-access-password_mismatch"));
	}
}
