/*
 * Shows a store list of contents for a series, for an author (matched by publisher) or for the
 * sub-contents of one item. The static builder inflates the layout, calls setManager, which
 * creates the list creator and registers this view for update notices, and then calls
 * loadContents, which picks the title and the kind of list to request. The finished list comes
 * back through contentsListCreatedListener and is posted to mainHandler, where the adapter is
 * created on the first result and reused afterwards. Selecting a row pushes a detail view, and
 * visibility changes resume or pause the adapter.
 */
package com.talbeza.android.publis_for_android_tongli.store;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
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
import com.talbeza.android.publis_for_android_tongli.common.SLIM_CONFIG;
import com.talbeza.android.publis_for_android_tongli.sync.SyncManager;

import java.util.List;

/**
 * シリーズ一覧、著者別コンテンツ一覧、サブコンテンツ一覧を選択した際に使用されるScreenViewです
 */
class SeriesAuthorListView extends StoreScreenBaseUseDownloadView implements
        StoreCommon$NotifyUpdateListListener, StoreListViewAdapter$OnListSelectedListener {

    /**
     * createView must call setManager before loadContents, because loadContents uses the
     * contentsCreater that setManager creates.
     */
    static final StoreViewBuilder$ViewBuilder viewBuilder = new StoreViewBuilder$ViewBuilder() {

        @Override
        public StoreConfig$StoreScreenType getViewType() {
            return StoreConfig$StoreScreenType.SERIES_AUTHOR_CONTENTS_LIST_VIEW;
        }

        @Override
        public StoreScreenBaseView createView(StoreViewBuilder$BuildViewInfo info) {
            LayoutInflater inflater = (LayoutInflater) info.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            SeriesAuthorListView retval = (SeriesAuthorListView) inflater.inflate(R.layout.store_another_list_view, null);
            retval.setManager(info.getDownloadManager(),
                    info.getFileManager(),
                    info.getDatabaseManager(),
                    info.getPurchaseContentsManager(),
                    info.getDownloadServiceManager(),
                    info.getTaskManager(),
                    info.getNetworkConnection(),
                    info.getAccountManager(),
                    info.getSyncManager());

            // With a source item, the keyword depends on the list type: the series name for series
            // lists, the publisher for author lists, and contentsId for sub-contents. The search
            // way is forced to contained search, and the item title becomes the list title. If the
            // list type is null, the keyword stays null and loadContents shows the no-match
            // message.
            MGOnlineContentsListItem series = info.getContentsItem();

            if (series != null) {
                SeriesAuthorListView.SearchWay searchWay = SeriesAuthorListView.SearchWay.CONTAINED_SEARCH;

                SeriesAuthorListView.ListType listType = info.getListType();
                String keyword = null;
                if (SeriesAuthorListView.isSeriesList(listType)) {
                    keyword = series.getSerialName();
                } else if (SeriesAuthorListView.isAuthorList(listType)) {
                    keyword = series.getPublisher();
                } else if (SeriesAuthorListView.isSubContentsList(listType)) {
                    keyword = series.contentsId;
                }

                retval.loadContents(keyword, listType, searchWay, series.getTitle());

            } else {
                // Without a source item, the keyword and search way are taken from info as they
                // are, and no title is passed.
                SeriesAuthorListView.SearchWay searchWay = info.getSearchWay();

                retval.loadContents(info.getKeyword(), info.getListType(), searchWay, null);
            }

            return retval;
        }

    };

    /**
     * The DISABLE_NEXT_LIST_BUTTON variants are grouped with their base types by isSeriesList and
     * isAuthorList, so this class builds the same list for both.
     */
    enum ListType {
        SERIES_LIST, // シリーズ一覧
        AUTHOR_LIST, // 著者別コンテンツ一覧
        SERIES_LIST_DISABLE_NEXT_LIST_BUTTON,
        AUTHOR_LIST_DISABLE_NEXT_LIST_BUTTON,
        SUBCONTENTS_LIST // サブコンテンツ一覧
    }

    /**
     * searchWay is stored only so that onContentsUpdated can hand it back to loadContents; none of
     * the createList calls here read it.
     */
    public enum SearchWay {
        CONTAINED_SEARCH, // 含まれるで検索
        MATCHED_SEARCH // 一致するで検索
    }

    ListType listType;
    StoreListView listView;
    StoreListViewAdapter adapter;
    private ContentsDetailView detailView = null;

    StoreContentsArrayListCreater contentsCreater;

    /**
     * The Handler binds to the looper of the thread that constructs the view. List results and
     * refreshes are posted to it so that the adapter and ListView are touched only on that thread.
     */
    final Handler mainHandler = new Handler();

    /**
     * contentsList is null until the first result arrives, and the download checks below pass it
     * to StoreUtils as it is.
     */
    List contentsList;

    private SearchWay searchWay = SearchWay.CONTAINED_SEARCH;

    private final StoreActivity.ContentsListCreatedListener contentsListCreatedListener = new StoreActivity.ContentsListCreatedListener() {
        @Override
        public void onContentsListCreated(final StoreContentsArrayListCreater$ListCreateType list_type, final List list) {

            // A result is dropped once the view is detached, or after onDetachedFromWindow has set
            // contentsCreater to null.
            if (!detached && contentsCreater != null) {
                // TagGroupCreaterを完全に削除する。
                contentsCreater.destroy();

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // detached is checked again inside the posted task, because the view can
                        // detach between the post and its run.
                        if (!detached) {
                            contentsList = list;

                            // A null or empty result shows the no-match text in the list instead
                            // of rows.
                            if (contentsList == null || contentsList.isEmpty()) {
                                StoreUtils.showMessageInList(context, listView, context.getString(R.string.no_contents_match));

                            } else {

                                if (listView != null) {
                                    listView.setEnabled(true);
                                    listView.setDividerHeight(1);

                                    // The first result creates the adapter and wires its
                                    // listeners. Later results, for example after
                                    // onContentsUpdated, re-attach the same adapter and swap in
                                    // the new list.
                                    if (adapter == null) {
                                        adapter = new StoreListViewAdapter(context,
                                                R.layout.store_list_content_line_new, contentsList, fileManager, purchaseContentsManager);

                                        listView.setAdapter(adapter);

                                        adapter.setOnListSelectedListener(SeriesAuthorListView.this);

                                        // When storeCommon is null, this early return skips the
                                        // purchase and download listeners and also skips
                                        // observeServiceManager for this run.
                                        if (storeCommon == null) {
                                            return;
                                        }

                                        adapter.setPurchaseListener(storeCommon.priceButtonClickedListener);
                                        adapter.setDownloadListener(storeCommon.lookInsideButtonClickedListener);
                                    } else {
                                        listView.setAdapter(adapter);

                                        adapter.setContentsList(contentsList);
                                    }
                                    observeServiceManager();
                                }
                            }
                        }
                    }
                });
            }
        }
    };

    public SeriesAuthorListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Stores every argument so that onContentsUpdated can repeat the same request. contentsCreater
     * must already exist. Series lists request a TAGGROUP list of SERIAL tag groups with the
     * series comparator, sub-contents request SUB_CONTENTS with the title as header, and every
     * other type, including author lists, requests a SEARCH with the keyword as both query and
     * header. A null keyword sends no request.
     */
    final void loadContents(String keyword, final ListType listType, SearchWay searchWay, String title) {
        this.listType = listType;
        this.searchWay = searchWay;
        this.title = title;
        this.keyword = keyword;

        TextView listTitle = (TextView) findViewById(R.id.store_list_title);

        listView = (StoreListView) findViewById(R.id.store_contents_another_list);

        if (isSeriesList(this.listType)) {
            listTitle.setText(context.getString(R.string.series_list_title));
        } else if (isAuthorList(listType)) {
            listTitle.setText(context.getString(R.string.author_list_title));
        } else if (isSubContentsList(listType)) {
            listTitle.setText(context.getString(R.string.dojin_subcontents_list_title));
        }

        if (this.keyword != null) {

            if (isSeriesList(this.listType)) {

                contentsCreater.createList(StoreContentsArrayListCreater$ListCreateType.TAGGROUP, 0, null, SLIM_CONFIG.TagGroupType.SERIAL,
                        this.keyword, StoreUtils.findSortComparator(SLIM_CONFIG.TagGroupType.SERIAL, null), contentsListCreatedListener,
                        context.getResources().getString(R.string.header_tag_group_list_array_title_serail));
            } else if (isSubContentsList(listType)) {
                contentsCreater.createList(StoreContentsArrayListCreater$ListCreateType.SUB_CONTENTS, 0, null, null, this.keyword, null,
                        contentsListCreatedListener, this.title);

            } else {
                contentsCreater.createList(StoreContentsArrayListCreater$ListCreateType.SEARCH, 5,
                        this.keyword, null, null, StoreConfig.defaultComparator, contentsListCreatedListener, this.keyword);
            }

        } else {
            StoreUtils.showMessageInList(context, listView, context.getString(R.string.no_contents_match));
        }

        // Runs in every case; the overridden setVisibility then resumes the adapter and refreshes
        // the rows.
        setVisibility(VISIBLE);

    }

    private String keyword;
    private String title;

    static boolean isSeriesList(ListType listType) {
        return (listType == ListType.SERIES_LIST || listType == ListType.SERIES_LIST_DISABLE_NEXT_LIST_BUTTON);
    }

    static boolean isAuthorList(ListType listType) {
        return (listType == ListType.AUTHOR_LIST || listType == ListType.AUTHOR_LIST_DISABLE_NEXT_LIST_BUTTON);
    }

    static boolean isSubContentsList(ListType listType) {
        return listType == ListType.SUBCONTENTS_LIST;
    }

    /**
     * Resumes the adapter before notifying, so the redraw happens with the adapter active; when
     * there is no adapter yet, both steps do nothing.
     */
    private void refreshList() {
        if (adapter != null) {
            adapter.resume();
        }
        notifyDataChanged();
    }

    private void pauseAdapter() {
        if (adapter != null) {
            adapter.pause();
        }
    }

    /**
     * Posting defers the notify to mainHandler's thread, so callers such as onItemUpdated and
     * onListChanged can run on any thread.
     */
    private void scheduleRefresh() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                notifyDataChanged();
            }
        });
    }

    void notifyDataChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /* StoreListViewAdapter からの通知 */
    @Override
    public void onListSelected(MGOnlineContentsListItem item) {
        // Builds the detail screen from this view's managers, passing the item's contentsId as the
        // second string, and hides its action buttons. The detail view is made visible and the
        // list adapter paused only when pushChildView reports success.
        StoreViewBuilder$BuildViewInfo info = new StoreViewBuilder$BuildViewInfo(context,
                downloadManager,
                fileManager,
                databaseManager,
                purchaseContentsManager,
                downloadServiceManager,
                taskManager,
                networkConnection,
                accountManager,
                syncManager);
        info.setSecondString(item.contentsId);
        detailView = (ContentsDetailView) StoreViewBuilder.getInstance().createView(StoreConfig$StoreScreenType.CONTENTS_DETAIL_VIEW, info);
        detailView.hideActionButtons();
        StoreScreenBaseView childView = detailView;
        boolean result = pushChildView(childView);
        if (result) {
            childView.setVisibility(VISIBLE);
            pauseAdapter();
        }
    }

    @Override
    public void onItemUpdated() {
        scheduleRefresh();
    }

    @Override
    public void onShow() {
        // When a child is on top, onShow is forwarded to detailView, which this class sets only in
        // onListSelected.
        if (isTopChildShown()) {
            detailView.onShow();
        } else {
            refreshList();
        }
    }

    @Override
    public void onHide() {
        // The list is refreshed on hide only while this view itself is still visible.
        if (getVisibility() == VISIBLE) {
            refreshList();
        }
    }

    @Override
    public void onCancel() {
        pauseAdapter();
        if (detailView != null) {
            detailView.onCancel();
        }
    }

    @Override
    public void onListChanged() {
        scheduleRefresh();
    }

    @Override
    public void onActionStarted() {
        observeServiceManager();
    }

    @Override
    public boolean isUpdating() {
        // Reports the detached flag as the updating state.
        return detached;
    }

    @Override
    // ダウンロード中のコンテンツがなければ observer も削除する
    public void prepareUpdate() {
        // Observation of the service manager stops unconditionally; the purchase observer is
        // removed only when no listed item is downloading.
        stopObservingServiceManager();
        if (!StoreUtils.isAnyContentDownloading(contentsList)) {
            purchaseContentsManager.deleteObserver(observer);
        }
    }

    @Override
    public void onContentsUpdated() {
        // Repeats the last request with the stored keyword, type, search way and title. The new
        // list is then swapped into the existing adapter.
        loadContents(keyword, listType, searchWay, title);
    }

    @Override
    protected boolean needsService() {
        // The service is needed only while some item in the current list is downloading. A null
        // contentsList is passed to StoreUtils unchanged.
        return StoreUtils.isAnyContentDownloading(contentsList);
    }

    @Override
    protected boolean hasDownloadsPending() {
        // Pending downloads are judged from the waiting state of the items in the current list.
        return StoreUtils.isAnyContentWaiting(contentsList);
    }

    @Override
    protected void onDownloadRequired() {
        StoreUtils.handleItemDownloadState((MGOnlineContentsListItem) null);
        scheduleRefresh();
    }

    @Override
    public void onDetachedFromWindow() {
        // The adapter is paused and the creator destroyed and nulled before the base detach, so
        // any result delivered afterwards fails the null check in the listener.
        pauseAdapter();

        // tagGroupCreaterの削除
        if (contentsCreater != null) {
            contentsCreater.destroy();
            contentsCreater = null;
        }

        super.onDetachedFromWindow();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Window visibility is handled the same way as setVisibility: becoming visible resumes the
        // adapter and refreshes it, and any other state pauses it.
        if (visibility == VISIBLE) {
            refreshList();
        } else {
            pauseAdapter();
        }
    }

    @Override
    public void setManager(MGDownloadManager downloadManager, MGFileManager fileManager, MGDatabaseManager databaseManager,
            MGPurchaseContentsManager purchaseContentsManager, MGDownloadServiceManager downloadServiceManager,
            MGTaskManager taskManager, NetworkConnection networkConnection, MGAccountManager accountManager,
            SyncManager syncManager) {
        super.setManager(
                downloadManager, fileManager, databaseManager, purchaseContentsManager, downloadServiceManager, taskManager,
                networkConnection, accountManager, syncManager);

        // Assumes the base setManager has created storeCommon. A new StoreContentsArrayListCreater
        // is made on each call, bound to the purchase manager that has just been stored.
        storeCommon.setNotifyUpdateListListener(this);

        contentsCreater = new StoreContentsArrayListCreater(this.purchaseContentsManager, context);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == VISIBLE) {
            refreshList();
        } else {
            pauseAdapter();
        }
    }
}
