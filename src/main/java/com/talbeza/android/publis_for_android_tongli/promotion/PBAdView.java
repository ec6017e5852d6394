/*
 * A FrameLayout that shows one ad from netad, replacing its single child each time. requestAd
 * starts a NetAdRestClient on a new thread, messages the client posts to the main-looper handler
 * are passed back to it, and a finished ad arrives through onAdReceived and onAdLoaded. loadAd,
 * from AdListener, reloads through onExpired only once the shown ad is older than
 * getExpirySeconds, which is also reported as getRefreshInterval. pauseAd blocks new requests, and
 * destroyAd ends the view for good.
 */
package com.talbeza.android.publis_for_android_tongli.promotion;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.talbeza.netad.Ad;
import com.talbeza.netad.AdListener;
import com.talbeza.netad.AdManager;
import com.talbeza.netad.NetAdRestClient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * netad の広告を1件表示するバナー。広告の取得前や取得失敗時は既定の View を表示する。
 * 表示中の広告は getExpirySeconds 秒で期限切れになり、onExpired で再取得する
 */
public class PBAdView extends FrameLayout implements AdListener {
    protected Ad ad;
    protected String adCacheIdentifier;
    private String url;
    private PublisEnhancedCreateJsonAd$JsonType jsonType = PublisEnhancedCreateJsonAd$JsonType.AUTO;
    private View defaultView;
    private boolean saveAdCache = true;
    private boolean paused = false;
    private boolean destroyed = false;
    /**
     * Zero until the first ad, so the first loadAd always passes the age check.
     */
    private long loadedTime = 0;
    private NetAdRestClient restClient;
    /**
     * Built on the main looper so the client's messages are handled there; once destroyAd has set
     * restClient to null, messages are dropped. Returning true marks every message handled.
     */
    private final Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (restClient != null) {
                restClient.handleMessage(msg);
            }
            return true;
        }
    });

    public PBAdView(Context context) {
        super(context);
    }

    public PBAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUrl(String url, PublisEnhancedCreateJsonAd$JsonType jsonType) {
        this.url = url;
        this.jsonType = jsonType;
    }

    public final void setSaveAdCache(boolean saveAdCache) {
        this.saveAdCache = saveAdCache;
    }

    public final String getAdCacheIdentifier() {
        return adCacheIdentifier;
    }

    public final void setAdCacheIdentifier(String identifier) {
        adCacheIdentifier = identifier;
    }

    public final boolean isReloadable() {
        return url != null && !destroyed;
    }

    /**
     * The default view goes on screen only while no ad has arrived; after an ad is shown, a later
     * call stores the view but leaves the screen alone.
     */
    public void setDefaultView(View view) {
        defaultView = view;
        if (ad == null && view != null) {
            removeAllViews();
            addView(view);
        }
    }

    // assets の HTML を既定の表示にする
    public final void setDefaultAssetHtml(String assetPath) {
        WebView webView = new WebView(getContext());
        webView.loadUrl("file:///android_asset/" + assetPath);
        setDefaultView(webView);
    }

    // 広告 JSON (assets など) から作成した広告を既定の表示にする
    public final void setDefaultLocalAdJson(String name, InputStream json, PublisEnhancedCreateJsonAd$JsonType jsonType) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        try {
            // read returns -1 at end of stream, which ends the loop; on IOException the method
            // returns without setting any default.
            for (int n; (n = json.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            json.close();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        Ad defaultAd = new PublisEnhancedCreateJsonAd(jsonType).create(getContext(), name, out.toString());
        if (defaultAd != null) {
            setDefaultView(createAdView(defaultAd));
        }
    }

    private View createAdView(Ad ad) {
        // Banner and HTML ads get a transparent background; every other type uses a standard view
        // on white.
        if (ad.type == Ad.AdType.BANNER) {
            return ad.createBannerView(getContext(), Color.TRANSPARENT, Color.BLACK, Color.BLUE);
        } else if (ad.type == Ad.AdType.HTML) {
            return ad.createHtmlView(getContext(), Color.TRANSPARENT, Color.BLACK, Color.BLUE);
        }
        return ad.createStandardView(getContext(), Color.WHITE, Color.BLACK, Color.BLUE);
    }

    // 広告を取得する。先に Config に保存された広告があればそれを表示してから取得する
    public final void requestAd() {
        // Skipped when no url is set, after destroyAd, or while paused.
        if (!isReloadable() || paused) {
            return;
        }
        // Only one client runs at a time: the previous one is cancelled before a new one replaces
        // it.
        if (restClient != null) {
            restClient.cancel();
        }
        AdManager.setPublisherName(url);
        restClient = new NetAdRestClient(getContext(), handler, this, new PublisEnhancedCreateJsonAd(jsonType));
        restClient.setCacheEnabled(saveAdCache);
        new Thread(restClient).start();
    }

    public final void refreshAd() {
        requestAd();
    }

    /**
     * Only blocks later requests and expiry reloads; a request already running is not cancelled.
     */
    public final void pauseAd() {
        paused = true;
    }

    // 再開時は広告を取り直す
    public final void resumeAd() {
        paused = false;
        requestAd();
    }

    /**
     * Permanent: destroyed is never cleared, so isReloadable stays false and requestAd, resumeAd
     * and loadAd do nothing afterwards.
     */
    public final void destroyAd() {
        destroyed = true;
        if (restClient != null) {
            restClient.cancel();
            restClient = null;
        }
        removeAllViews();
    }

    // 取得した広告を表示する
    public void onAdLoaded(Ad ad) {
        this.ad = ad;
        loadedTime = System.currentTimeMillis();
        removeAllViews();
        addView(createAdView(ad));
    }

    public int getExpirySeconds() {
        return 60;
    }

    // 期限切れの広告を取り直す。再取得を行った (または不要な) 場合は true
    public boolean onExpired() {
        // Returns true even when requestAd does nothing, for example with no url set.
        requestAd();
        return true;
    }

    @Override
    public final void onAdReceived(Ad ad) {
        // An ad arriving after destroyAd is ignored; one arriving while paused is still shown.
        if (!destroyed) {
            onAdLoaded(ad);
        }
    }

    @Override
    public final int getRefreshInterval() {
        return getExpirySeconds();
    }

    @Override
    public final boolean loadAd() {
        // The age is in milliseconds: with the default 60 seconds, an ad loaded 30 s ago gives
        // 30000 < 60000 and false, while one 61 s old falls through to onExpired.
        if (paused || destroyed || System.currentTimeMillis() - loadedTime < getExpirySeconds() * 1000L) {
            return false;
        }
        return onExpired();
    }

    @Override
    public final void onAdDismissed(Ad ad) {
    }

    // 作品を開く広告は、表示中の画面に作品の表示を依頼する
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // On ACTION_DOWN over an ad with a content id, a registered controller receives the
        // request and the touch is consumed, so the child view never sees it; with no controller
        // doAction returns false and the touch passes on.
        if (event.getAction() == MotionEvent.ACTION_DOWN && ad != null && ad.getContentId() != null
                && PublisEnhancedCreateJsonAd$NetAdActionViewController.doAction(new PublisEnhancedCreateJsonAd$NetAdJsonInfoAction(ad.getContentId()))) {
            return true;
        }
        return super.onInterceptTouchEvent(event);
    }
}
