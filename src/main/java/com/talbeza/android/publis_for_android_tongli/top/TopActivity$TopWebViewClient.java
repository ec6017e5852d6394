/*
 * WebView client that marks the activity's page as loaded. On the first finish while a start-up
 * load is pending, it schedules the start-up notification two seconds later.
 */
package com.talbeza.android.publis_for_android_tongli.top;

import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class TopActivity$TopWebViewClient extends WebViewClient {
	final TopActivity activity;
	
	public TopActivity$TopWebViewClient(TopActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onPageFinished(WebView view, String url)
	{
		Log.v("PUBLIS", "onPageFinished::called");
		activity.pageLoaded = true;
		if (activity.pendingLoad)
		{
			// Clearing pendingLoad first means later page finishes, such as the one from
			// loadLocalPage, post nothing.
			activity.pendingLoad = false;
			activity.handler6.postDelayed(new TopActivity$TopWebViewClient$1(this), 2000);
			return;
		}
	}
}
