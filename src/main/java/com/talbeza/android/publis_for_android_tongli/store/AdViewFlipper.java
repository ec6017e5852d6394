/*
 * A ViewFlipper that shows up to three children, fading between them every 10 seconds. Each child
 * is either a FlipperAdView banner or an ImageView built from an asset file as a default image.
 * The views list pairs each tracked child with the millisecond time it was added; that time picks
 * the oldest ad to evict and is also the key of imageFileNames, so images can be rebuilt after
 * pause. Ads are cached in the Config singleton under "<cacheBaseName>_cache_<n>" for n from 0 to
 * 2, so restoreCache must set the base name before any load or cache lookup. Ads come back through
 * listener, which attaches them and chains further requests until three have loaded, while pause
 * and resume detach and rebuild the children in rotation order.
 */
package com.talbeza.android.publis_for_android_tongli.store;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.talbeza.android.publis_for_android_tongli.promotion.PublisEnhancedCreateJsonAd;
import com.talbeza.android.util.BitmapUtils;
import com.talbeza.android.util.ImageViewUtil;
import com.talbeza.netad.Ad;
import com.talbeza.netad.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import com.talbeza.android.publis_for_android_tongli.promotion.PublisEnhancedCreateJsonAd$JsonType;
import com.talbeza.android.publis_for_android_tongli.promotion.PublisEnhancedCreateJsonAd$NetAdJsonInfo;

/**
 * 広告・イメージフリッパー。
 * FlipperAdViewやAdViewFlipperInterfaceと密接に関係付いています。
 */
class AdViewFlipper extends ViewFlipper {
    /**
     * Counts ads accepted by listener since the last expiry reset; once it reaches 3, no further
     * chained reloads happen.
     */
    volatile int loadedAdCount = 0;
    /**
     * Counts cached or resumed ads still expected to load; FlipperAdView.onAdLoaded decrements it
     * for each cache load.
     */
    volatile int cachedAdCount = 0;
    /**
     * Counts reloads caused by rejected duplicates; FlipperAdView caps it at 3 and resets it when
     * an ad is accepted.
     */
    volatile int retryCount = 0;
    boolean paused = false;
    boolean destroyed = false;
    /**
     * Time of the last accepted expiry refresh, used by FlipperAdView.onExpired to allow at most
     * one refresh per hour; 0 means none yet.
     */
    long lastRequestTime = 0;
    /**
     * True only while resume rebuilds children; it stops chained reloads and the duplicate check
     * and cache writes in FlipperAdView.onAdLoaded.
     */
    boolean restoring = false;
    private String cacheBaseName;
    // 画像の追加時刻 -> 画像ファイル名
    private final HashMap imageFileNames = new HashMap();
    /**
     * Holds Pair(child view, Long add time) in insertion order; it can differ from the attached
     * children, for example while paused.
     */
    final ArrayList views;

