/*
 * Fetches ads over HTTP on a worker thread and reports through a Handler. Message 1 carries an Ad,
 * with arg1 1 asking for a follow-up fetch; message 2 triggers a reload through the listener;
 * message -1 reports a failure. run re-posts the ad cached in Config. Then, under a class-wide
 * lock, it fetches a fresh ad, downloads its image when needed, caches it and posts it.
 * handleMessage runs on the Handler's thread, passes ads to the listener and re-arms the delayed
 * reload. Config also holds cookies and Last-Modified values per key. cancel sets aborted, aborts
 * the live request and clears queued messages.
 */
package com.talbeza.netad;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.Xml;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * HTTPを通じて広告の取得を行うクラスです.
 */
public class NetAdRestClient implements Runnable {

  /**
   * コンテントタイプです.
   */
  private static final NetAdRestClient$ContentType contentType = NetAdRestClient$ContentType.JSON;

  /**
   * エンコーディングタイプです.
   */
  private static final Xml.Encoding encoding = Xml.Encoding.UTF_8;

  /**
   * 広告送信用インターフェース.
   */
  private final AdListener listener;

  /**
   * 広告の取得先URLです.
   */
  private final String adId;

  /**
   * 広告送信用ハンドラ.
   */
  private final Handler handler;

  /**
   * コンテキスト.
   */
  private final Context context;

  /**
   *  Enhanced広告保持用オブジェクト.
   */
  private Ad.EnhancedCreateJsonAd enhancedAd = null;

  /**
   * アボートインターフェース.
   */
  private volatile NetAdRestClient$InlineAbortInterface abortInterface = null;

  /**
   * 読み込み中断のフラグ.
   */
  private volatile boolean aborted = false;

  /**
   * キャッシュバッファの大きさです.
   */
  private volatile int bufferSize = 1024;

  /**
   * HTTPレスポンス結果をキャッシュするフラグです.
   */
  private volatile boolean cacheEnabled = true;
  
  /**
   * リクエストに追加するカスタムパラメータです.
   */
  private volatile String customParam = null;

  /**
   * コンストラクター.
   * @param con コンテキスト.
   * @param hndlr メインスレッド処理用ハンドラ.
   * @param l 広告リスナー.
   * @param ad Enhanced広告データ.
   */
  public NetAdRestClient(final Context con, final Handler hndlr, final AdListener l, Ad.EnhancedCreateJsonAd ad) {
    this.context = con;
    this.handler = hndlr;
    this.listener = l;
    this.enhancedAd = ad;
    if (NetAdRestClient.contentType != NetAdRestClient$ContentType.JSON
        && NetAdRestClient.contentType != NetAdRestClient$ContentType.XML) {
      ;
    }
    if (NetAdRestClient.encoding == Xml.Encoding.UTF_8) {
      ;
    }
    // adId is the publisher name from AdManager. fetchAd uses it both as the request URL and as
    // the Config key of the cached ad.
    this.adId = AdManager.getPublisherName();
  }

  /**
   * コンストラクター.
   * @param con コンテキスト.
   * @param hndlr メインスレッド処理用ハンドラ.
   * @param l 広告リスナー.
   */
  public NetAdRestClient(final Context con, final Handler hndlr, final AdListener l) {
    // Same as the other constructor, except enhancedAd keeps its null initializer, so
    // Ad.createFromJson is given null.
    this.context = con;
    this.handler = hndlr;
    this.listener = l;
    if (NetAdRestClient.contentType != NetAdRestClient$ContentType.JSON
        && NetAdRestClient.contentType != NetAdRestClient$ContentType.XML) {
      ;
    }
    if (NetAdRestClient.encoding == Xml.Encoding.UTF_8) {
      ;
    }
    this.adId = AdManager.getPublisherName();
  }

  /**
   * バッファサイズを縮小します.
   */
  public final void shrinkBuffer() {
    this.bufferSize = 500;
  }

