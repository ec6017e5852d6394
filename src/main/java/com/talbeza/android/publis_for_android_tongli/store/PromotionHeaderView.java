/*
 * Builds a vertical promotion header from an inflated layout. loadBanners binds each configured
 * banner slot to one of three widget kinds: an ad view, a flipping ad view or a cover gallery. The
 * choice comes from StoreConfig arrays read at the same index. Bound ad widgets go into two lists,
 * plus one gallery reference. Window visibility, resume/pause, network reconnects and detach all
 * walk those same holders. setManagers must run before loadBanners, because the gallery is bound
 * to the managers it stores and it registers the network observer that onDetachedFromWindow later
 * removes from the same connection.
 */
package com.talbeza.android.publis_for_android_tongli.store;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talbeza.android.publis_for_android_tongli.R;
import com.talbeza.android.publis_for_android_tongli.common.MGFileManager;
import com.talbeza.android.publis_for_android_tongli.common.MGPurchaseContentsManager;
import com.talbeza.android.publis_for_android_tongli.common.NetworkConnection;
import com.talbeza.android.publis_for_android_tongli.common.ObserverNotificationInfo;
import com.talbeza.android.publis_for_android_tongli.common.SLIM;
import com.talbeza.android.publis_for_android_tongli.promotion.PBAdView;
import com.talbeza.android.publis_for_android_tongli.promotion.PublisEnhancedCreateJsonAd;
import com.talbeza.android.util.BitmapUtils;
import com.talbeza.android.util.ImageViewUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;
import com.talbeza.android.publis_for_android_tongli.common.ObserverNotificationInfo$NetworkConnectionInfo$NotifyType;
import com.talbeza.android.publis_for_android_tongli.common.ObserverNotificationInfo$NetworkConnectionInfo;
import com.talbeza.android.publis_for_android_tongli.common.ObserverNotificationInfo$ObserverType;
import com.talbeza.android.publis_for_android_tongli.promotion.PublisEnhancedCreateJsonAd$JsonType;

class PromotionHeaderView extends LinearLayout
{
    /** PromotionViewのコンテキスト */
    private final Context context;

    /** レイアウトファイルからView生成するための親となるクラス */
    private LayoutInflater inflater;
    /** PromotionHeaderViewのContainerとなるクラス */
    private LinearLayout container;

    /** ネットワークの状態監視 */
    private NetworkConnection networkConnection;

    /**
     * Filled only by loadBanners with BANNER_DEFAULT slots; while empty, resume, pause, reconnect
     * and detach skip these views.
     */
    final ArrayList <PBAdView> pbAdViews = new ArrayList <PBAdView> ();
    /**
     * Filled only by loadBanners with BANNER_SWITCH slots, in StoreConfig order.
     */
    final ArrayList <AdViewFlipper> flipperViews = new ArrayList <AdViewFlipper> ();
    /**
     * Stays null until a BANNER_GALLERY slot is loaded and is reset to null by release; every use
     * of it checks for null first.
     */
    private CoverGalleryView galleryView;

    /** ファイル管理 */
    private MGFileManager fileManager;

    /** 購入コンテンツ管理 */
    private MGPurchaseContentsManager contentsManager;

    /** プロモーションヘッダに設置するバナーの種類 */
    enum PromotionBannerType
    {
        /** デフォルトのバナーとして動作 */
        BANNER_DEFAULT,
        /** 切り替え表示を行うバナーとして動作 */
        BANNER_SWITCH,
        /** ギャラリーを表示するバナーとして動作 */
        BANNER_GALLERY,
    }

    /** ネットワークイベントを監視するオブジェクト */
    private final Observer networkObserver = new Observer() {
        @Override
        public void update(Observable observable, Object data)
        {
            // data is cast to ObserverNotificationInfo unchecked, so every notification from this
            // connection must carry that type.
            ObserverNotificationInfo$NetworkConnectionInfo ncInfo = ((ObserverNotificationInfo)data).networkConnectionInfo;
            // Only a connected notification of the network-connection type triggers a reload;
            // disconnects and other types leave the banners as they are.
            if((ObserverNotificationInfo$ObserverType.NETWORK_CONNECTION_OBSERVER == ((ObserverNotificationInfo)data).type)&&(ncInfo.notifyType == ObserverNotificationInfo$NetworkConnectionInfo$NotifyType.NETWORK_CONNECTED))
            {
                // ネットワーク接続可能なのでPBAdViewのAd更新
                for(PBAdView pbAdView : pbAdViews)
                {
                    // Plain ad views fetch their ad again from the URL set in loadBanners.
                    pbAdView.refreshAd();
                }

                // AdViewFlipperのAd更新
                for(AdViewFlipper adFlipper : flipperViews)
                {
                    // Flippers reload from the cache restored in loadBanners rather than being
                    // given a URL here.
                    adFlipper.reloadCachedAd();
                }
            }
        }
    };

