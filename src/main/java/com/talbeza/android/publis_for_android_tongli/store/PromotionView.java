/*
 * Builds the store's promotion screen. A static builder creates the view and passes it the
 * managers, then puts a PromotionHeaderView into the scroll view. It appends one ad banner below
 * the header's own banners for each configured list image. Those list banners are a PBAdView
 * subclass that makes its children unfocusable each time content is loaded or a default is set. A
 * network reconnect refreshes them. A gallery touch pushes a contents detail view and pauses every
 * ad. onShow and onCancel, also driven by setVisibility, resume or pause the header, the list
 * banners and any detail view.
 */
package com.talbeza.android.publis_for_android_tongli.store;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talbeza.android.publis_for_android_tongli.R;
import com.talbeza.android.publis_for_android_tongli.common.MGAccountManager;
import com.talbeza.android.publis_for_android_tongli.common.MGDatabaseManager;
import com.talbeza.android.publis_for_android_tongli.common.MGDownloadManager;
import com.talbeza.android.publis_for_android_tongli.common.MGDownloadServiceManager;
import com.talbeza.android.publis_for_android_tongli.common.MGFileManager;
import com.talbeza.android.publis_for_android_tongli.common.MGOnlineContentsListItem;
import com.talbeza.android.publis_for_android_tongli.common.MGPurchaseContentsManager;
import com.talbeza.android.publis_for_android_tongli.common.MGTaskManager;
import com.talbeza.android.publis_for_android_tongli.common.NetworkConnection;
import com.talbeza.android.publis_for_android_tongli.common.ObserverNotificationInfo;
import com.talbeza.android.publis_for_android_tongli.common.SLIM;
import com.talbeza.android.publis_for_android_tongli.promotion.PBAdView;
import com.talbeza.android.publis_for_android_tongli.promotion.PublisEnhancedCreateJsonAd;
import com.talbeza.android.publis_for_android_tongli.sync.SyncManager;
import com.talbeza.android.publis_for_android_tongli.widget.BackGroundDecoratedFrameLayout;
import com.talbeza.android.util.BitmapUtils;
import com.talbeza.android.widget.ControllableScrollView;
import com.talbeza.netad.Ad;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;
import com.talbeza.android.publis_for_android_tongli.common.ObserverNotificationInfo$NetworkConnectionInfo$NotifyType;
import com.talbeza.android.publis_for_android_tongli.common.ObserverNotificationInfo$NetworkConnectionInfo;
import com.talbeza.android.publis_for_android_tongli.common.ObserverNotificationInfo$ObserverType;
import com.talbeza.android.publis_for_android_tongli.promotion.PublisEnhancedCreateJsonAd$JsonType;

class PromotionView extends StoreScreenBaseView
{
    /** プロモーション内容を表示するHeaderView */
    PromotionHeaderView headerView;
    /** PromotionViewのコンテキスト */
    final Context context;

    /** レイアウトファイルからView生成するための親となるクラス */
    private LayoutInflater inflater;

    /** PromotionViewのContainerとなるクラス */
    private LinearLayout container;

    /** PromotionViewの持つタイトル */
    private TextView titleView;

    /** PromotionViewWに設置された背景デコレーション */
    private BackGroundDecoratedFrameLayout backgroundLayout;

    /** PromotionViewで使用される、フォーカスを持たない広告を管理するリスト */
    final ArrayList <UnFocusedPBAdView> unFocusedAdViews = new ArrayList <UnFocusedPBAdView> ();

    /** HeaderViewを縦にスクロールさせるView */
    ControllableScrollView scrollView;

    /** ネットワークの状態監視 */
    private final Observer networkObserver = new Observer() {
        @Override
        public void update(Observable observable, Object data)
        {
            // Notifications arriving while the inherited detached flag is set are ignored.
            if (detached)
                return;

            ObserverNotificationInfo$NetworkConnectionInfo ncInfo = ((ObserverNotificationInfo)data).networkConnectionInfo;
            // ネットワークが接続された場合にバナーの再取得を行う
            if((ObserverNotificationInfo$ObserverType.NETWORK_CONNECTION_OBSERVER == ((ObserverNotificationInfo)data).type)&&(ncInfo.notifyType == ObserverNotificationInfo$NetworkConnectionInfo$NotifyType.NETWORK_CONNECTED))
            {
                // ネットワーク接続可能なのでPBAdViewのAd更新
                for(UnFocusedPBAdView adView : unFocusedAdViews)
                {
                    // Only the list banners are refreshed here; the header reacts to the same
                    // notification through its own observer.
                    adView.refreshAd();
                }
            }
        }
    };

