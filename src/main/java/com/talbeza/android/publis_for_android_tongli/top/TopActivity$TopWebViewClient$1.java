/*
 * Runs two seconds after the first page finish: it calls the start-up listener if one was
 * registered, then clears it so it cannot fire again.
 */
package com.talbeza.android.publis_for_android_tongli.top;

import android.util.Log;

class TopActivity$TopWebViewClient$1 implements Runnable {
	final TopActivity$TopWebViewClient client;
	
	TopActivity$TopWebViewClient$1(TopActivity$TopWebViewClient client)
	{
		this.client = client;
	}

	@Override
	public void run()
	{
		Log.v("PUBLIS", "showWebViewScreen::called");
		if (client.activity.startUpListener != null)
		{
			client.activity.startUpListener.onStartUp();
			client.activity.startUpListener = null;
		}
	}
}
