/*
 * Turns extended URI actions into store screen requests. Each content, search, tag or news
 * callback builds a new StoreViewBuilder$BuildViewInfo from the view's context and the shared
 * managers. It then fills in the fields that action needs and passes the info, with a target
 * screen type, to the one registered listener. With no listener set, the request is dropped; store
 * and bookshelf display are always refused.
 */
package com.talbeza.android.publis_for_android_tongli.store;

import com.talbeza.android.publis_for_android_tongli.ExtendUriAction;
import com.talbeza.android.publis_for_android_tongli.common.MGAccountManager;
import com.talbeza.android.publis_for_android_tongli.common.MGDatabaseManager;
import com.talbeza.android.publis_for_android_tongli.common.MGDownloadManager;
import com.talbeza.android.publis_for_android_tongli.common.MGDownloadServiceManager;
import com.talbeza.android.publis_for_android_tongli.common.MGFileManager;
import com.talbeza.android.publis_for_android_tongli.common.MGPurchaseContentsManager;
import com.talbeza.android.publis_for_android_tongli.common.MGTaskManager;
import com.talbeza.android.publis_for_android_tongli.common.NetworkConnection;
import com.talbeza.android.publis_for_android_tongli.common.SLIM_CONFIG;
import com.talbeza.android.publis_for_android_tongli.news.NewsPvListView$NewsPvListType;
import com.talbeza.android.publis_for_android_tongli.store.SearchView$SearchType;
import com.talbeza.android.publis_for_android_tongli.sync.SyncManager;

public class ImplExtendActionInterfaceStoreScreenBaseView implements ExtendUriAction.ExtendActionInterface {
    /**
     * Callback that builds the screen for a request; only canShowNews passes its boolean result
     * back to the caller.
     */
    public interface ExtendActionStoreScreenBaseViewListener{
        // 画面遷移要求に対する画面オブジェクト構築リクエストを実施する
        boolean onScreenRequested(StoreConfig$StoreScreenType screenType, StoreViewBuilder$BuildViewInfo viewInfo);
    }
    /**
     * Only this view's Context is read, as the first argument of every BuildViewInfo.
     */
    final private StoreScreenBaseView view;

    /**
     * These managers are not used here; each is handed unchanged into every BuildViewInfo built by
     * this class.
     */
    final private MGFileManager fileManager;
    final private MGPurchaseContentsManager purchaseContentsManager;
    final private MGDatabaseManager databaseManager;
    final private MGDownloadManager downloadManager;
    final private MGDownloadServiceManager downloadServiceManager;
    final private MGTaskManager taskManager;
    final private NetworkConnection networkConnection;
    final private MGAccountManager accountManager;
    final private SyncManager syncManager;

    /**
     * Stays null until setListener is called; every request checks it and does nothing, or returns
     * false, while it is null.
     */
    private ExtendActionStoreScreenBaseViewListener listener = null;

    public ImplExtendActionInterfaceStoreScreenBaseView(final StoreScreenBaseView v, final MGFileManager frMgr, final MGPurchaseContentsManager pcMgr, final MGDatabaseManager dbMgr, final MGDownloadManager dlMgr, final MGDownloadServiceManager dsMgr, final MGTaskManager tskMgr, final NetworkConnection netMgr, final MGAccountManager amMgr, final SyncManager syncMgr){
        this.view               = v;
        this.fileManager                = frMgr;
        this.purchaseContentsManager    = pcMgr;
        this.databaseManager            = dbMgr;
        this.downloadManager            = dlMgr;
        this.downloadServiceManager     = dsMgr;
        this.taskManager                = tskMgr;
        this.networkConnection          = netMgr;
        this.accountManager             = amMgr;
        this.syncManager                = syncMgr;
    }
    /**
     * Builds a new info on each call, so fields set for one request never carry over into the
     * next.
     */
    private StoreViewBuilder$BuildViewInfo createViewInfo() {
        return new StoreViewBuilder$BuildViewInfo(view.getContext(),
                downloadManager, fileManager, databaseManager, purchaseContentsManager, downloadServiceManager, taskManager, networkConnection,
                accountManager, syncManager);
    }
    /**
     * Holds a single listener, so a later call replaces the earlier one; passing null turns
     * dispatch off again.
     */
    public final void setListener(ExtendActionStoreScreenBaseViewListener listener){
        this.listener = listener;
    }
    @Override
    public final void onStoreContent(String guid) {
        StoreViewBuilder$BuildViewInfo  info    = new StoreViewBuilder$BuildViewInfo(view.getContext(),
                downloadManager, fileManager, databaseManager, purchaseContentsManager, downloadServiceManager, taskManager, networkConnection,
                accountManager, syncManager);
        // The content detail request carries only the guid, placed in the second string slot; no
        // list type or comparator is set.
        info.setSecondString(guid);

        if(listener != null){
            listener.onScreenRequested(StoreConfig$StoreScreenType.CONTENTS_DETAIL_VIEW, info);
        }
    }
    @Override
    public final void onStoreSearch(String keyword, String featureName) {
        StoreViewBuilder$BuildViewInfo  info    = createViewInfo();

        // A keyword search is listed with the keyword as primary data and the feature name in the
        // fourth string. It is always sorted with the title search comparator.
        info.setListCreateType(StoreContentsArrayListCreater$ListCreateType.SEARCH);
        info.setPrimaryData(keyword);
        info.setFourthString(featureName);
        info.setComparator(StoreUtils.getSearchComparator(SearchView$SearchType.TITLE));

        if(listener != null){
            listener.onScreenRequested(StoreConfig$StoreScreenType.CONTENTS_LIST_VIEW_WITH_TITLE, info);
        }
    }
    @Override
    public final void onStoreTag(String tagGroupType, String tag, String featureName) {
        StoreViewBuilder$BuildViewInfo  info    = createViewInfo();
        SLIM_CONFIG.TagGroupType tagGType;

        info.setListCreateType(StoreContentsArrayListCreater$ListCreateType.TAGGROUP);
        // If fromName throws for the given group name, the stack trace is printed and no screen is
        // requested.
        try{
            tagGType = SLIM_CONFIG.TagGroupType.fromName(tagGroupType);
        }catch ( Exception e ) {
            e.printStackTrace();

            return;
        }
        // The raw group name string is stored, not the parsed enum; the enum is used only to pick
        // the sort comparator together with the tag.
        info.setPrimaryData(tagGroupType);
        info.setSecondaryData(tag);
        info.setFourthString(featureName);
        info.setComparator(StoreUtils.findSortComparator(tagGType, tag));

        if(listener != null){
            listener.onScreenRequested(StoreConfig$StoreScreenType.CONTENTS_LIST_VIEW_WITH_TITLE, info);
        }
    }
    @Override
    public final boolean canShowStore(){
        // Always false: this view never opens the store from an extended action.
        return false;
    }
    @Override
    public final boolean canShowNews(){
        StoreViewBuilder$BuildViewInfo  info    = createViewInfo();

        // The news list type is the only field added; the result is whatever the listener reports,
        // or false with no listener.
        info.setNewsPvListType(NewsPvListView$NewsPvListType.NEWS_LIST);

        if(listener != null){
            return listener.onScreenRequested(StoreConfig$StoreScreenType.NEWS_PV_LIST_VIEW, info);
        }
        return false;
    }
    @Override
    public final boolean canShowBookShelf(){
        // Always false: this view never opens the bookshelf from an extended action.
        return false;
    }
}
