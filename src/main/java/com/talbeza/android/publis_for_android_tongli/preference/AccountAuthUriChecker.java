/*
 * Tests whether a scene name is exactly com-access-signin. A null scene throws
 * NullPointerException.
 */
package com.talbeza.android.publis_for_android_tongli.preference;

/**
 * URIを判断するクラス
 */
public class AccountAuthUriChecker {
	
	/* サインインを促すインテントか否か；あればtrueを、無ければfalseを返す。 */
	public static boolean isSignInUri(String scene) {
		boolean isSignInUri = false;
		if (scene.equals("com-access-signin")) {
			isSignInUri = true;
		}
		return isSignInUri;
	}
}
