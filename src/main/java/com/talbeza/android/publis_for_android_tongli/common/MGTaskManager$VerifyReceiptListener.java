/*
 * Receives a parsed result code and a list of purchase entries, which is null unless the code is
 * 0.
 */
package com.talbeza.android.publis_for_android_tongli.common;

import java.util.ArrayList;

public abstract interface MGTaskManager$VerifyReceiptListener
{

	public abstract void onReceiptVerified(int resultCode, ArrayList purchases);
}
