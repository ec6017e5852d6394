/*
 * Base for store screens that react to the download service, network state and purchase changes
 * through one shared Observer. That Observer passes each ObserverNotificationInfo to a StoreCommon
 * that setManager creates, and it drops updates while the screen is detached. Two flags, each
 * under its own lock, record whether the network connection and the download service manager are
 * being observed. Network observation starts from setManager or attach. Service observation also
 * needs needsService() to be true, and it is switched by attach, detach and both visibility hooks.
 * Subclasses supply needsService, hasDownloadsPending and onDownloadRequired, and the
 * back-navigation overrides use the last two.
 */
package com.talbeza.android.publis_for_android_tongli.store;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.talbeza.android.publis_for_android_tongli.common.MGAccountManager;
import com.talbeza.android.publis_for_android_tongli.common.MGDatabaseManager;
import com.talbeza.android.publis_for_android_tongli.common.MGDownloadManager;
import com.talbeza.android.publis_for_android_tongli.common.MGDownloadServiceManager;
import com.talbeza.android.publis_for_android_tongli.common.MGFileManager;
import com.talbeza.android.publis_for_android_tongli.common.MGPurchaseContentsManager;
import com.talbeza.android.publis_for_android_tongli.common.MGTaskManager;
import com.talbeza.android.publis_for_android_tongli.common.NetworkConnection;
import com.talbeza.android.publis_for_android_tongli.common.ObserverNotificationInfo;
import com.talbeza.android.publis_for_android_tongli.sync.SyncManager;

import java.util.Observable;
import java.util.Observer;

/**
 * DownloadServiceを使用するストア画面の基底クラス
 */
public abstract class StoreScreenBaseUseDownloadView extends StoreScreenBaseView {
    /** StoreCommon **/
    protected StoreCommon storeCommon = null;

    /** DownloadServiceManagerの監視状態を管理する時のロック */
    private final Object serviceLock = new Object();
    /** DownloadServiceManagerを現在監視状態かのフラグ */
    private boolean serviceObserved;

    /** ネットワークの監視状態を管理する時のロック */
    private final Object networkLock = new Object();
    /** ネットワークを現在監視状態かのフラグ */
    private boolean networkObserved;

    /** Observer */
    protected final Observer observer = new Observer() {

        @Override
        public void update(final Observable observable,
                final Object data) {

            // Updates are ignored after onDetachedFromWindow has set detached, and before
            // setManager has created storeCommon.
            if (StoreScreenBaseUseDownloadView.this.detached
                    || StoreScreenBaseUseDownloadView.this.storeCommon == null) {
                return;
            }

            // Every observed subject must pass an ObserverNotificationInfo as its argument,
            // because any other type throws a ClassCastException here.
            ObserverNotificationInfo info = (ObserverNotificationInfo) data;
            storeCommon.receiveUpdateNotify(info);
        }
    };

    /*
     * =====================================================
     * Constructer
     * =====================================================
     */

    /**
     * コンストラクタ
     * @param context
     */
    public StoreScreenBaseUseDownloadView(Context context) {
        super(context);
    }

    /**
     * コンストラクタ
     * @param context
     * @param attrs
     */
    public StoreScreenBaseUseDownloadView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * This is called from both setManager and onAttachedToWindow, and the flag stops a second
     * registration. If networkConnection is still null, the call does nothing and a later call
     * retries.
     */
    private void observeNetworkConnection() {
        Object lock1 = networkLock;
        synchronized (lock1) {
            if ((!this.networkObserved) && (this.networkConnection != null)) {

                this.networkObserved = true;
                this.networkConnection.addObserver(this.observer);
            }
        }
    }

    /**
     * ユーザーのタッチ操作もしくはDownloadServiceManagerの状態変化を関知するか
     */
    @Override
    public final boolean isInteractive() {
        // canGoBack in the base class calls this override, so pending downloads alone make back
        // navigation available.
        return super.isInteractive() || hasDownloadsPending();
    }

    @Override
    public final boolean popChildView() {
        boolean flag = false;
        // super.isInteractive() skips the download check here. When no child screen is shown and
        // downloads are pending, back runs onDownloadRequired instead of popping a child.
        if (!super.isInteractive() && hasDownloadsPending()) {

            onDownloadRequired();
            flag = true;
        } else {
            flag = super.popChildView();
        }

        return flag;
    }

    /**
     * ダウンロード中やダウンロードの準備中またはダウンロードが必要な状態かを返す
     * @return
     */
    abstract protected boolean needsService();

    /**
     * ダウンロードが必要かを返す
     * 違う状態としてServiceの操作が必要な場合もある。
     * ダウンロードする場合はonDownloadRequired()でServiceの処理を書く
     * @return ダウンロードが必要な場合はtrue
     */
    abstract protected boolean hasDownloadsPending();

    /**
     * ダウンロードが必要な場合の処理
     */
    abstract protected void onDownloadRequired();

