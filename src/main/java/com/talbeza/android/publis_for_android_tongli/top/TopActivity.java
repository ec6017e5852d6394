/*
 * Top screen activity that shows a bundled HTML start page in a WebView, six ad views and an RSS
 * text view. onCreate builds the views and starts the first page load with pendingLoad set. The
 * WebView client then marks the page loaded and, after a delay, notifies any listener registered
 * through registerStartUpNotify. Ad refreshes are posted to handler6 from onStart and from the
 * network observer, which is attached only between onStart and onStop. Pause, resume and destroy
 * are forwarded to each ad view.
 */
package com.talbeza.android.publis_for_android_tongli.top;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talbeza.android.publis_for_android_tongli.PBApplication;
import com.talbeza.android.publis_for_android_tongli.R;
import com.talbeza.android.publis_for_android_tongli.WebViewUtil;
import com.talbeza.android.publis_for_android_tongli.app.CustomActivity;
import com.talbeza.android.publis_for_android_tongli.common.MGFileManager;
import com.talbeza.android.publis_for_android_tongli.common.SLIM;
import com.talbeza.android.publis_for_android_tongli.main.MainActivity$MainActivityInterface;
import com.talbeza.android.publis_for_android_tongli.main.MainActivity$OnStartUpNotifyInterface;
import com.talbeza.android.publis_for_android_tongli.news.RSSTextView;
import com.talbeza.android.publis_for_android_tongli.promotion.PBAdView;
import com.talbeza.android.publis_for_android_tongli.promotion.PublisEnhancedCreateJsonAd$JsonType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Observer;

public class TopActivity extends CustomActivity implements MainActivity$MainActivityInterface {

	private WebView webView;
	RSSTextView rssTextView;
	private MGFileManager fileManager;
	/**
	 * Filled once in onCreate with six PBAdView instances; lifecycle callbacks and the delayed
	 * refresh iterate it, and onDestroy empties it.
	 */
	final List adViews = new ArrayList();
	/**
	 * True until onStart and again after onStop; the network observer does nothing while it is
	 * set.
	 */
	boolean stopped = true;
	/**
	 * Set right after the first loadUrl and cleared by the WebView client on the first page
	 * finish.
	 */
	boolean pendingLoad = false;
	boolean pageLoaded = false;
	MainActivity$OnStartUpNotifyInterface startUpListener;
	/**
	 * Runs the delayed ad refresh and the delayed start-up notification.
	 */
	Handler handler6 = new Handler();
	/**
	 * Shared counter incremented by each BannerAdListener when it saves an image.
	 */
	int adLoadedCount = 0;

	private final Observer networkObserver2 = new TopActivity$2(this);

	@Override
	public final boolean popBackStack() {
		return false;
	} // popBackStack()

	@Override
	public final void setSplashActive(boolean visible) {
	} // setSplashActive(boolean)

	@Override
	public final boolean registerStartUpNotify(MainActivity$OnStartUpNotifyInterface listener) {
		boolean result = false;
		// The listener is accepted only while the first page is still loading, and true says it
		// will be called. Once the page has finished, this returns false and the caller gets no
		// callback.
		if (pendingLoad && !pageLoaded) {
			startUpListener = listener;
			result = true;
		}
		return result;
	} // registerStartUpNotify()

	@Override
	public final void onResumeFromTab() {
		// Restarts the RSS load with the device id each time the tab becomes current again.
		String did = ((PBApplication) getApplication()).getDeviceIdString();
		rssTextView.showLoading(did);
		rssTextView.requestFocus();
	} // onResumeFromTab()

	final void refreshAds() {
		// Each call posts its own runnable after 500 ms, so two quick calls refresh the ads twice.
		handler6.postDelayed(new TopActivity$1(this), 500);
	} // refreshAds()

