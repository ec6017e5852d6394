/*
 * Carries everything a view builder needs to create one store screen. Ten managers are fixed by
 * the constructor, and the remaining per-screen parameters are filled in through setters before
 * the object is handed to a ViewBuilder's createView. Any parameter whose setter is never called
 * stays null, or 0 for position. Because several setters and getters are package-private, code
 * outside the store package can set some values, such as the primary data or the comparator, but
 * cannot read them back.
 */
package com.talbeza.android.publis_for_android_tongli.store;

import android.content.Context;

import com.talbeza.android.publis_for_android_tongli.common.MGAccountManager;
import com.talbeza.android.publis_for_android_tongli.common.MGDatabaseManager;
import com.talbeza.android.publis_for_android_tongli.common.MGDownloadManager;
import com.talbeza.android.publis_for_android_tongli.common.MGDownloadServiceManager;
import com.talbeza.android.publis_for_android_tongli.common.MGFileManager;
import com.talbeza.android.publis_for_android_tongli.common.MGOnlineContentsListItem;
import com.talbeza.android.publis_for_android_tongli.common.MGPurchaseContentsManager;
import com.talbeza.android.publis_for_android_tongli.common.MGTaskManager;
import com.talbeza.android.publis_for_android_tongli.common.NetworkConnection;
import com.talbeza.android.publis_for_android_tongli.news.NewsPvListView$NewsPvListType;
import com.talbeza.android.publis_for_android_tongli.sync.SyncManager;

import java.util.Comparator;

/** ダイアログ／画面の組み立て情報 */
public class StoreViewBuilder$BuildViewInfo {
    /**
     * These ten fields are final and set only in the constructor, with no setters, so every view
     * built from one info object shares the same manager instances.
     */
    private final Context context;
    private final MGDownloadManager downloadManager;
    private final MGFileManager fileManager;
    private final MGDatabaseManager databaseManager;
    private final MGPurchaseContentsManager purchaseContentsManager;
    private final MGDownloadServiceManager downloadServiceManager;
    private final MGTaskManager taskManager;
    private final NetworkConnection networkConnection;
    private final MGAccountManager accountManager;
    private final SyncManager syncManager;
    /**
     * From here on the fields are mutable per-screen parameters; each stays null until its setter
     * runs, so a builder reading one it did not expect to be set must handle null.
     */
    private NewsPvListView$NewsPvListType newsPvListType;
    private StoreScreenBaseView screenView;
    private Object primaryData;
    private Object secondaryData;
    /**
     * Raw Comparator with no element type, so the compiler cannot check that it matches the
     * elements of the list it ends up sorting; a mismatch shows up only at run time as a
     * ClassCastException inside compare.
     */
    private Comparator comparator;
    private StoreContentsArrayListCreater$ListCreateType listCreateType;
    private SeriesAuthorListView.ListType listType;
    private SeriesAuthorListView.SearchWay searchWay;
    private MGOnlineContentsListItem contentsItem;
    private StoreScreenBaseView$StoreScreenProgressWidgetInterface progressWidget;
    private String title;
    private String firstString;
    private String secondString;
    private String thirdString;
    private String fourthString;
    private String keyword;
    /**
     * Defaults to 0 when setPosition is never called, so a stored 0 cannot be told apart from "not
     * set".
     */
    private int position;
    private StoreWebView$WebViewExtendReloadButtonListener reloadListener;


    /**
     * References are stored exactly as passed, without null checks; a null manager is only noticed
     * when a builder later uses the value returned by its getter.
     */
    public StoreViewBuilder$BuildViewInfo(Context context, MGDownloadManager downloadManager, MGFileManager fileManager,
                         MGDatabaseManager databaseManager, MGPurchaseContentsManager purchaseContentsManager,
                         MGDownloadServiceManager downloadServiceManager, MGTaskManager taskManager,
                         NetworkConnection networkConnection, MGAccountManager accountManager, SyncManager syncManager) {
        this.context = context;
        this.downloadManager = downloadManager;
        this.fileManager = fileManager;
        this.databaseManager = databaseManager;
        this.purchaseContentsManager = purchaseContentsManager;
        this.downloadServiceManager = downloadServiceManager;
        this.taskManager = taskManager;
        this.networkConnection = networkConnection;
        this.accountManager = accountManager;
        this.syncManager = syncManager;
    }
    
    /**
     * Package-private, like the setters for the reload listener, list type, search way, keyword,
     * progress widget and screen view, so only code in the store package can supply these values.
     */
    final void setPosition(int position) {
    	this.position = position;
    }
    