    /** カバーギャラリーのタッチで表示するコンテンツ詳細View */
    ContentsDetailView detailView;

    /**
     * プロモーションのタッチリスナー
     */
    final CoverGalleryView.CoverGalleryTouchListener touchListener = new CoverGalleryView.CoverGalleryTouchListener()
    {
        @Override
        public final void onContentsClicked(MGOnlineContentsListItem contentsItem)
        {
            // The detail view gets the same managers this screen holds, with the touched item's
            // contentsId as the second string.
            StoreViewBuilder$BuildViewInfo viewInfo = new StoreViewBuilder$BuildViewInfo(
                    context, downloadManager, fileManager, databaseManager, purchaseContentsManager,
                    downloadServiceManager, taskManager, networkConnection, accountManager, syncManager);

            viewInfo.setSecondString(contentsItem.contentsId);
            detailView = (ContentsDetailView)StoreViewBuilder.getInstance().createView(StoreConfig$StoreScreenType.CONTENTS_DETAIL_VIEW, viewInfo);
            // Ads are paused only if pushChildView accepts the view. detailView is assigned either
            // way, so onShow and onCancel later forward to it.
            if(pushChildView(detailView))
            {
                detailView.setVisibility(View.VISIBLE);
                // 子Viewを表示するので自身の広告を停止する
                headerView.pause();
                for(UnFocusedPBAdView adView : unFocusedAdViews)
                {
                    adView.pauseAd();
                }
            }
        }
    };

