/*
 * Creates a screen of the requested type and pushes it onto the web view as a child.
 */
package com.talbeza.android.publis_for_android_tongli.store;

/** 指定された種類の画面を生成して子ビューとして追加する。
 * @see StoreScreenBaseView */
class ScreenCreateListener implements ImplExtendActionInterfaceStoreScreenBaseView.ExtendActionStoreScreenBaseViewListener {
    final StoreWebView webView;

    ScreenCreateListener(final StoreWebView webView) {
        this.webView = webView;
    }

    @Override
    public final boolean onScreenRequested( final StoreConfig$StoreScreenType nextViewType, final StoreViewBuilder$BuildViewInfo buildViewInfo ) {
        // Only NEWS_PV_LIST_VIEW yields false and creates nothing; every other type returns true
        // even if pushChildView fails.
        boolean result = true;

        if (nextViewType == StoreConfig$StoreScreenType.NEWS_PV_LIST_VIEW) {
            result = false;
        } else {
            StoreScreenBaseView view = StoreViewBuilder.getInstance().createView(nextViewType, buildViewInfo);
            if (webView.pushChildView(view)) {
                webView.getTopChild();
            }
        }

        return result;
    }
}
