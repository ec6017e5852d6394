/*
 * Answers UriAction's per-scheme callbacks: each method returns true when it has dealt with the
 * URI and false to let UriAction fall back. Store requests go to the receiver set by
 * setExtendActionInterface, and are declined while none is set. Screens this app owns are started
 * through Intents on the held context. setManagers must run before openViewer or openLastBook,
 * because they pass the stored managers to StoreUtils.startViewer or read the last opened id from
 * the database manager.
 */
package com.talbeza.android.publis_for_android_tongli;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.talbeza.android.publis_for_android_tongli.common.MGContentsManager;
import com.talbeza.android.publis_for_android_tongli.common.MGDatabaseManager;
import com.talbeza.android.publis_for_android_tongli.common.MGDownloadManager;
import com.talbeza.android.publis_for_android_tongli.common.MGDownloadServiceManager;
import com.talbeza.android.publis_for_android_tongli.common.MGFileManager;
import com.talbeza.android.publis_for_android_tongli.common.MGOnlineContentsListItem;
import com.talbeza.android.publis_for_android_tongli.common.MGPurchaseContentsManager;
import com.talbeza.android.publis_for_android_tongli.game.GameStarter;
import com.talbeza.android.publis_for_android_tongli.main.MainActivity;
import com.talbeza.android.publis_for_android_tongli.news.NewsListActivity;
import com.talbeza.android.publis_for_android_tongli.news.PvListActivity;
import com.talbeza.android.publis_for_android_tongli.preference.AccountAuthActivity;
import com.talbeza.android.publis_for_android_tongli.productlist.ProductListActivity;
import com.talbeza.android.publis_for_android_tongli.store.StoreConfig$StoreScreenType;
import com.talbeza.android.publis_for_android_tongli.store.StoreUtils;
import com.talbeza.android.publis_for_android_tongli.store.StoreViewBuilder$BuildViewInfo;
import com.talbeza.android.publis_for_android_tongli.sync.SyncManager;
import com.talbeza.android.publis_for_android_tongli.wallpaper.WallpaperActivity;

/**
 * アプリ内の画面を開くUriActionの拡張。
 * ストア・ニュース・本棚の表示はExtendActionInterfaceへ渡し、メイン画面ではプロモーション画面を重ね、ビューア・Webビュー・アカウント・ニュース一覧・PV一覧・
 * 商品一覧・ゲーム・壁紙の画面は自ら起動する。
 * falseを返したURIはUriActionの既定の処理（外部アプリの起動など）に任せる。
 */
public class ExtendUriAction implements UriAction$UriActionExtendInterface {

    /** ストア・ニュース・本棚の画面を表示する側のインタフェース */
    public interface ExtendActionInterface {
        void onStoreContent(String contentId);

        void onStoreSearch(String search, String title);

        void onStoreTag(String tagGroup, String tag, String title);

        boolean canShowStore();

        boolean canShowNews();

        boolean canShowBookShelf();
    }

    /**
     * Used both to build Intents and to start activities; openNetAd also checks whether it is the
     * MainActivity.
     */
    final Context context;
    private ExtendActionInterface extendActionInterface;
    private MGPurchaseContentsManager purchaseContentsManager;
    private MGDatabaseManager databaseManager;
    private SyncManager syncManager;

    public ExtendUriAction(Context context) {
        this.context = context;
    }

    /**
     * Stores the managers that openViewer hands to StoreUtils.startViewer; until this is called
     * they are null.
     */
    public final void setManagers(MGPurchaseContentsManager purchaseContentsManager, MGDatabaseManager databaseManager,
            MGDownloadManager downloadManager, MGDownloadServiceManager downloadServiceManager, MGFileManager fileManager,
            SyncManager syncManager) {
        this.purchaseContentsManager = purchaseContentsManager;
        this.databaseManager = databaseManager;
        this.syncManager = syncManager;
    }

    public final void setExtendActionInterface(ExtendActionInterface extendActionInterface) {
        this.extendActionInterface = extendActionInterface;
    }

    @Override
    public boolean openStoreContent(String uri, String id) {
        // Without a receiver the URI is declined, so UriAction's own handling runs instead.
        if (extendActionInterface == null) {
            return false;
        }
        extendActionInterface.onStoreContent(id);
        return true;
    }

    /** 検索語のないストアURIはストアの表示になる */
    @Override
    public boolean openStoreSearch(String uri, String search, String searchtitle) {
        if (extendActionInterface == null) {
            return false;
        }
        // A null search term means a plain store link: the result is then just whether the
        // receiver can show the store, and onStoreSearch is not called.
        if (search == null) {
            return extendActionInterface.canShowStore();
        }
        extendActionInterface.onStoreSearch(search, searchtitle);
        return true;
    }

    @Override
    public boolean openStoreTag(String uri, String taggroupid, String tagid, String searchtitle) {
        if (extendActionInterface == null) {
            return false;
        }
        extendActionInterface.onStoreTag(taggroupid, tagid, searchtitle);
        return true;
    }

