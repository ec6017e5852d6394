/*
 * Runs the OAuth sign-in page in a WebView and returns the token to the caller as an activity
 * result. The caller must pass the page address as the "auth_url" extra. The WebViewClient shows a
 * spinner on each page start and keeps the oauth_token query value once a finished page carries
 * one. On a later finished page it returns that value through setResult, but only while no
 * authorization is saved. Caught exceptions and the error dialog both end in destroyWebView, and
 * onPause/onResume use pausedForViewer to tell a viewer component when this screen takes or gives
 * up the display.
 */
package com.talbeza.android.publis_for_android_tongli.twitter;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.InflateException;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talbeza.android.publis_for_android_tongli.PBApplication;
import com.talbeza.android.publis_for_android_tongli.R;
import com.talbeza.android.publis_for_android_tongli.app.CustomActivity;
import com.talbeza.android.publis_for_android_tongli.common.MGDialogManager;
import com.talbeza.android.publis_for_android_tongli.viewer.common.ViewerUtil;
import com.talbeza.android.util.WindowUtil;

/**
 * Twitterの認証用webViewクラス
 * 
 */
public class TwitterSignIn extends CustomActivity {
	WebView webView;
	ProgressDialog progressDialog;
	/**
	 * Sign-in page address from the caller; shouldOverrideUrlLoading also lets through any URL
	 * that starts with it.
	 */
	String authUrl;
	/**
	 * Set from the oauth_token query parameter of a finished page and null until then; only once
	 * it is set can a later page return a result.
	 */
	String oauthToken;
	// ビューアを開いたかを保持するフラグ
	private volatile boolean pausedForViewer = true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.twitter_oauth_view);
		
		Intent intent = getIntent();
		
		Bundle extras = intent.getExtras();
		// getExtras() returns null when the intent has no extras, so callers must always supply
		// auth_url.
		authUrl = extras.getString("auth_url");
		if (authUrl == null) {
			super.finish();
		}
		
		// The "fullyScreen" extra defaults to false, which keeps the normal window.
		boolean isFullScreenRequired = intent.getBooleanExtra("fullyScreen", false);
		WindowUtil.setFullScreen(getWindow(), isFullScreenRequired);

		webView = (WebView) findViewById(R.id.authwebview);
		
		//入力した内容の自動保存を無効化
		webView.getSettings().setSaveFormData(false);
		webView.getSettings().setSavePassword(false);		
		
		progressDialog = MGDialogManager.createProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);		
		progressDialog.setMessage(getString(R.string.viewer_msg_loadingforcancel));
		// Not cancelable, so the user cannot dismiss the spinner; onPageFinished dismisses it.
		progressDialog.setCancelable(false);		
		
		webView.loadUrl(authUrl);
		webView.setWebViewClient(
			new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					// A fresh TwitterUtil is built for each finished page to read the saved
					// status; with hasNetwork true its constructor also requests an OAuth request
					// token.
					TwitterUtil twitterUtil = new TwitterUtil(TwitterSignIn.this, true);
					progressDialog.dismiss();
					// Example: a finished URL ending in ?oauth_token=abc stores abc, while a URL
					// that holds the text but gives an empty or missing value shows the error
					// dialog.
					if (url != null && url.contains("oauth_token")) {
						String token = Uri.parse(url).getQueryParameter("oauth_token");
						if (token != null && token.length() != 0) {
							oauthToken = token;
						} else {
							showErrorDialog();
						}
					} else if (!twitterUtil.isAuthorized() && oauthToken != null) {
						Intent intentReturn = getIntent();
						intentReturn.putExtra("oauth_token", oauthToken);
						// The launching intent is reused as the result data, so its original
						// extras go back along with oauth_token.
						setResult(RESULT_OK, intentReturn);
						destroyWebView();
					}
				}

				@Override    
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					super.onPageStarted(view, url, favicon);
					// If showing the spinner throws one of these errors, enableAuthPending is
					// called on the application and the screen closes without changing visibility.
					try{
						progressDialog.show();
					}catch (OutOfMemoryError e) {
						e.printStackTrace();
						((PBApplication)getApplication()).enableAuthPending();
						destroyWebView();
						return;
					} catch (NullPointerException e) {
						e.printStackTrace();
						((PBApplication)getApplication()).enableAuthPending();
						destroyWebView();
						return;
					} catch (Resources.NotFoundException e) {
						e.printStackTrace();
						((PBApplication)getApplication()).enableAuthPending();
						destroyWebView();
						return;
					} catch(InflateException e) {
						e.printStackTrace();
						((PBApplication)getApplication()).enableAuthPending();
						destroyWebView();
						return;
					}
					// Only pages whose URL holds oauth_token are shown; other pages load hidden
					// behind the spinner.
					if (url != null && url.contains("oauth_token")) {
						webView.setVisibility(View.VISIBLE);
					} else {
						webView.setVisibility(View.INVISIBLE);
					}
				}

				@Override
				public void onReceivedError(WebView webview, int errorCode,
				        String description, String failingUrl) {
					super.onReceivedError(webview, errorCode, description, failingUrl);
					Log.i("PUBLIS", "onReceivedError");
					// コールバックURLでのエラーは無視する
					if (!failingUrl.startsWith(getResources().getString(R.string.twitter_callback_url))) {
						showErrorDialog();
					}
				}


				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					super.shouldOverrideUrlLoading(view, url);
					// Returns false, letting the WebView load the page, only for callback or
					// sign-in addresses that do not start with the cancel address; every other
					// URL, the cancel address included, is blocked by returning true.
					if (url.startsWith(getResources().getString(R.string.twitter_callback_url))
						|| url.startsWith(authUrl)) {
						if (!url.startsWith(getResources().getString(R.string.twitter_cancel_url))) {
							// OAuth処理を継続
							return false;
						}
					}
					return true;
				}

			}
		);
	}

	@Override
	public void onBackPressed() {
		// Cleared so that a back press is not treated as leaving for the viewer.
		pausedForViewer = false;
		super.onBackPressed();
	}
	
	/** エラーダイアログを表示
	 */
	private void showErrorDialog() {
		try {
			MGDialogManager.SingleBtnAlertDlgListener listener = new MGDialogManager.SingleBtnAlertDlgListener(){
		    	@Override
		    	public void onClick(){
		    		destroyWebView();
		    	}
			};
			Dialog dialog = MGDialogManager.showSingleButtonDialog(TwitterSignIn.this,
			getResources().getString(R.string.twitter_oauth_title),
			getString(R.string.twitter_oauth_unknown_error),
				listener);
			// When no dialog could be shown, the button action runs at once so the screen still
			// closes.
			if (dialog == null) {
				listener.onClick();
			}
		}catch (OutOfMemoryError e) {
			e.printStackTrace();
			((PBApplication)getApplication()).enableAuthPending();
			destroyWebView();
		} catch (NullPointerException e) {
			e.printStackTrace();
			((PBApplication)getApplication()).enableAuthPending();
			destroyWebView();
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
			((PBApplication)getApplication()).enableAuthPending();
			destroyWebView();
		} catch(InflateException e) {
			e.printStackTrace();
			((PBApplication)getApplication()).enableAuthPending();
			destroyWebView();
		}
	}
	
	/**
	 * Stops and clears the WebView, releases it with destroy, then finishes; the WebView must not
	 * be used after this call.
	 */
	final void destroyWebView() {
		//WebView上の表示を消す
		webView.stopLoading();
		webView.clearCache(false);
		webView.clearView();
		webView.destroy();
		finish();
	}	

	/** Activityのライフサイクル onPause / onResume に対する処理 */
	@Override
	public void onPause() {
		super.onPause();
		// パブリビューアに画面を明け渡す
		if ( ! isFinishing() ) {
			ViewerUtil.sendOnChangeBroadcast(this);
			pausedForViewer = true;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// パブリビューアから制御を受けわたす
		if (pausedForViewer) {
			ViewerUtil.sendRestartRenderingBroadcast(this);
			pausedForViewer = false;
		}
	}
}
