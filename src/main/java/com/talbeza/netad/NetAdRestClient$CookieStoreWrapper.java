/*
 * Holds an HttpClient cookie store so it can be kept as a Config value. The store field is
 * transient, so serialization skips it, and a wrapper read back from the config file holds null
 * until it is set again.
 */
package com.talbeza.netad;

import java.io.Serializable;

import org.apache.http.client.CookieStore;

/**
 * クッキーを保存するためのラッパークラスです.
 */
class NetAdRestClient$CookieStoreWrapper implements Serializable {

  private static final long serialVersionUID = 8212276925918119140L;

  /**
   * クッキーの格納オブジェクト.
   */
  private transient CookieStore cookieStore;

  /**
   * ラッパーのコンストラクタです.
   */
  private NetAdRestClient$CookieStoreWrapper() {
    super();
  }

  /**
   * パッケージ内から生成するためのコンストラクタです.
   * @param dummy 未使用.
   */
  NetAdRestClient$CookieStoreWrapper(byte dummy) {
    this();
  }

  /**
   * クッキーを取得します.
   * @return クッキー.
   */
  public final CookieStore getCookieStore() {
    return this.cookieStore;
  }

  /**
   * クッキーを設定します.
   * @param cookieStore クッキー.
   */
  public final void setCookieStore(final CookieStore cookieStore) {
    this.cookieStore = cookieStore;
  }
}