  /**
   * Streamを使い、HttpGetオブジェクトを応答を取得します.
   * @param url URL.
   * @param cookieKey クッキーに結びついたキー.
   * @param noCache キャッシュフラグ.
   * @return InputStream.
   */
  private InputStream fetchStream(final String url, final String cookieKey, final boolean noCache) {
    
    // Config keys come from cookieKey by suffix: for "abc", the cookie store lives under
    // "abcCookieStore" and the stored Last-Modified value under "abclastModified".
    final String key = NetAdRestClient.cookieKey(cookieKey);
    final String nm = cookieKey + "lastModified";
    
    // HttpClientにSSL対応プラグインを設定
    SchemeRegistry schemeRegistry = new SchemeRegistry();
    // Each call builds its own scheme registry and client, with plain HTTP on port 80 and HTTPS on
    // 443.
    schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
    SSLSocketFactory sslSocketFactory = SSLSocketFactory.getSocketFactory();
    sslSocketFactory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
    schemeRegistry.register(new Scheme("https", sslSocketFactory, 443));

    HttpParams httparams = new BasicHttpParams();
    // Turns off the Expect: 100-continue handshake and fixes HTTP/1.1 with a UTF-8 content
    // charset.
    httparams.setParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE, false); 
    HttpProtocolParams.setVersion(httparams, HttpVersion.HTTP_1_1);
    HttpProtocolParams.setContentCharset(httparams, "utf-8");

    //スレッドセーフなClientConnectionManagerを設定
    ClientConnectionManager clientConManager = new ThreadSafeClientConnManager(httparams, schemeRegistry);
    final AbstractHttpClient client = new DefaultHttpClient(clientConManager, httparams);
    
    final HttpGet get = new HttpGet();

    // タイムアウト時間の設定
    HttpConnectionParams.setConnectionTimeout(httparams, 60000);
    // Together with the line above, connecting and each socket read may each wait up to 60000 ms.
    HttpConnectionParams.setSoTimeout(httparams, 60000);

    // If-Modified-Sinceの設定
    String modified = (String) Config.getInstance().getValue(nm);
    // A conditional request goes out only when the caller allows caching and an earlier response
    // stored a Last-Modified value. fetchString always passes true, so only fetchAd's image
    // download can be answered with 304.
    if (noCache !=true && modified != null) {
        get.setHeader("If-Modified-Since", modified);
    }

    // Cookieポリシーを互換モードに設定
    get.getParams().setParameter(ClientPNames.COOKIE_POLICY, CookiePolicy.BROWSER_COMPATIBILITY);

