/*
 * Keeps a process-wide static cache of RSS feed items. load starts an RssParserTask that fills the
 * shared items list. When the task finishes, the parser listener splits the items into article and
 * non-article lists, opens a ten-minute refresh window on status 200 or 304, and notifies
 * registered observers with the status code. All public methods except isRefreshScheduled lock the
 * class, so the listener, the UI and the network observer see one state. init must run before
 * save, saveFeedUrl, getFeedUrl, fetchItems or observeNetwork, which use the stored network and
 * database; reset tears everything down, and addObserver recreates the observer list afterwards.
 */
package com.talbeza.android.publis_for_android_tongli.news;

import android.os.Handler;
import android.os.Message;

import com.talbeza.android.publis_for_android_tongli.common.MGDatabaseManager;
import com.talbeza.android.publis_for_android_tongli.common.NetworkConnection;
import com.talbeza.android.publis_for_android_tongli.common.ObserverNotificationInfo;
import com.talbeza.android.publis_for_android_tongli.common.SLIM;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Observable;
import java.util.Observer;
import com.talbeza.android.publis_for_android_tongli.common.ObserverNotificationInfo$NetworkConnectionInfo$NotifyType;
import com.talbeza.android.publis_for_android_tongli.common.ObserverNotificationInfo$ObserverType;

/**
 * RSSフィードの記事のキャッシュを管理するクラスです。
 */
public class RSSItemCache {

    /**
     * Shared list handed to each parser task; getItems and fetchItems return this same instance,
     * so callers see it change in place. It is null until load, getItems or fetchItems creates it,
     * and reset sets it back to null.
     */
    private static ArrayList items = null;
    private static NetworkConnection network = null;
    private static MGDatabaseManager database = null;
    private static String feedUrl = null;
    /**
     * Stops load from starting a second parser task while one runs; cleared by onFinished, init
     * and reset.
     */
    static boolean loading = false;
    /**
     * reset sets this to null; addObserver recreates it, while notifyObservers and removeObserver
     * do nothing while it is null.
     */
    private static ExtObservable observable = new ExtObservable();
    private static Observer networkObserver = null;
    private static RssParserTask parserTask = null;
    /**
     * Stays true for ten minutes after a load ending in 200 or 304; the delayed message 1 on
     * refreshHandler clears it.
     */
    static boolean refreshScheduled = false;
    /**
     * The no-argument Handler constructor binds to the Looper of the thread that first initializes
     * this class, so the expiry message is handled on that thread.
     */
    static Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // 10分経過したので更新スケジュールを解除する
                refreshScheduled = false;