    /**
     * PromotionHeaderViewを作成する
     */
    public PromotionHeaderView(final Context context)
    {
        super(context);

        // context must be assigned before init(), which reads it to get the LayoutInflater.
        this.context = context;
        // 各種パラメータの定義
        init();
    }

    /**
     * PromotionHeaderViewを作成する
     */
    public PromotionHeaderView(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);

        this.context = context;
        // 各種パラメータの定義
        init();
    }

    /**
     * 各種パラメータの定義
     */
    private void init()
    {
        // 自身Viewの表示領域定義
        this.setLayoutParams(new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.FILL_PARENT,
            LinearLayout.LayoutParams.FILL_PARENT
        ));
        // Vertical orientation stacks the inflated container on top; views appended later with
        // addView (PromotionView adds its list banners this way) go below it.
        this.setOrientation(LinearLayout.VERTICAL);

        // xmlからViewの生成を行う親インスタンスの定義
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // PromotionHeaderViewのレイアウトの設定
        container = (LinearLayout) inflater.inflate(R.layout.promotion_header_view, null);
        // 自身Viewの下にレイアウトをContainer
        this.addView(container);
    }

    /**
     * 使用広告を再開する
     */
    private void resumeAds()
    {
        // Also runs each time the window becomes visible, so every widget must tolerate repeated
        // resume calls.
        for(PBAdView pbAdView : pbAdViews)
        {
            pbAdView.resumeAd();
        }

        for(AdViewFlipper adFlipper : flipperViews)
        {
            adFlipper.resume();
        }

        // galleryView is null when no gallery slot was configured or after release().
        if(galleryView != null)
        {
            galleryView.showContents();
        }
    }

    /**
     * 使用広告を停止する
     */
    private void pauseAds()
    {
        // Mirror of resumeAds, reached from pause() and from any non-VISIBLE window visibility.
        for(PBAdView pbAdView : pbAdViews)
        {
            pbAdView.pauseAd();
        }

        for(AdViewFlipper adFlipper : flipperViews)
        {
            adFlipper.pause();
        }

        if(galleryView != null)
        {
            galleryView.hideContents();
        }
    }

    /**
     * プロモーションヘッダに設置している各種バナーの初期化・カバーギャラリーの読み込みを行う
     */
    final void loadBanners()
    {
        // StoreConfigに記載されているヘッダの各バナーを初期化
        for(int i = 0; i < StoreConfig.viewIds.length; i++)
        {
            // バナーの id
            final int bannerId = StoreConfig.viewIds[i];
            // バナーのデフォルト画像ファイル名
            final String defalutImage = StoreConfig.promotionImagePaths[i];
            // バナーの種類
            final PromotionBannerType headerBanner = StoreConfig.promotionBannerTypes[i];
            // バナーのURL
            final String bannerUrl = SLIM.decode(StoreConfig.promotionAdUrls[i]);

            // Example: if promotionBannerTypes[0] is BANNER_SWITCH, the view with viewIds[0] is
            // cast to AdViewFlipper and given promotionImagePaths[0] and the decoded
            // promotionAdUrls[0]. All four arrays are indexed by i, so each must be at least as
            // long as viewIds. The view behind each id must be of the class its case casts to.
            switch(headerBanner)
            {
            case BANNER_DEFAULT:
                // バナーはPBAdViewを使用する
                PBAdView defPbAd = (PBAdView)container.findViewById(bannerId);

                // The suffix picks the default form: a name such as "top.json" is opened from
                // assets as a JSON ad; any other name is decoded as a bitmap.
                if(defalutImage.endsWith(".json"))
                {
                    // デフォルト画像はJson形式
                    try
                    {
                        defPbAd.setDefaultLocalAdJson(defalutImage, context.getAssets().open(defalutImage), PublisEnhancedCreateJsonAd$JsonType.AUTO);
                    }
                    catch (IOException e)
                    {
                        // On a failed asset read the banner has no default, but setUrl and
                        // refreshAd below still run.
                        e.printStackTrace();
                    }
                }
                else
                {
                    // デフォルト画像をBitmapに変更
                    Bitmap defBmp = BitmapUtils.loadAssetBitmap(context, defalutImage);
                    // デフォルトの表示をImageViewから変更
                    ImageView adDef = StoreUtils.createFittedImageView(context, defBmp);
                    // A null ImageView is only logged; it is still passed to setDefaultView.
                    if (adDef == null)
                    {
                        Log.e("PUBLIS", "initDefaultBanner error because imageView can not be created!");
                    }
                    defPbAd.setDefaultView(adDef);
                }

                // The URL is set after the default, so the default is already in place when
                // refreshAd starts fetching.
                defPbAd.setUrl(bannerUrl, PublisEnhancedCreateJsonAd$JsonType.AUTO);
                defPbAd.refreshAd();

                // Registered so that reconnects, pause/resume and detach reach this banner.
                pbAdViews.add(defPbAd);
                break;
                
            case BANNER_SWITCH:
                // バナーはAdViewFlipperを使用する
                AdViewFlipper swPbAd = (AdViewFlipper)container.findViewById(bannerId);
                // The cache for this URL is restored first, so that reloadCachedAd has content;
                // the default image covers an empty cache.
                swPbAd.restoreCache(bannerUrl);
                swPbAd.setDefaultImage(defalutImage);
                swPbAd.reloadCachedAd();

                this.flipperViews.add(swPbAd);
                break;
            // Only one gallery reference is kept; if several slots were BANNER_GALLERY, the last
            // one processed wins.
            case BANNER_GALLERY:
                // バナーはCoverGalleryViewを使用する
                this.galleryView = (CoverGalleryView)container.findViewById(bannerId);
                // ギャラリーのファイルオブジェクトを設定
                this.galleryView.bindManagers(contentsManager, networkConnection, fileManager);

                // バナーIDに対応するカバーギャラリーの設定を適用
                for(StoreConfig$CoverGalleryConfig galleryConfig : StoreConfig.coverGalleryConfigs)
                {
                    // The first config whose viewId matches is applied and loaded. With no match,
                    // the gallery is bound to the managers but never loaded.
                    if(galleryConfig.viewId == bannerId)
                    {
                        this.galleryView.setListCreateType(galleryConfig.listCreateType);
                        this.galleryView.setTagGroupType(galleryConfig.tagGroupType);
                        this.galleryView.setTagGroupId(galleryConfig.url);

                        // ギャラリーの読み込み実行
                        this.galleryView.loadIfNeeded();
                        break;
                    }
                }
                break;
            default:
                break;
            }
        }
    }

    /**
     * PromotionHeaderViewのプロモーションヘッダで使用するマネージャのセット
     */
    final void setManagers(NetworkConnection networkConnection, MGPurchaseContentsManager contentsManager, MGFileManager fileManager)
    {
        // These three fields are read by loadBanners for the gallery, so this call must come
        // first.
        this.networkConnection = networkConnection;
        this.contentsManager = contentsManager;
        this.fileManager = fileManager;

        // NetworkConnectionの観測対象にobserverを登録
        this.networkConnection.addObserver(networkObserver);
    }

    /**
     * PromotionHeaderViewのギャラリーでの表紙のタッチリスナーセット
     */
    final void setTouchListener(CoverGalleryView.CoverGalleryTouchListener touchListener)
    {
        // Has effect only after loadBanners has created the gallery; otherwise the listener is
        // dropped silently.
        if(galleryView != null)
        {
            galleryView.setTouchListener(touchListener);
        }
    }

    /**
     * PromotionHeaderView 使用広告を再開する
     */
    public final void resume()
    {
        resumeAds();
    }

    /**
     * PromotionHeaderView 使用広告を停止する
     */
    public final void pause()
    {
        pauseAds();
    }

    /**
     * PromotionHeaderView カバーギャラリーを開放する
     */
    final void release()
    {
        if(galleryView != null)
        {
            // The adapter is released before the reference is cleared; later pause/resume calls
            // then skip the gallery.
            galleryView.releaseAdapter();
            galleryView = null;
        }
    }

    /**
     * 自身が画面上に表示された際の処理
     */
    @Override
    public void onAttachedToWindow()
    {
        super.onAttachedToWindow();
    }

    /**
     * 自身が画面上から消える時の処理
     */
    @Override
    public void onDetachedFromWindow()
    {
        // PBAdView の破棄処理
        for(PBAdView pbAdView : pbAdViews)
        {
            // Banners are destroyed when the view leaves the window; the lists still hold them
            // afterwards.
            pbAdView.destroyAd();
        }
        // ベーナーのフリッパーも停止
        for(AdViewFlipper adFlipper : flipperViews)
        {
            adFlipper.destroy();
        }
        // NetworkConnectionの監視キューから削除
        this.networkConnection.deleteObserver(networkObserver);
        // 自Viewと配下のViewのイメージを削除
        ImageViewUtil.releaseImages(this);
        // The image release runs over this view and its descendants before the base detach
        // handling.
        super.onDetachedFromWindow();
    }

    /**
     * View のVisibility の設定・解除時に呼び出される
     * ここでは PromotionHeaderView の状態によってバナー広告の再開・停止をする
     */
    @Override
    protected void onWindowVisibilityChanged(int visibility)
    {
        // VISIBLE resumes the ads; INVISIBLE, GONE and any other value fall through to pauseAds.
        switch(visibility)
        {
        case VISIBLE:
            resumeAds();
            break;
        case INVISIBLE:
            // VISIBLE 以外の場合は広告を停止する
        case GONE:
        default:
            pauseAds();
            break;
        }
    }
}