	public final void loadLocalPage() {
		// Replaces whatever the WebView shows with the bundled top_data.html asset;
		// BannerAdListener calls this once its target count of saved images is reached.
		webView.loadUrl("file:///android_asset/top_data.html");
		Log.v("Publis:NetAd", "loadLocalPage");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		/*
		 * Viewを設定する
		 */
		setContentView(R.layout.top);

		this.storageCheckEnabled = false;

		/*
		 * 各種マネージャーを取得しておく
		 */
		this.fileManager = ((PBApplication) this.getApplication())
				.getFileManager();

		this.webView = (WebView) this.findViewById(R.id.top_webview);
		WebViewUtil.configureWebView(webView);
		WebViewClient webViewClient = new TopActivity$TopWebViewClient(this);
		this.webView.setWebViewClient(webViewClient);
		WebSettings webSettings = webView.getSettings();
		webSettings.setLoadWithOverviewMode(false);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setSupportZoom(false);
		// LOAD_NO_CACHE makes each load skip the WebView cache.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.setLongClickable(false);
		webView.setClickable(false);
		webView.loadUrl("file:///android_asset/app_top/apptop.html");
		// Page callbacks arrive later on the UI thread, so although this is set after loadUrl, the
		// client still sees it set on the first finish.
		pendingLoad = true;

		// adslots and adbackups must each have at least six entries, one per id in adId, or the
		// loop throws ArrayIndexOutOfBoundsException.
		String[] adSlots = getResources().getStringArray(R.array.adslots);
		getResources().getStringArray(R.array.adsizes);
		String[] adBackups = getResources().getStringArray(R.array.adbackups);
		int[] adId = new int[] { R.id.top_ad_0
		                        , R.id.top_ad_1
		                        , R.id.top_ad_2
		                        , R.id.top_ad_3
		                        , R.id.top_ad_4
		                        , R.id.top_ad_5
		                          };
		for(int i = 0; i < adId.length; i++)
		{
			// Index i pairs adId[i] with adSlots[i] and adBackups[i]. Each view gets its backup
			// asset HTML, and its slot, passed through SLIM.convert, is set as an AUTO-type ad
			// URL.
			PBAdView adView = (PBAdView)this.findViewById(adId[i]);
			String backup = adBackups[i];
			String adSlot = SLIM.convert(adSlots[i]);
			adView.setDefaultAssetHtml(backup);
			adView.setUrl(adSlot, PublisEnhancedCreateJsonAd$JsonType.AUTO);
			adViews.add(adView);
		}

		rssTextView = (RSSTextView) this.findViewById(R.id.top_rss_textview);
		String did = ((PBApplication) this.getApplication()).getDeviceIdString();
		rssTextView.showLoading(did);
		rssTextView.requestFocus();

	} // onCreate()

	@Override
	protected void onDestroy() {

		Log.i("PUBLIS", "TopActivity.onDestroy()");

		WebViewUtil.clearWebView(webView);

		Iterator i = adViews.iterator();
		for(; i.hasNext();)
		{
			PBAdView adView = (PBAdView)i.next();
			adView.destroyAd();
		}
		// With the list cleared, a refresh runnable still queued on handler6 finds nothing to
		// refresh.
		adViews.clear();

		if(rssTextView!=null)
		{
			RSSTextView.placeholder();
		}
		super.onDestroy();
	}

	/*
	 * MENUボタンを抑制する
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only a long-pressed MENU key is consumed; every other key, including a short MENU press,
		// returns false without reaching super.onKeyDown.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			if ((event.getFlags() & KeyEvent.FLAG_LONG_PRESS) != 0) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected void onPause() {
		Log.i("PUBLIS", "TopActivity.onPause()");
		super.onPause();
		// Each ad view is paused after the activity's own pause.
		Iterator i = adViews.iterator();
		for(; i.hasNext();)
		{
			PBAdView adView = (PBAdView)i.next();
			adView.pauseAd();
		}
	}

	@Override
	protected void onResume() {
		Log.i("PUBLIS", "TopActivity.onResume()");
		super.onResume();
		Iterator i = adViews.iterator();
		for(; i.hasNext();)
		{
			PBAdView adView = (PBAdView)i.next();
			adView.resumeAd();
		}
	}

	@Override
	protected void onStart() {
		Log.i("PUBLIS", "TopActivity.onStart()");
		super.onStart();

		// Cleared before the refresh and observer registration, so notifications arriving from now
		// on are handled.
		this.stopped = false;
		this.refreshAds();

		PBApplication app = (PBApplication) this.getApplication();
		// Paired with deleteObserver in onStop, so the observer is attached only while the
		// activity is started.
		app.getNetworkConnection().addObserver(networkObserver2);

	} // onStart()

	@Override
	protected void onStop() {
		Log.i("PUBLIS", "TopActivity.onStop()");
		super.onStop();
		// Set before the observer is removed, so a notification arriving in between is ignored.
		this.stopped = true;

		PBApplication app = (PBApplication) this.getApplication();
		app.getNetworkConnection().deleteObserver(networkObserver2);

	} // onStop()

} // TopActivity