    /**
     * PromotionViewを生成したり各部品にリスナをセットするための ViewBuilder
     */
    static final StoreViewBuilder$ViewBuilder viewBuilder =
        new StoreViewBuilder$ViewBuilder() {
        @Override
        public final StoreConfig$StoreScreenType getViewType()
        {
            // Lets StoreViewBuilder map PROMOTION_VIEW to this builder.
            return StoreConfig$StoreScreenType.PROMOTION_VIEW;
        }

        @Override
        public final StoreScreenBaseView createView(StoreViewBuilder$BuildViewInfo buildViewInfo)
        {
            // The constructor inflates the layout, so scrollView already exists when the header is
            // added below.
            PromotionView promotionView = new PromotionView(buildViewInfo.getContext());

            // 必要なパラメータセット
            promotionView.setManager(buildViewInfo.getDownloadManager(), buildViewInfo.getFileManager(),
                    buildViewInfo.getDatabaseManager(), buildViewInfo.getPurchaseContentsManager(),
                    buildViewInfo.getDownloadServiceManager(), buildViewInfo.getTaskManager(),
                    buildViewInfo.getNetworkConnection(), buildViewInfo.getAccountManager(),
                    buildViewInfo.getSyncManager());

            buildViewInfo.getTitle();
            // HeaderViewの生成
            promotionView.headerView = new PromotionHeaderView(promotionView.context);
            // HeaderViewにオブジェクトを設定
            promotionView.headerView.setManagers(promotionView.networkConnection, promotionView.purchaseContentsManager, promotionView.fileManager);
            // HeaderViewにPBAdViewのバナー読み込み
            promotionView.headerView.loadBanners();
            // HeaderViewにカバーギャラリーのタッチリスナをセット
            promotionView.headerView.setTouchListener(promotionView.touchListener);
            // スクロールにHeaderViewをセット
            promotionView.scrollView.addView(promotionView.headerView);

            // HeaderViewの下部に広告をセット
            for(int i = 0; i < StoreConfig.promotionListImagePaths.length; ++i)
            {
                // HeaderViewの下にある広告はPBAdViewカスタマイズを使用する
                UnFocusedPBAdView unPbAdview = promotionView.new UnFocusedPBAdView(promotionView.context);
                // Full width and content height, so each banner takes the height of its ad.
                FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                unPbAdview.setLayoutParams(param);
                // バナーの設定
                int pad = promotionView.context.getResources().getDimensionPixelSize(R.dimen.module_promotion_margin);
                // The same dimension is applied on all four sides.
                unPbAdview.setPadding(pad, pad, pad, pad);

                // promotionListImagePaths drives the loop, and spotAdUrls is read at the same
                // index, so it must be at least as long.
                final String defalutImage = StoreConfig.promotionListImagePaths[i];
                if(defalutImage.endsWith(".json"))
                {
                    // デフォルト画像はJson形式
                    try
                    {
                        // A failed asset read is only printed; the banner still gets its URL and
                        // refresh below.
                        unPbAdview.setDefaultLocalAdJson(defalutImage, promotionView.context.getAssets().open(defalutImage), PublisEnhancedCreateJsonAd$JsonType.AUTO);
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
                else
                {
                    // デフォルト画像をBitmapに変更
                    Bitmap defBmp = BitmapUtils.loadAssetBitmap(promotionView.context, defalutImage);
                    // デフォルトの表示をImageViewから変更
                    unPbAdview.setDefaultView(StoreUtils.createFittedImageView(promotionView.context, defBmp));
                }

                // ベーナーのURL設定
                unPbAdview.setUrl(SLIM.decode(StoreConfig.spotAdUrls[i]), PublisEnhancedCreateJsonAd$JsonType.AUTO);
                // Added to the header rather than the scroll view, so the banners stack below the
                // header's vertical content inside the scrolled area.
                unPbAdview.refreshAd();

                // バナーをHeaderViewに追加する
                promotionView.headerView.addView(unPbAdview);
                // バナーの保持
                promotionView.unFocusedAdViews.add(unPbAdview);
            }

            // バックグランドのデコレーションを非表示にする
            promotionView.hideBackground();
            // 親Viewを設定
            promotionView.setContainer((ViewGroup)buildViewInfo.getScreenView());
            return promotionView;
        }
    };

    /**
     * PromotionViewを作成する
     * xmlに定義したレイアウトを設定する
     */
    public PromotionView(final Context context)
    {
        // context must be set before getParentScreen(), which uses it for the inflater.
        super(context);

        this.context = context;

        // 各種コンポーネントに指定のレイアウトを設定する
        getParentScreen();
    }

    /**
     * PromotionViewを作成する
     * xmlに定義したレイアウトを設定する
     */
    public PromotionView(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);

        this.context = context;

        // 各種コンポーネントに指定のレイアウトを設定する
        getParentScreen();
    }

    /**
     * xmlに定義したレイアウトからPromotionViewの部品を構築する
     */
    private void getParentScreen()
    {
        // 自身Viewの表示領域定義
        this.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));

        // xmlからViewの生成を行う親インスタンスの定義
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // PromotionViewのレイアウトの設定
        container = (LinearLayout) inflater.inflate(R.layout.promotion_view, null);

        // PromotionViewのタイトル設定
        titleView = (TextView)container.findViewById(R.id.title);
        // PromotionViewの背景設定
        backgroundLayout = (BackGroundDecoratedFrameLayout)container.findViewById(R.id.backgrond_layout);
        // 縦にスクロールさせる容器
        scrollView = (ControllableScrollView)container.findViewById(R.id.scroll_view);