    private final AdViewFlipperInterface listener = new AdViewFlipperInterface() {
        @Override
        public final void onReloadRequested() {
            reloadCachedAd();
        }

        // Gets each accepted ad, tracks and attaches it, then may request the next live ad.
        @Override
        public final void onAdReceived(FlipperAdView news) {
            // A view that is already tracked is not added again; it keeps its existing pair.
            boolean replaced = false;
            Iterator iter;
            for (iter = views.iterator(); iter.hasNext(); ) {
                if (((View)((Pair)iter.next()).first).equals(news)) {
                    replaced = true;
                    break;
                }
            }
            if (!replaced) {
                // With three tracked entries, one must go. The default is the oldest ad, but if
                // the new ad has an identifier, the first image entry or the first ad with the
                // same cache identifier (whichever comes first in list order) is removed instead.
                if (AdViewFlipper.this.views.size() >= 3) {
                    View obsolete = AdViewFlipper.this.findEvictableView();
                    String url = news.getAdCacheIdentifier();
                    if (url != null) {
                        for (iter = AdViewFlipper.this.views.iterator(); iter.hasNext(); ) {
                            Pair pair = (Pair)iter.next();
                            if (!(pair.first instanceof FlipperAdView)) {
                                obsolete = (View)pair.first;
                                break;
                            }

                            String identifier = ((FlipperAdView)pair.first).getAdCacheIdentifier();
                            if (identifier != null && identifier.equals(url)) {
                                obsolete = (View)pair.first;
                                break;
                            }
                        }
                    }

                    AdViewFlipper.this.removeFlipperView(obsolete);
                }

                AdViewFlipper.this.views.add(new Pair(news, System.currentTimeMillis()));
            }

            // Checks the attached children separately from views, keeping at most two before news
            // is attached.
            if (AdViewFlipper.this.getChildCount() >= 3) {
                AdViewFlipper.this.removeFlipperView(AdViewFlipper.this.findEvictableView());
            }

            if (!AdViewFlipper.this.paused && !AdViewFlipper.this.destroyed) {
                AdViewFlipper.this.stopFlipping();
                AdViewFlipper.this.addView(news);
                AdViewFlipper.this.startFlipping();
                AdViewFlipper.this.invalidate();
            } else {
                if (AdViewFlipper.this.paused) {
                    news.pauseAd();
                }

                if (AdViewFlipper.this.destroyed) {
                    news.destroyAd();
                }
            }

            if (AdViewFlipper.this.restoring) {
                return;
            } else if (AdViewFlipper.this.paused) {
                return;
            } else if (AdViewFlipper.this.destroyed) {
                return;
            } else {
                // Only a live reloadable ad chains a request. Example: after the first live ad,
                // loadedAdCount becomes 1 and reloadCachedAd runs; after the third, it is 3 and
                // the chain stops.
                String url = news.getUrl();
                ++AdViewFlipper.this.loadedAdCount;
                if (!url.contains("_cache_") && news.isReloadable() && AdViewFlipper.this.loadedAdCount < 3) {
                    AdViewFlipper.this.reloadCachedAd();
                }
            }
        }
    };

