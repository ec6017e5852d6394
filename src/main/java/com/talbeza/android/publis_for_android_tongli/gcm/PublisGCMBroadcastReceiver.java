/*
 * A GCM broadcast receiver whose a(Context) returns the app package name followed by
 * .gcm.GCMIntentService as the intent service class name.
 */
package com.talbeza.android.publis_for_android_tongli.gcm;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;

public final class PublisGCMBroadcastReceiver extends GCMBroadcastReceiver {

	@Override
	protected final String a(Context context){
		return context.getPackageName() + ".gcm.GCMIntentService";
	}
}
