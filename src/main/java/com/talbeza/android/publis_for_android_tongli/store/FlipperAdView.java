/*
 * A PBAdView for one slot of an AdViewFlipper, sharing its owner's views list and counters.
 * onAdLoaded rejects live ads that duplicate a tracked one and may retry. It then detaches an
 * attached copy of itself, stores live ads in Config under its slot identifier and passes itself
 * to the listener. onExpired limits refreshes to one per hour and sends cached views back through
 * the flipper's reload path.
 */
package com.talbeza.android.publis_for_android_tongli.store;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import com.talbeza.android.publis_for_android_tongli.promotion.PBAdView;
import com.talbeza.android.publis_for_android_tongli.promotion.PublisEnhancedCreateJsonAd;
import com.talbeza.android.util.ImageViewUtil;
import com.talbeza.netad.Ad;
import com.talbeza.netad.Config;

import java.util.Iterator;
import com.talbeza.android.publis_for_android_tongli.promotion.PublisEnhancedCreateJsonAd$JsonType;
import com.talbeza.android.publis_for_android_tongli.promotion.PublisEnhancedCreateJsonAd$NetAdJsonInfo;

class FlipperAdView extends PBAdView {
    private String url;
    private AdViewFlipperInterface listener;
    /**
     * The owner whose views list and counters this view reads and changes directly.
     */
    final AdViewFlipper flipper;

    public FlipperAdView(AdViewFlipper parent, Context context) {
        super(context);
        this.flipper = parent;
    }

    final String getUrl() {
        return this.url;
    }

    @Override
    public void setUrl(String url, PublisEnhancedCreateJsonAd$JsonType jsonType) {
        super.setUrl(url, jsonType);
        this.url = url;
    }

    final void setListener(AdViewFlipperInterface listener) {
        this.listener = listener;
    }

    /**
     * True if any tracked ad, this view included, has this identifier.
     */
    private boolean containsAdWithUrl(String url) {
        FlipperAdView news = this.findByIdentifier(url);
        return news != null;
    }

