/*
 * Receives a parsed result code and a nonce. The task sends -4 and -1 when no response arrives.
 */
package com.talbeza.android.publis_for_android_tongli.common;

public abstract interface MGTaskManager$CreateNonceListener {

	public abstract void onNonceResult(int resultCode, long nonce);
}