    /**
     * DownloadServiceManagerの監視状態へ変更
     */
    final protected void observeServiceManager() {
        Object lock = serviceLock;
        synchronized (lock) {
            // Registration happens only while needsService() is true at the time of the call.
            // Every attach and visibility change checks again.
            if ((!this.serviceObserved) && this.needsService() && (this.downloadServiceManager != null)) {

                this.serviceObserved = true;
                this.downloadServiceManager.addObserver(this.observer);
            }
        }
    }

    /**
     * DownloadServiceManagerの監視状態停止
     */
    final protected void stopObservingServiceManager() {
        Object lock = serviceLock;
        synchronized (lock) {
            // Stopping needs needsService() to be false, so a screen that still needs the service
            // stays registered while hidden.
            if (this.serviceObserved && !this.needsService() && (this.downloadServiceManager != null)) {

                this.serviceObserved = false;
                this.downloadServiceManager.deleteObserver(this.observer);
            }
        }
    }

    /**
     * (非 Javadoc)
     * 監視状態の更新
     * @see com.talbeza.android.publis_for_android_tongli.store.StoreScreenBaseView#onAttachedToWindow()
     */
    @Override
    public void onAttachedToWindow() {
        // These registrations run before super clears detached. After an earlier detach, updates
        // that arrive in between are therefore dropped by the Observer.
        observeNetworkConnection();
        observeServiceManager();
        // purchaseContentsManager is dereferenced without a null check, so setManager must have
        // run before attach or this throws a NullPointerException.
        this.purchaseContentsManager.addObserver(this.observer);
        super.onAttachedToWindow();
    }

    /**
     * (非 Javadoc)
     * 監視状態の解除
     * @see com.talbeza.android.publis_for_android_tongli.store.StoreScreenBaseView#onDetachedFromWindow()
     */
    @Override
    public void onDetachedFromWindow() {
        Object lock = this.networkLock;
        synchronized (lock) {
            if ((this.networkObserved) && (this.networkConnection != null)) {
                this.networkObserved = false;
                this.networkConnection.deleteObserver(this.observer);
            }
        }

        Object lock2 = this.serviceLock;
        synchronized (lock2) {
            // On detach, service observation is removed whatever needsService() returns, unlike in
            // stopObservingServiceManager.
            if (this.serviceObserved && (this.downloadServiceManager != null)) {
                this.serviceObserved = false;
                this.downloadServiceManager.deleteObserver(this.observer);
            }
        }

        // Like the registration on attach, this needs purchaseContentsManager to be non-null.
        this.purchaseContentsManager.deleteObserver(this.observer);

        super.onDetachedFromWindow();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == View.VISIBLE) {
            // Only the service subscription follows window visibility; network and purchase
            // observation stay as they are.
            observeServiceManager();
        } else {
            stopObservingServiceManager();
        }
    }

    /**
     * (非 Javadoc)
     * {@link StoreCommon}の初期化
     * @see com.talbeza.android.publis_for_android_tongli.store.StoreScreenBaseView#setManager(com.talbeza.android.publis_for_android_tongli.common.MGDownloadManager, com.talbeza.android.publis_for_android_tongli.common.MGFileManager, com.talbeza.android.publis_for_android_tongli.common.MGDatabaseManager, com.talbeza.android.publis_for_android_tongli.common.MGPurchaseContentsManager, com.talbeza.android.publis_for_android_tongli.common.MGDownloadServiceManager, com.talbeza.android.publis_for_android_tongli.common.MGTaskManager, com.talbeza.android.publis_for_android_tongli.common.NetworkConnection, com.talbeza.android.publis_for_android_tongli.common.MGAccountManager, com.talbeza.android.publis_for_android_tongli.sync.SyncManager)
     */
    @Override
    public void setManager(final MGDownloadManager downloadManager, final MGFileManager fileManager,
            final MGDatabaseManager databaseManager, final MGPurchaseContentsManager purchaseContentsManager,
            final MGDownloadServiceManager downloadServiceManager, final MGTaskManager taskManager,
            final NetworkConnection networkConnection, final MGAccountManager accountManager,
            final SyncManager syncManager) {

        super.setManager(downloadManager, fileManager, databaseManager, purchaseContentsManager, downloadServiceManager,
                taskManager, networkConnection, accountManager, syncManager);

        // Each call builds a new StoreCommon, which replaces the one the Observer used before.
        this.storeCommon = new StoreCommon(this.context);
        this.storeCommon.setManagers(this.downloadManager, this.fileManager, this.databaseManager,
                this.purchaseContentsManager, this.accountManager, this.syncManager);

        // Network observation can start here before the view is attached, as soon as
        // networkConnection is available.
        observeNetworkConnection();
    }

    @Override
    public void setVisibility(final int visibility) {
        super.setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            // This is the view's own visibility, handled the same way as window visibility.
            observeServiceManager();
        } else {
            stopObservingServiceManager();
        }
    }
}