    /**
     * Removes a different tracked ad with this identifier; it returns true only then and never
     * removes this view.
     */
    private boolean replaceDuplicate(String url) {
        FlipperAdView news = this.findByIdentifier(url);
        if (news != null && !news.equals(this)) {
            this.flipper.removeFlipperView(news);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Matches on adCacheIdentifier and returns the first tracked ad with an equal value; a null
     * identifier gives null.
     */
    private FlipperAdView findByIdentifier(String identifier) {
        if (identifier != null) {
            Iterator iterator = this.flipper.views.iterator();

            while (iterator.hasNext()) {
                Pair pair = (Pair)iterator.next();
                if (pair.first instanceof FlipperAdView) {
                    FlipperAdView adView = (FlipperAdView)pair.first;
                    String adIdentifier = adView.adCacheIdentifier;
                    if (adIdentifier != null && adIdentifier.equals(identifier)) {
                        return adView;
                    }
                }
            }

            return null;
        } else {
            FlipperAdView news = null;
            return news;
        }
    }

    @Override
    public final void onAdLoaded(Ad ad) {
        boolean needCreateView = true;
        if (!this.url.contains("_cache_") && !this.flipper.restoring) {
            needCreateView = this.checkReceivedAd(ad, this.adCacheIdentifier);
            if (!needCreateView) {
                if (!this.url.contains("_cache_") && this.isReloadable() && this.flipper.loadedAdCount < 3 && this.flipper.retryCount < 3) {
                    this.flipper.reloadCachedAd();
                    ++this.flipper.retryCount;
                }

                return;
            }
        } else if (this.flipper.cachedAdCount > 0) {
            --this.flipper.cachedAdCount;
        }

        this.flipper.retryCount = 0;

        // If this view is already attached (a reload of a shown ad), it is detached and untracked,
        // so the listener adds it back with a fresh time as the newest entry.
        for(int i = 0; i < this.flipper.getChildCount(); ++i) {
            View child = this.flipper.getChildAt(i);
            if (child instanceof FlipperAdView && child.equals(this)) {
                Iterator iterator = this.flipper.views.iterator();

                while(iterator.hasNext()) {
                    Pair pair = (Pair)iterator.next();
                    if (pair.first instanceof FlipperAdView && ((View)pair.first).equals(child)) {
                        this.flipper.views.remove(pair);
                        break;
                    }
                }

                this.flipper.stopFlipping();
                this.flipper.removeView(child);
                ImageViewUtil.releaseImages((ViewGroup)child);
                this.flipper.startFlipping();
                this.invalidate();
                break;
            }
        }

        super.onAdLoaded(ad);
        // Only live ads are written to Config, and a missing identifier falls back to a free slot,
        // so restoreCache can find the ad later.
        if (!this.url.contains("_cache_") && !this.flipper.restoring) {
            Config config = Config.getInstance();
            String identifier = this.adCacheIdentifier;
            if (identifier == null) {
                identifier = this.flipper.buildCacheIdentifier(this.flipper.nextCacheIndex());
            }

            config.store(identifier, ad);
        }

        if (this.listener != null) {
            this.listener.onAdReceived(this);
        }
    }

    // 受信した広告が表示中の広告と重複していなければtrue
    private boolean checkReceivedAd(Ad received, String receivedIdentifier) {
        if (received == null) {
            return false;
        }

        Bitmap bitmap = received.getBitmap(100);
        if (bitmap == null) {
            return false;
        }

        for(Iterator iter = this.flipper.views.iterator(); iter.hasNext(); ) {
            Pair pair = (Pair)iter.next();
            if (pair.first instanceof FlipperAdView) {
                FlipperAdView news = (FlipperAdView)pair.first;
                Ad exist = news.ad;
                if (exist != null) {
                    if (exist.isSameAs(received)) {
                        Log.e("PUBLIS", "##checkReceivedAd : ad is same!!");
                        return false;
                    }

                    Bitmap b2 = exist.getBitmap(100);
                    if (b2 != null && b2.equals(bitmap)) {
                        if (this.containsAdWithUrl(receivedIdentifier)) {
                            if (this.replaceDuplicate(receivedIdentifier)) {
                                --this.flipper.loadedAdCount;
                            }

                            return true;
                        }

                        Log.e("PUBLIS", "##checkReceivedAd : bitmap is same!!");
                        return false;
                    }

                    // These casts assume every ad here is a NetAdJsonInfo.
                    PublisEnhancedCreateJsonAd$NetAdJsonInfo r = (PublisEnhancedCreateJsonAd$NetAdJsonInfo)received;
                    String receivedUrl = r.getImageUrl();
                    if (receivedUrl != null) {
                        Uri u1 = Uri.parse(receivedUrl);
                        String receivedImageUrl = u1.getQueryParameter("u");
                        PublisEnhancedCreateJsonAd$NetAdJsonInfo e = (PublisEnhancedCreateJsonAd$NetAdJsonInfo)exist;
                        String existUrl = e.getImageUrl();
                        if (existUrl != null) {
                            Uri u2 = Uri.parse(existUrl);
                            String existImageUrl = u2.getQueryParameter("u");
                            if (existImageUrl != null && existImageUrl.equals(receivedImageUrl)) {
                                if (this.containsAdWithUrl(receivedIdentifier)) {
                                    if (this.replaceDuplicate(receivedIdentifier)) {
                                        --this.flipper.loadedAdCount;
                                    }

                                    return true;
                                }

                                Log.e("PUBLIS", "##checkReceivedAd : Image url is same!! url=" + existImageUrl);
                                return false;
                            }
                        }
                    }
                }
            }
        }

        return true;
    }

    @Override
    public final int getExpirySeconds() {
        return 3600;
    }

    @Override
    public final boolean onExpired() {
        if (this.flipper.lastRequestTime == 0L) {
            this.flipper.lastRequestTime = System.currentTimeMillis();
        } else {
            long current = System.currentTimeMillis();
            if (this.flipper.lastRequestTime + 3600000L > current) {
                return true;
            }

            this.flipper.lastRequestTime = current;
        }

        // Clearing the counters allows a new round of up to three loads and three retries.
        this.flipper.loadedAdCount = 0;
        this.flipper.retryCount = 0;
        this.flipper.cachedAdCount = 0;
        boolean needExplicitRequest = true;
        // A cached view with a listener reloads through the flipper's base name instead of the
        // superclass refresh.
        if (this.url.contains("_cache_") && this.listener != null) {
            this.listener.onReloadRequested();
            needExplicitRequest = false;
        }

        return needExplicitRequest ? super.onExpired() : true;
    }
}