    final void setReloadListener(StoreWebView$WebViewExtendReloadButtonListener reloadListener) {
    	this.reloadListener = reloadListener;
    }
    
    final StoreWebView$WebViewExtendReloadButtonListener getReloadListener() {
    	return reloadListener;
    }
    final int getPosition() {
    	return position;
    }

    /**
     * The public getters for the context and the managers are how builders outside this class
     * reach shared services without holding their own references.
     */
    public final Context getContext() {
        return context;
    }
    
    public final void setContentsItem(MGOnlineContentsListItem itemInfo) {
        this.contentsItem = itemInfo;
    }
    
    final void setListType(SeriesAuthorListView.ListType listType) {
        this.listType = listType;
    }
    
    final void setSearchWay(SeriesAuthorListView.SearchWay searchWay) {
        this.searchWay = searchWay;
    }
    
    public final void setNewsPvListType(NewsPvListView$NewsPvListType newsPvListType) {
        this.newsPvListType = newsPvListType;
    }
    
    public final void setListCreateType(StoreContentsArrayListCreater$ListCreateType listCreateType) {
        this.listCreateType = listCreateType;
    }

    final void setProgressWidget(StoreScreenBaseView$StoreScreenProgressWidgetInterface progressWidget) {
        this.progressWidget = progressWidget;
    }

    final void setScreenView(StoreScreenBaseView screenView) {
        this.screenView = screenView;
    }

    /**
     * Typed as Object because its meaning depends on the screen being built; the reading builder
     * must cast it to the type it expects, and a mismatch fails at that cast, not here.
     */
    public final void setPrimaryData(Object primaryData) {
        this.primaryData = primaryData;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final void setComparator(Comparator comparator) {
        this.comparator = comparator;
    }

    public final MGDownloadManager getDownloadManager() {
        return downloadManager;
    }

    public final void setSecondaryData(Object secondaryData) {
        this.secondaryData = secondaryData;
    }

    final void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public final MGFileManager getFileManager() {
        return fileManager;
    }

    /**
     * The four string slots carry no fixed meaning; each builder decides what first to fourth
     * hold, so setter and reader must agree on that per screen type.
     */
    public final void setFirstString(String firstString) {
        this.firstString = firstString;
    }

    public final MGDatabaseManager getDatabaseManager() {
        return databaseManager;
    }

    public final void setSecondString(String secondString) {
        this.secondString = secondString;
    }

    public final MGPurchaseContentsManager getPurchaseContentsManager() {
        return purchaseContentsManager;
    }
    
    final void setThirdString(String thirdString) {
        this.thirdString = thirdString;
    }

    public final MGDownloadServiceManager getDownloadServiceManager() {
        return downloadServiceManager;
    }
    
    public final void setFourthString(String fourthString) {
        this.fourthString = fourthString;
    }

    public final MGTaskManager getTaskManager() {
        return taskManager;
    }

    public final NetworkConnection getNetworkConnection() {
        return networkConnection;
    }

    public final MGAccountManager getAccountManager() {
        return accountManager;
    }

    public final SyncManager getSyncManager() {
        return syncManager;
    }


    public final StoreScreenBaseView getScreenView() {
    	return screenView;
    }
    
    public final String getTitle() {
        return title;
    }

    final MGOnlineContentsListItem getContentsItem() {
        return contentsItem;
    }
    
    final SeriesAuthorListView.ListType getListType() {
        return listType;
    }
    
    final String getKeyword() {
        return keyword;
    }
    
    final SeriesAuthorListView.SearchWay getSearchWay() {
        return searchWay;
    }
    
    public final NewsPvListView$NewsPvListType getNewsPvListType() {
        return newsPvListType;
    }

    final StoreContentsArrayListCreater$ListCreateType getListCreateType() {
        return listCreateType;
    }
    
    /**
     * This getter is package-private while setPrimaryData is public, and the secondary data,
     * comparator, list create type and strings follow the same split, so only store-package code
     * reads what outside callers set.
     */
    final Object getPrimaryData() {
        return primaryData;
    }

    final Object getSecondaryData() {
        return secondaryData;
    }

    final Comparator getComparator() {
        return comparator;
    }

    final String getFirstString() {
        return firstString;
    }

    final String getSecondString() {
        return secondString;
    }
    
    final String getThirdString() {
        return thirdString;
    }

    final String getFourthString() {
        return fourthString;
    }

    final StoreScreenBaseView$StoreScreenProgressWidgetInterface getProgressWidget() {
        return progressWidget;
    }
}
