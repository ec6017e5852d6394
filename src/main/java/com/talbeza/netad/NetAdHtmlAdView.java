/*
 * Shows an HTML ad in a WebView. The view takes the ad's background colour and starts loading the
 * ad's URL as soon as it is constructed.
 */
package com.talbeza.netad;

import android.content.Context;
import android.webkit.WebView;

/**
 * HTML広告を表示するViewです.
 * 広告のURLのページをWebViewで表示します.
 */
class NetAdHtmlAdView extends WebView {

  /**
   * Viewのコンストラクタです.
   * @param con コンテキスト.
   * @param ad 広告データ.
   */
  public NetAdHtmlAdView(final Context con, final Ad ad) {
    super(con);
    this.setBackgroundColor(ad.backgroundColor);
    this.loadUrl(ad.url);
  }
}