    /**
     * Children rotate every 10,000 ms with the platform fade_in and fade_out animations.
     */
    public AdViewFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.destroyed = false;
        this.setFlipInterval(10000);
        this.views = new ArrayList();
        this.setInAnimation(AnimationUtils.loadAnimation(
                context, android.R.anim.fade_in));
        this.setOutAnimation(AnimationUtils.loadAnimation(
                context, android.R.anim.fade_out));
    }

    /**
     * Linear search by equals; returns null for a view that is not tracked.
     */
    private Pair findPair(View view) {
        Pair retVal = null;

        Iterator iterator;
        for (iterator = this.views.iterator(); iterator.hasNext(); ) {
            Pair obj = (Pair)iterator.next();
            if (view.equals(obj.first)) {
                retVal = obj;
                break;
            }
        }

        return retVal;
    }

    /**
     * Example: base "top" and index 2 give "top_cache_2". A null base name makes the StringBuilder
     * constructor throw NullPointerException.
     */
    String buildCacheIdentifier(int index) {
        return (new StringBuilder(this.cacheBaseName)).append("_cache_").append(String.valueOf(index)).toString();
    }

    /**
     * A cached BANNER counts only if isValid() holds, while an HTML entry counts as soon as it
     * exists; other types and missing entries give false.
     */
    private static boolean hasValidAd(String identifier) {
        boolean retval = false;
        Object value = Config.getInstance().getValue(identifier);
        if (value != null && value instanceof PublisEnhancedCreateJsonAd$NetAdJsonInfo) {
            PublisEnhancedCreateJsonAd$NetAdJsonInfo jsonInfo = (PublisEnhancedCreateJsonAd$NetAdJsonInfo)value;
            if (jsonInfo.type == Ad.AdType.BANNER && jsonInfo.isValid()) {
                retval = true;
            } else if (jsonInfo.type == Ad.AdType.HTML) {
                retval = true;
            }
        }

        return retval;
    }

    /**
     * Detaches the view, drops its tracking pair and releases its bitmaps; a null view is ignored.
     * For an image, the file-name entry keyed by its time is also removed, so resume will not
     * rebuild it; time 0 means the view was not tracked.
     */
    void removeFlipperView(View view) {
        if (view == null) {
            return;
        }

        if (this.getChildCount() != 0) {
            this.stopFlipping();
            this.removeView(view);
            this.startFlipping();
            this.invalidate();
        }

        long time = 0;
        Pair pair;
        Iterator iterator;
        for (iterator = this.views.iterator(); iterator.hasNext(); ) {
            pair = (Pair)iterator.next();
            if (((View)pair.first).equals(view)) {
                time = (Long)pair.second;
                // The loop breaks right after removal, so the iterator is never advanced over the
                // modified list.
                this.views.remove(pair);
                break;
            }
        }

        if (view instanceof ViewGroup) {
            ImageViewUtil.releaseImages((ViewGroup)view);
        } else if (view instanceof ImageView) {
            ImageViewUtil.releaseImage((ImageView)view);
            if (time != 0) {
                this.imageFileNames.remove(time);
            }
        }
    }

    /**
     * Requests only when no slot holds a valid cached ad, or when fewer than three are cached and
     * fewer than three have loaded. A base-name URL gets a free slot from nextCacheIndex, while a
     * "_cache_" URL keeps its own identifier, so reloading slot 1 writes back to slot 1. Writing
     * to Config happens in FlipperAdView.onAdLoaded.
     */
    private synchronized void loadAd(String url) {
        if (!this.paused && !this.destroyed) {
            if (!this.hasCachedAd() || this.cachedAdCount < 3 && this.loadedAdCount < 3) {
                FlipperAdView view = new FlipperAdView(this, this.getContext());
                view.setUrl(url, PublisEnhancedCreateJsonAd$JsonType.TOP_BANNER);
                view.setSaveAdCache(false);
                view.setListener(this.listener);
                if (!url.contains("_cache_")) {
                    view.setAdCacheIdentifier(this.buildCacheIdentifier(this.nextCacheIndex()));
                } else {
                    view.setAdCacheIdentifier(url);
                }
                view.requestAd();
            }
        }
    }

    /**
     * Returns the first non-ad entry at once; otherwise it returns the ad with the smallest time,
     * and on equal times the later entry wins. Example: times 100, 50, 50 pick the third. An empty
     * list gives null, which removeFlipperView ignores.
     */
    final View findEvictableView() {
        Pair selected = null;

        Pair pair;
        Iterator iterator;
        for (iterator = this.views.iterator(); iterator.hasNext(); ) {
            pair = (Pair)iterator.next();
            if (!(pair.first instanceof FlipperAdView)) {
                return (View)pair.first;
            }

            if (selected == null) {
                selected = pair;
            } else if (((Long)selected.second).compareTo((Long)pair.second) >= 0) {
                selected = pair;
            }
        }

        return selected != null ? (View)selected.first : null;
    }

    /**
     * Flipping is stopped first and restarted only when an image is added.
     */
    private void setImageFromFile(String file_name) {
        if (file_name == null) {
            Log.e("PUBLIS", "### setImage error end. file_name == null!!");
            return;
        }

        this.stopFlipping();

        if (this.getChildCount() >= 3) {
            this.removeFlipperView(this.findEvictableView());
        }

        ImageView image = null;
        if (file_name == null) {
            Log.e("PUBLIS", "### createImageView error end. file_name == null!!");
        } else {
            Bitmap bmp = BitmapUtils.loadAssetBitmap(this.getContext(), file_name);
            if (bmp == null) {
                Log.e("PUBLIS", "### createImageView error end. bmp == null!!");
            } else {
                image = StoreUtils.createFittedImageView(this.getContext(), bmp);
            }
        }

        if (image == null) {
            Log.e("PUBLIS", "### setImage error end. image == null!!");
        } else {
            this.addView(image);
            this.startFlipping();
            this.invalidate();
            // If this file name was already recorded (for example during resume), its old pair is
            // replaced in place with the new image and a new time, keeping its position in views;
            // otherwise the image is appended. Either way, the map is keyed again by the new time.
            long time = -1;
            Iterator keyIterator;
            for (keyIterator = this.imageFileNames.keySet().iterator(); keyIterator.hasNext(); ) {
                Long obj = (Long)keyIterator.next();
                if (((String)this.imageFileNames.get(obj)).equals(file_name)) {
                    time = obj;
                    break;
                }
            }

            long newTime = System.currentTimeMillis();
            if (time >= 0) {
                Iterator iterator;
                for (iterator = this.views.iterator(); iterator.hasNext(); ) {
                    Pair pair = (Pair)iterator.next();
                    if ((Long)pair.second == time) {
                        this.views.set(this.views.indexOf(pair), new Pair(image, newTime));
                        break;
                    }
                }

                this.imageFileNames.remove(time);
            } else {
                this.views.add(new Pair(image, newTime));
            }

            this.imageFileNames.put(newTime, file_name);
        }
    }

    /**
     * True if any of slots 0 to 2 holds an ad that hasValidAd accepts.
     */
    private boolean hasCachedAd() {
        boolean exist = false;

        for (int i = 0; i < 3; ++i) {
            String identifier = this.buildCacheIdentifier(i);
            if (hasValidAd(identifier)) {
                exist = true;
                break;
            }
        }

        return exist;
    }

    /**
     * Returns the lowest slot in 0..2 not used by an attached ad. Example: slots [0,2] in use give
     * 1, and [0,1] give 2. With no attached ads, the list is empty and the child count is returned
     * (0 with no children). If slots 0, 1 and 2 are all used by three children, the value stays 3
     * and the slot of child 0 is reused, cast as a FlipperAdView.
     */
    final int nextCacheIndex() {
        int childCount = this.getChildCount();
        ArrayList list = new ArrayList();

        int i;
        for(i = 0; i < this.getChildCount(); ++i) {
            View child = this.getChildAt(i);
            if (child instanceof FlipperAdView) {
                FlipperAdView adView = (FlipperAdView)child;
                int index = parseCacheIndex(adView);
                if (index >= 0) {
                    list.add(index);
                }
            }
        }

        i = 0;

        int found2;
        for (found2 = 3; i < found2; ++i) {
            if (list.isEmpty()) {
                break;
            }

            Collections.sort(list);
            if (i >= list.size() || (Integer)list.get(i) != i) {
                childCount = i;
                break;
            }
        }

        if (childCount == 3) {
            FlipperAdView v = (FlipperAdView) this.getChildAt(0);
            childCount = parseCacheIndex(v);
        }

        return childCount;
    }

    /**
     * Takes the number after the last "_cache_": "top_cache_2" splits into ["top","2"] and gives
     * 2. A missing identifier or marker gives -1, and a non-numeric suffix throws
     * NumberFormatException.
     */
    private static int parseCacheIndex(FlipperAdView view) {
        int index = -1;
        String identifier = view.getAdCacheIdentifier();
        if (identifier != null) {
            String[] s = identifier.split("_cache_");
            if (s.length > 1) {
                index = Integer.valueOf(s[s.length - 1]);
            }
        }

        return index;
    }

    /**
     * Pauses every ad child, then detaches and releases all children while keeping their pairs in
     * views. Pairs are reordered to start at the current view and follow rotation order: with
     * children A, B, C and current B, the result is [B, C, A]. Counters are cleared so resume can
     * count again.
     */
    public final void pause() {
        if (!this.paused) {
            this.paused = true;
            this.stopFlipping();
            int childCount = this.getChildCount();
            if (childCount > 0) {
                ArrayList savedViews = new ArrayList();
                View currentView = this.getCurrentView();
                int index0offset = -1;

                Pair pair;
                pair = this.findPair(currentView);
                if (pair != null) {
                    savedViews.add(0, pair);
                }

                int i;
                for (i = 0; i < childCount; ++i) {
                    View child = this.getChildAt(i);
                    if (child instanceof FlipperAdView) {
                        FlipperAdView flipper = (FlipperAdView)child;
                        flipper.pauseAd();
                    }

                    pair = this.findPair(child);
                    if (pair != null) {
                        if (index0offset != -1) {
                            savedViews.add(index0offset, pair);
                            ++index0offset;
                        } else if (child.equals(currentView)) {
                            index0offset = 1;
                        } else {
                            savedViews.add(pair);
                        }
                    }
                }

                ImageViewUtil.releaseImages(this);
                this.removeAllViews();
                if (!savedViews.isEmpty()) {
                    this.views.clear();
                    this.views.addAll(savedViews);
                }
            }

            this.cachedAdCount = 0;
            this.retryCount = 0;
        }
    }

    /**
     * Walks views in the saved order. Each ad adds to cachedAdCount and is resumed, and each image
     * is rebuilt from the file name stored under its time. restoring stays true meanwhile, so
     * these loads do not chain requests or rewrite the cache.
     */
    public final void resume() {
        if (this.paused) {
            this.paused = false;
            this.restoring = true;

            Pair pair;
            String file_name;
            for (Iterator iterator = this.views.iterator(); iterator.hasNext(); ) {
                pair = (Pair)iterator.next();
                if (pair.first instanceof FlipperAdView) {
                    ++this.cachedAdCount;
                    FlipperAdView flipper = (FlipperAdView)pair.first;
                    flipper.resumeAd();
                } else {
                    file_name = (String)this.imageFileNames.get(pair.second);
                    if (file_name != null) {
                        this.setImageFromFile(file_name);
                    }
                }
            }

            this.restoring = false;
            this.startFlipping();
            this.invalidate();
        }
    }

    /**
     * Must run before other cache work because it sets the base name. Each valid slot is loaded
     * and counted after its request, so loadAd's cachedAdCount < 3 check passes for all three
     * slots (counts 0, 1 and 2).
     */
    final void restoreCache(String baseName) {
        this.cacheBaseName = baseName;
        if (this.hasCachedAd()) {
            String identifier;

            for (int i = 0; i < 3; ++i) {
                identifier = this.buildCacheIdentifier(i);
                if (hasValidAd(identifier)) {
                    this.loadAd(identifier);
                    ++this.cachedAdCount;
                }
            }
        }
    }

    /**
     * Adds the asset image only when fewer than three slots hold valid ads. Example: two valid
     * slots show the image, three skip it. A null name is also skipped.
     */
    final void setDefaultImage(String file_name) {
        int adCount;
        if (file_name != null) {
            adCount = 0;

            for (int i = 0; i < 3; ++i) {
                String identifier = this.buildCacheIdentifier(i);
                if (hasValidAd(identifier)) {
                    ++adCount;
                }
            }

            if (adCount < 3) {
                this.setImageFromFile(file_name);
                return;
            }
        }

        Log.e("PUBLIS", "### setDefaultImage skip. file_name == null or cache is exist!!");
    }

    /**
     * Loads with the bare base name, which has no "_cache_" marker, so loadAd treats it as a live
     * request with a new slot; nothing happens before restoreCache.
     */
    final void reloadCachedAd() {
        if (this.cacheBaseName != null) {
            this.loadAd(this.cacheBaseName);
        }

    }

    /**
     * Setting destroyed first makes later callbacks destroy arriving ads instead of attaching
     * them.
     */
    final void destroy() {
        this.destroyed = true;
        Iterator iterator = this.views.iterator();

        while(iterator.hasNext()) {
            Pair pair = (Pair)iterator.next();
            if (pair.first instanceof FlipperAdView) {
                ((FlipperAdView)pair.first).destroyAd();
            }
        }

        ImageViewUtil.releaseImages(this);
        this.removeAllViews();
        this.cachedAdCount = 0;
        this.retryCount = 0;
        this.imageFileNames.clear();
    }
}