    /** ExtendActionInterfaceが表示しない場合はニュース一覧の画面を開く */
    @Override
    public boolean openNews(String newsUri) {
        // Returns true in every case: the news list activity is started when no receiver is set or
        // canShowNews returns false; when it returns true nothing more is done here.
        if (extendActionInterface == null || !extendActionInterface.canShowNews()) {
            startActivity(NewsListActivity.class);
        }
        return true;
    }

    @Override
    public boolean openBookShelf(String bookShelfUri) {
        // Declined both when no receiver is set and when canShowBookShelf returns false.
        return extendActionInterface != null && extendActionInterface.canShowBookShelf();
    }

    /** ダウンロード済みのコンテンツだけをビューアで開く。pageは開始ページ */
    @Override
    public boolean openViewer(String uri, String id, String page) {
        // A null id or an unknown one gives a null item, and that item or one not both purchased
        // and downloaded declines the URI.
        MGOnlineContentsListItem item = (id == null) ? null : MGContentsManager.getOnlineContentsItem(id);
        if (item == null || !item.isPurchasedAndDownloaded()) {
            return false;
        }
        if (page != null) {
            // A page that is not an integer, such as "p3", is logged and dropped, and the viewer
            // opens without START_POS; "12" stores 12.
            try {
                item.getExtras().putInt("START_POS", Integer.parseInt(page));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        StoreUtils.startViewer(context, item, databaseManager, purchaseContentsManager, syncManager, false);
        return true;
    }

    /** 最後に開いたコンテンツをビューアで開く */
    @Override
    public boolean openLastBook(String lastBookUri) {
        // Reuses openViewer with no page, so the same purchase and download check applies and a
        // null last id declines the URI.
        return openViewer(lastBookUri, databaseManager.getLastOpenedContentId(), null);
    }

    @Override
    public boolean openWebView(String webUri) {
        Bundle extra = new Bundle();
        // DefaultWebActivity reads useExtInterface from the "extra" Bundle; the two-argument
        // startBrowser picks the DEFAULT type, so header and footer are shown.
        extra.putBoolean("useExtInterface", true);
        BrowserStarter.startBrowser(context, webUri, extra);
        return true;
    }

    @Override
    public boolean openAccountAuthScreen(String uri) {
        Intent intent = new Intent(context, AccountAuthActivity.class);
        // The whole URI is passed on as the start scene for AccountAuthActivity to read.
        intent.putExtra("intentextra_start_scene", uri);
        context.startActivity(intent);
        return true;
    }

    /**
     * Returns false, as the browser, YouTube, mail, dial and video handlers below also do, so
     * UriAction handles these links itself.
     */
    @Override
    public boolean openItunes(String uri) {
        return false;
    }

    @Override
    public boolean openBrowser(String browserUri) {
        return false;
    }

    @Override
    public boolean openYoutube(String uri) {
        return false;
    }

    @Override
    public boolean openMailer(String uri) {
        return false;
    }

    @Override
    public boolean openDial(String dialUri) {
        return false;
    }

    @Override
    public boolean openVideo(String videoUri) {
        return false;
    }

    @Override
    public boolean openPvList(String pvUri) {
        startActivity(PvListActivity.class);
        return true;
    }

    @Override
    public boolean openWallpaper(String wallpaperUri) {
        startActivity(WallpaperActivity.class);
        return true;
    }

    /** gameHomeUrlはURIのauthorityで、ゲーム一覧（R.array.game_activities）の番号 */
    @Override
    public boolean openGame(String gameUri, String gameHomeUrl) {
        // Integer.parseInt throws NumberFormatException for a non-numeric authority and that
        // exception leaves this method; "2" starts the game at index 2.
        GameStarter.startActivityByIndex(context, Integer.parseInt(gameHomeUrl));
        return true;
    }

    /** メイン画面ではプロモーション（スポット広告）の画面を重ねて表示する */
    @Override
    public boolean openNetAd(String netAdUri, String spotId) {
        // Only a MainActivity context can overlay the promotion screen; any other context declines
        // the URI.
        if (!(context instanceof MainActivity)) {
            return false;
        }
        // Every manager for the store view is read from the application object, not from those
        // given to setManagers.
        PBApplication app = (PBApplication) context.getApplicationContext();
        ((MainActivity) context).showStoreScreen(new StoreViewBuilder$BuildViewInfo(context, app.getDownloadManager(),
                app.getFileManager(), app.getDatabaseManager(), app.getPurchaseContentsManager(), app.getDownloadServiceManager(),
                app.getTaskManager(), app.getNetworkConnection(), app.getAccountManager(), app.getSyncManager()),
                StoreConfig$StoreScreenType.PROMOTION_VIEW);
        return true;
    }

    @Override
    public boolean openContentsList(String contentsUri) {
        startActivity(ProductListActivity.class);
        return true;
    }

    /**
     * Starts the activity with a bare explicit Intent, for the handlers that need no extras.
     */
    private void startActivity(Class activityClass) {
        context.startActivity(new Intent(context, activityClass));
    }
}
