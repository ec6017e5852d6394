/*
 * Builder for the plain STORE_WEBVIEW screen type: it creates a StoreWebView with the flags
 * access$600 gives for that type, then hides the view's decorated background layout.
 */
package com.talbeza.android.publis_for_android_tongli.store;

final class StoreWebView$1 implements StoreViewBuilder$ViewBuilder {
	@Override
	final public StoreConfig$StoreScreenType getViewType() {
		return StoreConfig$StoreScreenType.STORE_WEBVIEW;
	}

	@Override
	final public StoreScreenBaseView createView(StoreViewBuilder$BuildViewInfo buildViewInfo) {
		// 単純なWebView
		StoreWebView view = StoreWebView.create(buildViewInfo,
				StoreWebView.access$600(StoreConfig$StoreScreenType.STORE_WEBVIEW));
		// 背景を非表示にする
		StoreWebView.access$1000(view, false);

		return view;
	}
}
