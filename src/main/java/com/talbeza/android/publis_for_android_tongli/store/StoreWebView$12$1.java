/*
 * Runnable posted with the ZIP listener. If the web view is neither stopped nor detached, it calls
 * the reload-button listener's onReload when one is set. Otherwise it logs both flags, clears
 * zipTask and has the listener remove the temporary cache.
 */
package com.talbeza.android.publis_for_android_tongli.store;

import android.util.Log;

class StoreWebView$12$1 implements Runnable {
	final ZipReceiveListener this$0;

	StoreWebView$12$1(ZipReceiveListener zipListener) {
		this$0 = zipListener;
	}

	@Override
	public void run() {
		if (!this$0.webView.stopped && !this$0.webView.detached) {
			if (this$0.webView.reloadButtonListener != null) {
				StoreWebView$WebViewExtendReloadButtonListener listener = this$0.webView.reloadButtonListener;
				this$0.webView.getContext();
				StoreWebView view = this$0.webView;
				listener.onReload();
			}
		} else {
			Log.i("PUBLIS", "StoreWebView#onZipContentsReceiveStart skipped, mOnStopped=" + this$0.webView.stopped
					+ ", isDetached=" + this$0.webView.detached);
			StoreWebView.access$3100(this$0.webView);
			this$0.removeTempCache();
		}
	}
}