    // 取得先URLを設定
    try {
      // A malformed URL returns null before any request is made.
      get.setURI(new URI(url));
    } catch (URISyntaxException e) {
      e.printStackTrace();
      return null;
    }
    // DiskCacheからCookieを取得
    Config config = Config.getInstance();
    // Cookies saved by an earlier successful response under the same key are reused for this
    // client.
    CookieStore cookieStore = NetAdRestClient.loadCookieStore(key);
    if(cookieStore != null) {
      client.setCookieStore(cookieStore);
    }
    // 中断用インターフェースを登録してリクエストを実行
    InputStream is = null;
    try {
      // The abort handle is published before the blocking execute, so cancel or handleMessage on
      // another thread can shut the request down mid-flight.
      abortInterface = new NetAdRestClient$1(this, client, get);
      HttpResponse response = client.execute(get);
      int responseCode = response.getStatusLine().getStatusCode();

      NetAd.isInitialized();

      // Only 2xx statuses produce a stream; a 304 Not Modified or any error status returns null.
      if (responseCode >= HttpStatus.SC_OK && responseCode < HttpStatus.SC_MULTIPLE_CHOICES) {
        HttpEntity entity = response.getEntity();
        is = entity.getContent();
        // Cookieを保存する
        if(client.getCookieStore() != null) {
          // Cookies and Last-Modified are saved only for 2xx responses, and each store call
          // rewrites the whole config file.
          NetAdRestClient$CookieStoreWrapper cookieStore2 = new NetAdRestClient$CookieStoreWrapper((byte) 0);
          cookieStore2.setCookieStore(client.getCookieStore());
          config.store(key, cookieStore2);
        }
        Header lastModified = response.getLastHeader("Last-Modified");
        if (lastModified != null) {
            config.store(nm, lastModified.getValue());
        }
      } else {
        is = null;
      }
    } catch (Exception e) {
      is = null;
      // Any failure, including the IOException raised when another thread aborts the request, is
      // logged and yields null.
      e.printStackTrace();
    }
    return is;
  }

  /**
   * Streamから応答を文字列にしてString型で取得します.
   * @param url URL.
   * @param cookieKey クッキーに結びついたキー.
   * @return 受信データをStringとして取得します.
   */
  private String fetchString(final String url, final String cookieKey) {
    // Always fetches unconditionally (noCache is true), so the ad text is never answered with 304.
    String ret = null;
    InputStream is = null;
    is = this.fetchStream(url, cookieKey, true);
    // A null stream is logged and returned as null, which fetchAd turns into an error message.
    if (is == null) {
      Log.e("PUBLIS", "getStringOnWeb: is = null.");
      ret = null;
    } else {
      // Lines are joined without separators, so a body of two lines "a" and "b" becomes "ab".
      // After a read error, the text read so far is returned.
      InputStreamReader isr = new InputStreamReader(is);
      BufferedReader bfr = new BufferedReader(isr);
      StringBuilder srb = new StringBuilder();
      String str = null;
      try {
        while ((str = bfr.readLine()) != null) {
          srb.append(str);
        }
      } catch (IOException e) {
        e.printStackTrace();
      } finally {
        try {
          // Closing the reader also closes the response stream beneath it.
          bfr.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
      ret = srb.toString();
    }
    return ret;
  }

  /**
   * 送信中のメッセージがあれば取り消します.
   * @param l 取り消したいMessageのID.
   */
  private void cancelMessages(final int l) {
    // Drops every queued message with this what code.
    if (this.handler.hasMessages(l)) {
      this.handler.removeMessages(l);
    }
  }

  /**
   * 広告をハンドラに送信するメソッドです.
   * @param ad 広告データ.
   * @param repeat 次の広告データ取得を予約する場合はture.
   */
  private void sendAd(final Ad ad, final boolean repeat) {
    // Only the newest ad stays queued: older pending ad messages are removed first, and nothing is
    // posted once cancel has run.
    this.cancelMessages(1);
    if (!this.aborted) {
      Message m = new Message();
      m.what = 1;
      // arg1 1 tells handleMessage to schedule the next fetch; run posts the cached ad with 0.
      if (repeat) {
        m.arg1 = 1;
      } else {
        m.arg1 = 0;
      }
      m.obj = ad;
      this.handler.sendMessage(m);
    }
  }

  /**
   * この広告コンテンツのクッキーがあるかどうかを取得します.
   * @param ad 広告.
   * @return クッキーがあればtrue, なければfalse.
   */
  public static boolean hasCookieFor(final Ad ad) {
    // Uses the ad's contentId as the cookie key, the same key getRequestUrl yields once this ad is
    // the cached one. A null ad gives false.
    if (ad != null) {
      String key = NetAdRestClient.cookieKey(ad.contentId);
      CookieStore cookie = NetAdRestClient.loadCookieStore(key);
      if (cookie != null) {
        return true;
      }
    }
    return false;
  }

  /**
   * 指定したキーからCookieStoreを取得します.
   * @param key キー
   * @return CookieStore
   */
  private static CookieStore loadCookieStore(String key) {
    // Returns null when nothing is stored under the key or the wrapper holds no store. A wrapper
    // read back from the config file has no store, because that field is transient.
    Config config = Config.getInstance();
    NetAdRestClient$CookieStoreWrapper wrapper = 
      (NetAdRestClient$CookieStoreWrapper) config.getValue(key);
    if (wrapper != null) {
      return wrapper.getCookieStore();
    }
    return null;
  }

  /**
   * Cookieを保存するためのキーです.
   * データの参照・格納に使います.
   * @param cookeId クッキーに結びついたキー.
   * @return クッキーに結びついたキー.
   */
  private static String cookieKey(final String cookeId) {
    // Plain concatenation, so a null id gives "nullCookieStore".
    return cookeId + "CookieStore";
  }

  /**
   * 広告をHTTPで取得します.
   * @return 広告の取得に成功したらtrue, そうでなければfalse.
   */
  private boolean fetchAd() {
    Config config = Config.getInstance();
    boolean success = false;

    // adId is passed as the URL and getRequestUrl as the cookie key, so cookies follow the cached
    // ad's contentId, or adId when nothing is cached.
    String res = this.fetchString(this.adId, this.getRequestUrl());
    Ad ad = null;
    // A failed download posts an error and returns false.
    if (res == null) {
      this.sendError();
    } else {
      if (contentType == NetAdRestClient$ContentType.JSON) {
        // With contentType fixed to JSON, the response text is parsed into an Ad here.
        ad = Ad.createFromJson(this.context, this.adId, res, this.enhancedAd);
      } else if (contentType == NetAdRestClient$ContentType.XML) {
        ad = Ad.createEmpty();
      } else {
        Log.e("PUBLIS", "Unknown content type.");
        this.sendError();
        return success;
      }
      NetAd.isInitialized();
      // Text that yields no Ad posts an error and returns false.
      if (ad == null) {
        this.sendError();
      } else {
        // A custom parameter set through setCustomParam becomes the ad's cache key.
        if (this.customParam != null) {
          ad.setCacheKey(this.customParam);
        }
        // Only ad types other than HTML and STANDARD that carry an imageUrl download an image.
        if (ad.type != Ad.AdType.HTML
            && ad.type != Ad.AdType.STANDARD
            && ad.imageUrl != null) {
          // DiskCacheのキャッシュを取得
          String aid = null;
          // aid is the u query parameter of the cached ad's image URL. It stays null when there is
          // no cached ad or no image URL.
          Ad cacheAd = (Ad) config.getValue(this.adId);
          if (cacheAd != null) {
            if (cacheAd.imageUrl != null) {
              Uri uri = Uri.parse(cacheAd.imageUrl);
              aid = uri.getQueryParameter("u");
            }
          }
          String uid = Uri.parse(ad.imageUrl).getQueryParameter("u");
          // 画像を再取得する必要があるかを判定
          boolean needReload = false;
          // A reload is forced when the cached ad isn't cached, caching is off, no earlier id
          // exists, or the u parameter changed. Example: the cached and new image URLs both have
          // u=a, caching is on and the cached ad is cached, so needReload is false and fetchStream
          // may send If-Modified-Since.
          if ((cacheAd != null && !cacheAd.isCached())
              || !this.cacheEnabled
              || aid == null
              || !aid.equals(uid)) {
            needReload = true;
          } else {
            needReload = false;
          }
          // The image uses the same cookie key as the ad request, and needReload doubles as the
          // noCache flag.
          InputStream is = this.fetchStream(ad.imageUrl, this.getRequestUrl(), needReload);
          System.gc();
          boolean cached = true;
          if (is != null) {
            // cacheStream reports whether the image was cached; the stream is closed right after
            // in any case.
            cached = ad.cacheStream(is);
            try {
              is.close();
            } catch (IOException e) {
              e.printStackTrace();
            }
            System.gc();
          } else {
            cached = false;
          }
          // A 304 or other null stream counts as failure only when a reload was needed. In that
          // case the ad is neither stored nor sent, and an error message is posted.
          if (needReload && !cached) {
            this.sendError();
            return success;
          }
        }
        NetAd.isInitialized();
        // With caching off, the new ad isn't saved, so getRequestUrl and the next run keep using
        // the older cached ad, or adId.
        if (this.cacheEnabled) {
          config.store(this.adId, ad);
        }
        // Posted with repeat set, so handleMessage schedules the next fetch after delivering the
        // ad.
        this.sendAd(ad, true);
        NetAd.isInitialized();
        success = true;
      }
    }
    return success;
  }

  /**
   * 広告データの取得に失敗した際のエラーメッセージです.
   */
  private void sendError() {
    // Clearing older queued errors first keeps at most one pending. handleMessage answers it by
    // dismissing the ad and scheduling a retry.
    this.cancelMessages(-1);
    if (!this.aborted) {
      Message m = new Message();
      m.what = -1;
      this.handler.sendMessage(m);
    }
  }

  /**
   * 次回の広告の取得を予約します.
   */
  private void scheduleRetry() {
    // Replaces any pending reload so only one is queued. The delay is the listener's refresh
    // interval in seconds, so an interval of 30 gives 30000 ms.
    this.cancelMessages(2);
    if (!this.aborted) {
      Message m = this.handler.obtainMessage(2);
      m.what = 2;
      long retryAfter = this.listener.getRefreshInterval() * 1000;
      this.handler.sendMessageDelayed(m, retryAfter);
    }
  }

  /**
   * キャッシュされた広告のコンテンツID、なければ広告の取得先URLを取得します.
   * @return URL.
   */
  private String getRequestUrl() {
    // Returns the cached ad's contentId, else adId; fetchAd uses the result as the cookie key, not
    // as a URL.
    String url = this.adId;
    Config config = Config.getInstance();
    Ad ad = (Ad) config.getValue(this.adId);
    if (ad != null) {
      url = ad.contentId;
    }
    return url;
  }

  /**
   * ハンドラから受け取ったMessageを処理します.
   * @param m Message
   */
  public final void handleMessage(final Message m) {
    // Runs on the handler's thread. Any message other than a non-repeating ad first aborts an
    // in-flight request.
    try {
      if (m == null) {
        if (!NetAd.isInitialized()) {
          return;
        }
        return;
      }

      // After cancel, late messages are ignored.
      if (this.aborted) {
        return;
      }
      NetAd.isInitialized();

      // The cached ad that run posts with arg1 0 can arrive while fetchAd is still downloading, so
      // it must not abort that request. A fresh ad, a reload or an error does abort it, and the
      // handle is then cleared.
      if (this.abortInterface != null && (m.what != 1 || m.arg1 != 0)) {
        this.abortInterface.abort();
        this.abortInterface = null;
      }

      if (m.what == 1) {
        Ad ad = (Ad) m.obj;
        // The listener gets only non-null ads that pass verifyPackage for this context.
        if (ad != null && ad.verifyPackage(this.context)) {
          this.listener.onAdReceived(ad);
        }

        // After a fresh ad, the next reload is scheduled and onAdDismissed is called with null.
        if (m.arg1 != 0) {
          scheduleRetry();
          this.listener.onAdDismissed(null);
        }
      } else if (m.what == 2) {
        // The reload is handed to the listener; its result doesn't change what happens here.
        if (this.listener.loadAd()) {
            return;
        }
        return;
      } else if (m.what == -1) {
        // On error, the listener gets onAdDismissed(null) and a retry is scheduled, so failures
        // keep polling at the refresh interval.
        this.listener.onAdDismissed(null);
        scheduleRetry();
      } else {
        Log.e("PUBLIS", "unknown handle message.");
      }
    } catch (OutOfMemoryError e) {
      // An OutOfMemoryError is passed to the listener stored in Config under
      // "OutOfMemoryErrorListener", if there is one, instead of propagating.
      Config config = Config.getInstance();
      final OutOfMemoryErrorListener outOfMemoryErrorListener = (OutOfMemoryErrorListener) config.getValue("OutOfMemoryErrorListener");
      if (outOfMemoryErrorListener != null) {
        outOfMemoryErrorListener.onOutOfMemoryError();
      }
    }
  }

  /**
   * カスタムパラメータをセットします.
   * @param params カスタムパラメータ.
   */
  public final void setCustomParam(final String params) {
    this.customParam = params;
  }
  
  /**
   * キャッシュの利用設定を行います.
   * @param enabled キャッシュを使う場合はtrue, そうでない場合はfalse.
   */
  public final void setCacheEnabled(final boolean enabled) {
    // Turning caching off forces every image download and stops fetchAd from saving the new ad to
    // Config.
    this.cacheEnabled = enabled;
  }

  /**
   * 広告の取得を中止します.
   */
  public final void cancel() {
    // aborted is set first so a worker still inside fetchAd posts nothing more. Then the live
    // request is aborted and pending error, ad and reload messages are removed.
    this.aborted = true;
    if (this.abortInterface != null) {
      this.abortInterface.abort();
    }
    this.abortInterface = null;
    cancelMessages(-1);
    cancelMessages(1);
    cancelMessages(2);
  }

  /**
   * 非同期処理を実行します.
   */
  @Override
  public void run() {
    try {
      // DiskCacheのキャッシュを取得
      Config config = Config.getInstance();
      // The cached ad is given this client's context and posted without repeat, so it shows at
      // once without scheduling a reload.
      synchronized (this) {
        Ad cacheAd = (Ad) config.getValue(this.adId);
        if (cacheAd != null) {
          cacheAd.context = this.context;
          this.sendAd(cacheAd, false);
        }
      }
      // The class lock lets only one fetch run at a time across all clients. aborted is checked
      // inside it, so a client cancelled while waiting skips its fetch.
      synchronized (NetAdRestClient.class) {
        if (!this.aborted) {
          this.fetchAd();
        }
      }
    } catch (OutOfMemoryError e) {
      Config config = Config.getInstance();
      final OutOfMemoryErrorListener outOfMemoryErrorListener = (OutOfMemoryErrorListener) config.getValue("OutOfMemoryErrorListener");
      if (outOfMemoryErrorListener != null) {
        outOfMemoryErrorListener.onOutOfMemoryError();
      }
    }
  }
}
