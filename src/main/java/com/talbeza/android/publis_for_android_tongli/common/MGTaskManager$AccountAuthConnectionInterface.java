/*
 * Supplies the response an account auth request fetches in the background, and hears when it
 * finishes.
 */
package com.talbeza.android.publis_for_android_tongli.common;

public abstract interface MGTaskManager$AccountAuthConnectionInterface {

	MGConnectionManager$MGResponse fetchResponse();

	void onComplete();
}
