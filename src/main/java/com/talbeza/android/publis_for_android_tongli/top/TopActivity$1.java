/*
 * Posted by refreshAds with a 500 ms delay, this asks every ad view currently in the activity's
 * list to refresh, so an emptied list does nothing.
 */
package com.talbeza.android.publis_for_android_tongli.top;

import com.talbeza.android.publis_for_android_tongli.promotion.PBAdView;

import java.util.Iterator;

class TopActivity$1 implements Runnable {
	final TopActivity activity;
	
	TopActivity$1(TopActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void run()
	{
		for(Iterator i = activity.adViews.iterator(); i.hasNext();)
		{
			PBAdView adView = (PBAdView)i.next();
			adView.refreshAd();
		}
	} // run()
}