        // 自身Viewの下にレイアウトをContainer
        this.addView(container);
    }

    @Override
    public final void onShow()
    {
        // ヘッダー内のPBAdViewの再開
        headerView.resume();

        // ヘッダー下部のPBAdViewの再開
        for(UnFocusedPBAdView adView : unFocusedAdViews)
        {
            adView.resumeAd();
        }

        // ContentsDetailViewがあればその再開処理も行う
        if(detailView != null)
        {
            detailView.onShow();
        }
    }

    @Override
    public final void onHide()
    {
    }

    @Override
    public final void refreshChildren()
    {
        super.refreshChildren();

        if(headerView != null)
        {
            // The header's gallery adapter is released before the reference is dropped; the list
            // banners stay in unFocusedAdViews.
            headerView.release();

            headerView = null;
        }
    }

    @Override
    public final void onCancel()
    {
        // ヘッダー内のPBAdViewの停止
        headerView.pause();

        // ヘッダー下部のPBAdViewの停止
        for(UnFocusedPBAdView adView : unFocusedAdViews)
        {
            adView.pauseAd();
        }

        // ContentsDetailViewがあればその停止処理も行う
        if(detailView != null)
        {
            detailView.onCancel();
        }
    }

    /**
     * バックグランドの背景デコレーションを非表示にする
     */
    final void hideBackground()
    {
        backgroundLayout.setVisibility(View.GONE);
    }

    @Override
    public void onDetachedFromWindow()
    {
        // スクロールの広告も停止する
        for(UnFocusedPBAdView adView : unFocusedAdViews)
        {
            adView.destroyAd();
        }

        // Checked because setManager, which registers the observer, may not have run.
        if(networkConnection != null)
        {
            networkConnection.deleteObserver(networkObserver);
        }

        super.onDetachedFromWindow();
    }

    @Override
    public void setManager(
            MGDownloadManager downloadManager, MGFileManager fileManager,
            MGDatabaseManager databaseManager, MGPurchaseContentsManager purchaseContentsManager,
            MGDownloadServiceManager downloadServiceManager, MGTaskManager taskManager,
            NetworkConnection networkConnection, MGAccountManager accountManager, SyncManager syncManager)
    {
        super.setManager(downloadManager, fileManager, databaseManager, purchaseContentsManager, downloadServiceManager, taskManager,
                networkConnection, accountManager, syncManager);

        // NetworkConnectionの観測queueにobserverを登録
        this.networkConnection.addObserver(networkObserver);
    }

    /**
     * Viewの visibility を設定し、広告の再開・停止を行う
     */
    @Override
    public void setVisibility(int visibility)
    {
        super.setVisibility(visibility);

        // VISIBLE goes to onShow; INVISIBLE, GONE and any other value go to onCancel, so every
        // visibility change resumes or pauses the ads.
        if(visibility == VISIBLE)
        {
            this.onShow();
        }
        else
        {
            this.onCancel();
        }
    }

    /**
     * 子Viewのフォーカスを無効にしたPBAdView
     */
    /*package-local*/ class UnFocusedPBAdView extends PBAdView
    {
        /**
         * Inner class bound to its PromotionView, which is why the builder creates it with
         * promotionView.new.
         */
        public UnFocusedPBAdView(Context context)
        {
            super(context);
        }

        // 子ViewのFoucsableを無効にするメソッド
        private void disableFocus(View v)
        {
            // 子ViewにViewGroupがあるなら再帰
            if(v instanceof ViewGroup)
            {
                @SuppressWarnings("static-access")
                int count = ((ViewGroup)v).getChildCount();

                if(count != 0)
                {
                    // ViewGroupが持つ子要素全て取得
                    for(int i = 0; i < count; ++i)
                    {
                        // Recursion clears the deepest children first. Example: a FrameLayout
                        // holding an ImageView gets the ImageView cleared, then the FrameLayout
                        // itself.
                        disableFocus(((ViewGroup)v).getChildAt(i));
                    }
                }
            }

            // フォーカスを無効化
            v.setFocusable(false);
            // Both flags are cleared, so the view can take focus neither by key navigation nor in
            // touch mode.
            v.setFocusableInTouchMode(false);
        }

        @Override
        public final void onAdLoaded(Ad ad)
        {
            super.onAdLoaded(ad);

            // Loading an ad can add new child views, so focus is stripped again after the base
            // handling.
            disableChildFocus();
        }

        @Override
        public void setDefaultView(View view)
        {
            super.setDefaultView(view);

            // A new default view is a new child, so it is made unfocusable as soon as the base has
            // added it.
            disableChildFocus();
        }

        /**
         * PBAdView内の子Viewのフォーカスを無効に設定する
         */
        private void disableChildFocus()
        {
            // container領域にフォーカスを持ったViewがある場合にフォーカスを無くす
            for(int i = 0; i < this.getChildCount(); ++i)
            {
                View v = this.getChildAt(i);
                if(v == null)
                {
                    // A null child ends the scan, so any children after that index are not
                    // visited.
                    break;
                }

                disableFocus(v);
            }
        }
    }
}