                // Removing any further queued message 1 stops an older expiry from firing after
                // this one.
                if (refreshHandler.hasMessages(1)) {
                    refreshHandler.removeMessages(1);
                }
            }
        }
    };


    private static final RssParserTask.AsyncTaskListener parserListener =
            new RssParserTask.AsyncTaskListener() {
                @Override
                public void onStart() {
                    //nothing
                }

                @Override
                public void onFinished(Object result) {
                    // Takes the class lock so the flag change, the split and the notification
                    // happen as one step relative to load and reset; the task delivers the status
                    // code as an Integer.
                    synchronized (RSSItemCache.class) {
                        loading = false;
                        // Splitting before notifying means observers already see the new article
                        // and other lists.
                        splitItems();

                        int ret = (Integer) result;

                        // Example: 304 (not modified) still counts as success and restarts the
                        // window; a code such as 500 leaves refreshScheduled as it was, and
                        // observers are still notified.
                        if (304 == ret || 200 == ret) {
                            // 正常にデータ更新されたので更新スケジュールを入れる
                            refreshScheduled = true;
                            // Clearing a pending expiry first makes the ten-minute window count
                            // from this completion, not an earlier one.
                            if (refreshHandler.hasMessages(1)) {
                                refreshHandler.removeMessages(1);
                            }
                            // 10分(10*60*1000milliseconds)を設定した
                            refreshHandler.sendMessageDelayed(refreshHandler.obtainMessage(1), 10*60*1000);
                        }
                        notifyObservers(result);
                    }
                }
            };


    /**
     * RSSフィードの記事のキャッシュを初期化する
     * @param network ネットワーク接続のインターフェース
     * @param database データベース接続のインターフェース
     */
    public static synchronized void init(NetworkConnection network, MGDatabaseManager database){
        // Only clears loading; items, observers and the refresh state are kept.
        loading = false;
        RSSItemCache.network = network;
        RSSItemCache.database = database;
    }


    /**
     * RSSフィードの読み込みを開始する
     * @param deviceId 端末ID
     */
    public static synchronized void load(final String deviceId) {
        // While a task is running the call is ignored, so repeated calls from the activity, the
        // view or the network observer start at most one task.
        if (!loading) {
            // The URL always comes from SLIM.FEED_RSS_PATH and is passed to both the constructor and
            // execute.
            final String url = SLIM.FEED_RSS_PATH;
            // The task is given the shared list itself, the same instance getItems returns.
            if (items == null) {
                items = new ArrayList();
            }

            // Set under the class lock before execute, so any load call made before onFinished
            // sees a task in progress.
            loading = true;
            parserTask = new RssParserTask(url, deviceId, items);
            parserTask.setListener(parserListener);
            parserTask.execute(url);
        }
    }


    /**
     * 記事のキャッシュをストレージに保存する。
     * @param items RSSの記事をそれぞれ表す{@link com.talbeza.android.publis_for_android_tongli.news.RSSTextView.RssItem}のリスト
     */
    public static void save(final ArrayList items) {
        synchronized(RSSItemCache.class) {
            // Needs the database supplied by init.
            database.saveRssItems(items);
        }
    }


    /**
     * 記事のキャッシュを更新した時に受け取るObserverを追加する。
     * @param observer 追加するObserver
     */
    public synchronized static void addObserver(final Observer observer) {
        // Recreating the observable after reset means views that register later are still
        // notified.
        if (null == observable) {
            observable = new ExtObservable();
        }
        observable.addObserver(observer);
    }


    /**
     * 現在の読み込み状態を確認する。
     * @return true=読み込み中, false=読み込み完了
     */
    public synchronized static boolean isLoading() {
        return loading;
    }

    // キャッシュされたRSSフィード記事のリスト
    private static ArrayList articleItems = null;

    /**
     * 現在の記事のキャッシュを取得する。
     * @return RSSの記事をそれぞれ表す{@link com.talbeza.android.publis_for_android_tongli.news.RSSTextView.RssItem}のリスト
     */
    public synchronized static ArrayList getArticleItems() {
        // Null until splitItems has run on a non-empty list; the live list is returned, not a
        // copy.
        return articleItems;
    }


    /**
     * 記事のキャッシュ更新を全てのObserverに通知する。
     * @param obj 通知する読み込み結果
     */
    private synchronized static void notifyObservers(Object obj) {
        // java.util.Observable.notifyObservers does nothing unless setChanged has been called
        // first, and it clears the changed flag again.
        if (observable != null) {
            observable.setChanged();
            observable.notifyObservers(obj);
        }
    }


    /**
     * ネットワーク接続と認証結果の通知を監視し、通知を受けたらRSSフィードを読み込む。
     * @param feedUrl {@link #load(String)}に渡す値
     */
    public synchronized static void observeNetwork(final String feedUrl) {
        // Each call builds and registers a new observer; reset removes only the one stored here.
        networkObserver = new Observer() {
            @Override
            public void update(Observable arg0, Object arg1) {
                ObserverNotificationInfo info = (ObserverNotificationInfo)arg1;
                // The cast assumes every notification from the network object is an
                // ObserverNotificationInfo; only NETWORK_CONNECTED or AUTH_RESULT from the
                // connection observer trigger a load, and everything else is ignored.
                if (info.type ==
                        ObserverNotificationInfo$ObserverType.NETWORK_CONNECTION_OBSERVER &&
                        (info.networkConnectionInfo.notifyType ==
                             ObserverNotificationInfo$NetworkConnectionInfo$NotifyType.NETWORK_CONNECTED ||
                        info.networkConnectionInfo.notifyType ==
                             ObserverNotificationInfo$NetworkConnectionInfo$NotifyType.AUTH_RESULT)) {
                    load(feedUrl);
                }
            }
        };
        network.addObserver(networkObserver);
    }


    /**
     * Observerをリストから削除する。
     * @param observer 削除するObserver
     */
    public synchronized static void removeObserver(Observer observer) {
        if (observable != null) {
            observable.deleteObserver(observer);
        }
    }


    // 記事以外のRSSフィード項目のリスト
    private static ArrayList otherItems = null;


    /**
     * 記事以外の項目のキャッシュを取得する。
     * @return 記事以外の項目のリスト
     */
    public synchronized static ArrayList getOtherItems() {
        return otherItems;
    }


    /**
     * RSSフィードのURLを保存する。
     * @param feedUrl RSSフィードのURL
     */
    public synchronized static void saveFeedUrl(String feedUrl) {
        // The in-memory value is set first, so getFeedUrl returns it without reading the database.
        RSSItemCache.feedUrl = feedUrl;
        // Persisted under the key SLIM.FEED_RSS_PATH, the same key getFeedUrl() reads with.
        database.saveRssLastModified(SLIM.FEED_RSS_PATH, feedUrl);
    }


    /**
     * 記事のキャッシュを記事とそれ以外に分割する。
     */
    public synchronized static void splitItems() {
        // Example: items holding two articles and one other item gives articleItems of two and
        // otherItems of one. An empty items list leaves both previous lists unchanged, while null
        // items clears both.
        if (items == null) {
            articleItems = null;
            otherItems = null;
        } else if (items.isEmpty() == false) {
            articleItems = new ArrayList();
            otherItems = new ArrayList();
            Iterator i = items.iterator();
            while (i.hasNext()) {
                RSSTextView.RssItem nextItem = (RSSTextView.RssItem)i.next();
                if (nextItem.getType().equals("article")) {
                    articleItems.add(nextItem);
                } else {
                    otherItems.add(nextItem);
                }
            }
        }
    }


    /**
     * RSSフィードのキャッシュを取得する。
     * @return RSSフィードをそれぞれ表す{@link com.talbeza.android.publis_for_android_tongli.news.RSSTextView.RssItem}のリスト
     */
    public static ArrayList getItems() {
        synchronized(RSSItemCache.class) {
            // Creates an empty list on first use, so callers never receive null.
            if (items == null) {
                items = new ArrayList();
                items.clear();
            }
            return items;
        }
    }


    /**
     * ローカルストレージからRSSフィードを取得する。
     * @return RSSフィードをそれぞれ表す{@link com.talbeza.android.publis_for_android_tongli.news.RSSTextView.RssItem}のリスト
     */
    public static ArrayList fetchItems() {
        // The shared instance is reused rather than replaced, so anyone holding the list sees the
        // stored items; the list is cleared, handed to getRssItems, and returned.
        synchronized(RSSItemCache.class) {
            if (items != null) {
                items.clear();
            } else {
                items = new ArrayList();
            }
            database.getRssItems(items);
            return items;
        }
    }


    /**
     * 記事のキャッシュリストが空かを調べる
     * @return true=記事のキャッシュが存在しない
     */
    public synchronized static boolean isEmpty() {
        // Null and empty both count as empty, and all items are counted, not only articles.
        return items == null || (items != null && items.isEmpty());
    }


    /**
     * RSSフィードのURLを取得する。
     * @return RSSフィードのURL
     */
    public synchronized static String getFeedUrl() {
        // The database is read only while the cached value is null, so a stored null causes a read
        // on every call.
        if (feedUrl == null) {
            feedUrl = database.getRssLastModified(SLIM.FEED_RSS_PATH);
        }
        return feedUrl;
    }


    /**
     * RSSフィードのキャッシュを初期化する。
     */
    public synchronized static void reset() {
        // Afterwards load starts a fresh task with a new list, and addObserver creates a new
        // observable.
        loading = false;
        items = null;
        if (networkObserver != null) {
            network.deleteObserver(networkObserver);
            networkObserver = null;
        }
        if (observable != null) {
            observable.deleteObservers();
            observable = null;
        }
        // The running task is asked to stop through finish before its reference is dropped.
        if (parserTask != null) {
            parserTask.finish();
            parserTask = null;
        }
        loading = false;
        if (refreshHandler.hasMessages(1)) {
            refreshHandler.removeMessages(1);
        }
        refreshScheduled = false;
    }

    /**
     * 更新成功後の10分間の待機中かを調べる
     * @return true=待機中
     */
    public static boolean isRefreshScheduled() {
        // Not synchronized; it reads a static flag that is set under the lock and cleared by
        // refreshHandler.
        return refreshScheduled;
    }


    /**
     * ニュースPV読み込みのリスナー(メンバーなし)
     */
    interface NewsPvLoadedListener {
    }
}
