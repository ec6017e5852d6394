/*
 * A tabbed store screen that hosts one child screen per tab and stacks further screens such as
 * search, contents detail and the news list above them. Three static builders register it with
 * StoreViewBuilder, and each calls createInstance, differing only in whether the news ticker is
 * shown. createInstance inflates a layout, wires the tab radios, the search button, the RSS views
 * and the cover galleries. addChildView then fills infoList, while the inherited childViews stack
 * tracks every pushed screen. Both lists keep the current entry at index 0, and tab switches are
 * allowed only when their sizes match. The progress bar and tab enabling follow contents-list
 * notifications from purchaseContentsManager, whose observer is registered in setManager and
 * removed on detach.
 */
package com.talbeza.android.publis_for_android_tongli.store;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.talbeza.android.publis_for_android_tongli.R;
import com.talbeza.android.publis_for_android_tongli.common.MGAccountManager;
import com.talbeza.android.publis_for_android_tongli.common.MGConnectionManager;
import com.talbeza.android.publis_for_android_tongli.common.MGDatabaseManager;
import com.talbeza.android.publis_for_android_tongli.common.MGDownloadManager;
import com.talbeza.android.publis_for_android_tongli.common.MGDownloadServiceManager;
import com.talbeza.android.publis_for_android_tongli.common.MGFileManager;
import com.talbeza.android.publis_for_android_tongli.common.MGOnlineContentsListItem;
import com.talbeza.android.publis_for_android_tongli.common.MGPurchaseContentsManager;
import com.talbeza.android.publis_for_android_tongli.common.MGTaskManager;
import com.talbeza.android.publis_for_android_tongli.common.NetworkConnection;
import com.talbeza.android.publis_for_android_tongli.common.ObserverNotificationInfo;
import com.talbeza.android.publis_for_android_tongli.common.ObserverNotificationInfo$ObserverType;
import com.talbeza.android.publis_for_android_tongli.news.NewsPvListView;
import com.talbeza.android.publis_for_android_tongli.news.NewsPvListView$NewsPvListType;
import com.talbeza.android.publis_for_android_tongli.news.RSSItemCache;
import com.talbeza.android.publis_for_android_tongli.news.RSSTextView;
import com.talbeza.android.publis_for_android_tongli.store.StoreConfig$StoreScreenType;
import com.talbeza.android.publis_for_android_tongli.store.StoreViewBuilder$BuildViewInfo;
import com.talbeza.android.publis_for_android_tongli.store.StoreViewBuilder$ViewBuilder;
import com.talbeza.android.publis_for_android_tongli.sync.SyncManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class StoreActivityView extends StoreScreenBaseView {
    LayoutInflater inflater;
    LinearLayout   contentLayout;
    FrameLayout    childContainer;
    RadioGroup     tabGroup;
    ProgressBar    progressBar;

    /**
     * Title taken from the build info; it is handed as the title to every child built here and as
     * the source to RSSTextView.showLoading.
     */
    String     sourceKey;
    RSSTextView rssTextView;
    /**
     * Set when a cover gallery item opens a detail screen; while non-null, focusWidgets leaves the
     * galleries hidden, and popChildView clears it.
     */
    ContentsDetailView detailView;
    /**
     * Tab entries added by addChildView, ordered so index 0 is the current tab; bringInfoToFront
     * keeps this order aligned with childViews.
     */
    final ArrayList<StoreViewInfo> infoList = new ArrayList<StoreViewInfo>();
    /**
     * RSSTextView and CoverGalleryView widgets collected in createInstance, walked by
     * focusWidgets, stopGalleries, onHide and getParentScreen.
     */
    final ArrayList<View>          widgetList = new ArrayList<View>();

    public StoreActivityView(Context context) {
        super(context);
    }

    public StoreActivityView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Builds a child with this view's shared managers and copies list settings from info when
     * present. The first string goes to the builder's first string, but the second string goes to
     * its third string. Null strings are skipped so the builder keeps its own values. Title,
     * screen view and progress widget are set last, so they apply even when info is null.
     */
    final StoreScreenBaseView createChildView(final StoreConfig$StoreScreenType screenType, StoreViewInfo info) {
        StoreViewBuilder$BuildViewInfo builderInfo = new StoreViewBuilder$BuildViewInfo(context, downloadManager, fileManager, databaseManager,
                purchaseContentsManager, downloadServiceManager, taskManager, networkConnection, accountManager, syncManager);
        if(info != null) {
            builderInfo.setListCreateType(info.getListCreateType());
            builderInfo.setPrimaryData(info.getPrimaryData());
            builderInfo.setSecondaryData(info.getSecondaryData());
            builderInfo.setComparator(info.getComparator());
            String url = info.getFirstString();
            if(url != null) {
                builderInfo.setFirstString(url);
            }
            String title = info.getSecondString();
            if(title != null) {
                builderInfo.setThirdString(title);
            }
            builderInfo.setReloadListener(info.getReloadListener());
        }
        builderInfo.setTitle(sourceKey);
        builderInfo.setScreenView(this);
        builderInfo.setProgressWidget(progressListener);
        return StoreViewBuilder.getInstance().createView(screenType, builderInfo);
    }

    /**
     * Handed to every child builder so child screens can show or hide this view's progress bar.
     */
    final StoreScreenBaseView$StoreScreenProgressWidgetInterface progressListener = new StoreScreenBaseView$StoreScreenProgressWidgetInterface() {
        @Override
        public final void setProgress(int visibility) {
            setProgressVisibility(visibility);
        }
    };

    /**
     * Needs createInstance to have set progressBar; onDetachedFromWindow sets it back to null.
     */
    private void setProgressVisibility(int visibility) {
        progressBar.setVisibility(visibility);
    }

    /**
     * Only the builder for STORE_ACTIVITY_VIEW_WITH_NEWS passes true for haveNews. The layout is
     * picked later from the configured screen type of info's position, not from which builder ran.
     */
    static final StoreViewBuilder$ViewBuilder activityViewBuilder = new StoreViewBuilder$ViewBuilder() {
        @Override
        public final StoreConfig$StoreScreenType getViewType() {
            return StoreConfig$StoreScreenType.STORE_ACTIVITY_VIEW;
        }

        @Override
        public final StoreScreenBaseView createView(StoreViewBuilder$BuildViewInfo info) {
            final StoreConfig$StoreScreenType screenType = StoreConfig$StoreScreenType.STORE_ACTIVITY_VIEW;
            return StoreActivityView.createInstance(info, false);
        }
    };

    static final StoreViewBuilder$ViewBuilder activityWithNewsBuilder = new StoreViewBuilder$ViewBuilder() {
        @Override
        public final StoreConfig$StoreScreenType getViewType() {
            return StoreConfig$StoreScreenType.STORE_ACTIVITY_VIEW_WITH_NEWS;
        }

        @Override
        public final StoreScreenBaseView createView(StoreViewBuilder$BuildViewInfo info) {
            final StoreConfig$StoreScreenType screenType = StoreConfig$StoreScreenType.STORE_ACTIVITY_VIEW_WITH_NEWS;
            return StoreActivityView.createInstance(info, true);
        }
    };

    static final StoreViewBuilder$ViewBuilder productTabBuilder = new StoreViewBuilder$ViewBuilder() {
        @Override
        public final StoreConfig$StoreScreenType getViewType() {
            return StoreConfig$StoreScreenType.PRODUCT_LIST_WITH_TAB_ACTIVITY_VIEW;
        }

        @Override
        public final StoreScreenBaseView createView(StoreViewBuilder$BuildViewInfo info) {
            final StoreConfig$StoreScreenType screenType = StoreConfig$StoreScreenType.PRODUCT_LIST_WITH_TAB_ACTIVITY_VIEW;
            return StoreActivityView.createInstance(info, false);
        }
    };

    /**
     * Everything the view needs is set up here, before it is returned. Both the layout and the
     * tab-building path depend on StoreConfig.getScreenType(position), not on the builder that
     * called this.
     */
    private static StoreActivityView createInstance(StoreViewBuilder$BuildViewInfo info, boolean haveNews) {
        final StoreActivityView instance = new StoreActivityView(info.getContext());
        // Goes through the overridden setManager, so the contents observer is registered before
        // any views exist.
        instance.setManager(info.getDownloadManager(), info.getFileManager(), info.getDatabaseManager(), info.getPurchaseContentsManager(),
                info.getDownloadServiceManager(), info.getTaskManager(), info.getNetworkConnection(), info.getAccountManager(), info.getSyncManager());
        String title = info.getTitle();
        int position = info.getPosition();
        instance.sourceKey = title;

        instance.inflater = (LayoutInflater)instance.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The product-tab layout already holds its radio buttons, while the other layout gets its
        // buttons inflated below.
        if(StoreConfig.getScreenType(position) == StoreConfig$StoreScreenType.PRODUCT_LIST_WITH_TAB_ACTIVITY_VIEW) {
            instance.contentLayout = (LinearLayout)instance.inflater.inflate(R.layout.store_product_tab_activity_scr, null);
        }
        else {
            instance.contentLayout = (LinearLayout)instance.inflater.inflate(R.layout.store_top_activity_scr, null);
        }
        instance.addView(instance.contentLayout);

        instance.childContainer = (FrameLayout)instance.contentLayout.findViewById(R.id.top_child_container);
        instance.tabGroup = (RadioGroup)instance.contentLayout.findViewById(R.id.store_cmn_tab_radios);
        instance.tabGroup.setOnCheckedChangeListener(instance.tabCheckListener);
        // 検索ボタンから検索画面を開く
        View searchButton = instance.contentLayout.findViewById(R.id.store_search_button);
        if(searchButton != null) {
            searchButton.setOnClickListener(instance.searchClickListener);
        }

        // The id, string and layout arrays for a position are read in parallel by index, so the
        // string and layout arrays must be at least as long as the id array.
        if(StoreConfig.getScreenType(position) == StoreConfig$StoreScreenType.PRODUCT_LIST_WITH_TAB_ACTIVITY_VIEW) {
            for(int i = 0; i < StoreConfig.getCheckedIds(position).length; ++i) {
                int id = StoreConfig.getCheckedIds(position)[i];
                int string_id = StoreConfig.getCheckedStringIds(position)[i];
                int layout_id = StoreConfig.getCheckedLayoutIds(position)[i];
                RadioButton radio = (RadioButton)instance.contentLayout.findViewById(layout_id);
                // Each existing radio is re-identified with its configured id, which is the value
                // tabCheckListener compares against StoreViewInfo positions.
                radio.setId(id);
                radio.setText(string_id);
                radio.setFocusable(false);
                radio.setFocusableInTouchMode(false);
             }
        }
        else {
            for(int i = 0; i < StoreConfig.getCheckedIds(position).length; ++i) {
                int id = StoreConfig.getCheckedIds(position)[i];
                StoreConfig.getCheckedStringIds(position);
                int layout_id = StoreConfig.getCheckedLayoutIds(position)[i];
                // Inflated against tabGroup for its layout params but not attached until addView
                // below.
                RadioButton radio_button = (RadioButton)instance.inflater.inflate(layout_id, instance.tabGroup, false);
                radio_button.setId(id);
                // Ids 1000 and 1003 get the book and mags backgrounds, and every other id gets the
                // news background.
                if(id == 1000) {
                    radio_button.setBackgroundResource(R.drawable.book_button);
                }
                else if(id == 1003) {
                    radio_button.setBackgroundResource(R.drawable.mags_button);
                }
                else {
                    radio_button.setBackgroundResource(R.drawable.news_button);
                }
                radio_button.setFocusable(false);
                radio_button.setFocusableInTouchMode(false);
                instance.tabGroup.addView(radio_button);
            }
        }

        // Checking fires tabCheckListener. When infoList and childViews are both still empty, its
        // loop finds no entry and bringInfoToFront gets null, which it ignores.
        instance.tabGroup.check(StoreConfig.getInitialScreenId(position));
        instance.progressBar = (ProgressBar)instance.contentLayout.findViewById(R.id.progressbar_top);

        if(StoreConfig.getScreenType(position) != StoreConfig$StoreScreenType.PRODUCT_LIST_WITH_TAB_ACTIVITY_VIEW) {
            // Each pair holds a widget class and the id of its view in the inflated layout; pairs
            // of other classes are skipped.
            for(Pair pair : (ArrayList<Pair>)StoreConfig.extraItems) {
                if(((Class)pair.first).equals(RSSTextView.class)) {
                    int storeview_id = (Integer)pair.second;
                    RSSTextView view = (RSSTextView)instance.contentLayout.findViewById(storeview_id);
                    // Without news, the RSS view is hidden and kept out of widgetList, so no later
                    // focus or reload call reaches it.
                    if(haveNews) {
                        view.showLoading(instance.sourceKey);
                        view.setOnClickListener(instance.newsClickListener);
                        view.requestFocus();
                        instance.widgetList.add(view);
                    }
                    else {
                        view.setVisibility(View.GONE);
                    }
                }
                if(((Class)pair.first).equals(CoverGalleryView.class)) {
                    int storeview_id = (Integer)pair.second;
                    CoverGalleryView gallery = (CoverGalleryView)instance.contentLayout.findViewById(storeview_id);
                    gallery.bindManagers(instance.purchaseContentsManager, instance.networkConnection, instance.fileManager);
                    // The first config whose viewId matches configures the gallery. If none
                    // matches, the gallery is still added to widgetList without settings or a
                    // load.
                    for(final StoreConfig$CoverGalleryConfig config : StoreConfig.coverGalleryConfigs) {
                        if(config.viewId == storeview_id) {
                            gallery.setListCreateType(config.listCreateType);
                            gallery.setTagGroupType(config.tagGroupType);
                            gallery.setTagGroupId(config.url);
                            // A click builds a fresh BuildViewInfo carrying only the contents id
                            // and passes it through showChildView's BuildViewInfo branch, which
                            // adds the title, screen and progress widget.
                            gallery.setTouchListener(new CoverGalleryView.CoverGalleryTouchListener() {
                                @Override
                                public final void onContentsClicked(MGOnlineContentsListItem item) {
                                    StoreViewBuilder$BuildViewInfo builderInfo = new StoreViewBuilder$BuildViewInfo(instance.context, instance.downloadManager, instance.fileManager,
                                            instance.databaseManager, instance.purchaseContentsManager, instance.downloadServiceManager,
                                            instance.taskManager, instance.networkConnection, instance.accountManager, instance.syncManager);
                                    builderInfo.setSecondString(item.contentsId);
                                    instance.detailView = (ContentsDetailView)instance.showChildView(StoreConfig$StoreScreenType.CONTENTS_DETAIL_VIEW, builderInfo);
                                }
                            });
                            gallery.loadIfNeeded();
                            break;
                        }
                    }
                    instance.widgetList.add(gallery);
                }
            }

            // This title view is tracked on its own. It is set to null when there is no news, so
            // onShow and getParentScreen skip it.
            instance.rssTextView = (RSSTextView)instance.contentLayout.findViewById(R.id.textview_rss_title);
            if(haveNews) {
                instance.rssTextView.showLoading(instance.sourceKey);
                instance.rssTextView.setOnClickListener(instance.newsClickListener);
                instance.rssTextView.requestFocus();
            }
            else {
                instance.rssTextView.setVisibility(View.GONE);
                instance.rssTextView = null;
            }
        }

        return instance;
    }

    /**
     * Accepts null or a StoreViewInfo (built through createChildView), a BuildViewInfo (stamped
     * with the shared title, screen and progress widget), or anything else (no child, only
     * logged). On success, the child is pushed and the galleries are hidden behind it. The search
     * button passes null, so only the shared fields reach the builder.
     */
    private StoreScreenBaseView showChildView(StoreConfig$StoreScreenType screenType, Object info) {
        StoreScreenBaseView result = null;
        StoreScreenBaseView childView;
        if(info != null && !(info instanceof StoreViewInfo)) {
            if(info instanceof StoreViewBuilder$BuildViewInfo) {
                StoreViewBuilder$BuildViewInfo builderInfo = (StoreViewBuilder$BuildViewInfo)info;
                builderInfo.setTitle(sourceKey);
                builderInfo.setScreenView(this);
                builderInfo.setProgressWidget(progressListener);
                childView = StoreViewBuilder.getInstance().createView(screenType, builderInfo);
            }
            else {
                childView = null;
            }
        }
        else {
            childView = createChildView(screenType, (StoreViewInfo)info);
        }
        if(childView == null) {
            Log.e("PUBLIS", "StoreActivityView::showChildView() error end. child_view is null"
                            + " screenType=" + screenType);
        }
        else {
            pushChildView(childView);
            stopGalleries();
            result = childView;
        }
        return result;
    }

    /**
     * Throws IndexOutOfBoundsException while infoList is empty, so callers must not run before
     * addChildView.
     */
    public final StoreViewInfo currentInfo() {
        return (StoreViewInfo)infoList.get(0);
    }

    /**
     * Moves info to index 0 of infoList and its screen's entry to index 0 of childViews so both
     * stacks agree on the current tab. Removing inside the for-each is followed at once by break,
     * so the iterator is not used again. If info was not in the list, remove does nothing and
     * add(0) still inserts it.
     */
    private void bringInfoToFront(StoreViewInfo info) {
        if(info != null) {
            infoList.remove(info);
            infoList.add(0, info);
            StoreScreenBaseView childView = info.getScreenView();
            for(Object entry : childViews) {
                StoreScreenBaseView$ChildViewInfo childViewInfo = (StoreScreenBaseView$ChildViewInfo)entry;
                if(childViewInfo.getScreen() == childView) {
                    childViews.remove(childViewInfo);
                    childViews.add(0, childViewInfo);
                    break;
                }
            }
        }
    }

    /**
     * Only CONTENTS_LIST_VIEW entries with a non-negative position and a screen view are
     * considered, and the radio is found by the position used as its id. Example: with caching
     * off, a contents list update running and an empty list, flag is false and the tab is disabled
     * and drawn in the inactive color. The flag is computed now, but the button change is posted
     * through a Handler bound to the calling thread's Looper.
     */
    final void updateTabEnabled() {
        for(StoreViewInfo info : infoList) {
            if(!(info.getScreenType() != StoreConfig$StoreScreenType.CONTENTS_LIST_VIEW || info.getPosition() < 0 || info.getScreenView() == null)) {
                final List    contentsList = ((StoreContentsListView)info.getScreenView()).getParentScreen();
                final RadioButton button = (RadioButton)findViewById(info.getPosition());
                final boolean flag = MGConnectionManager.isCacheEnabled() || !purchaseContentsManager.isContentsListUpdating() || (contentsList != null && !contentsList.isEmpty());
                new Handler().post(new Runnable() {
                    public void run() {
                        if(button != null) {
                            button.setEnabled(flag);
                            if(flag) {
                                button.setTextColor(getResources().getColor(R.color.store_active));

                            }
                            else {
                                button.setTextColor(getResources().getColor(R.color.store_inactive));
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Galleries are restarted only when no detail screen is open. RSS widgets just request focus.
     */
    final void focusWidgets() {
        for(View view : widgetList) {
            if(view instanceof RSSTextView) {
                view.requestFocus();
            }
            if(view instanceof CoverGalleryView) {
                CoverGalleryView gallery = (CoverGalleryView)view;
                if(detailView == null) {
                    gallery.showContents();
                }
            }
        }
    }

    final void stopGalleries() {
        for(View view : widgetList) {
            if(view instanceof CoverGalleryView) {
                ((CoverGalleryView)view).hideContents();
            }
        }
    }

    /**
     * Throws while infoList is empty, as currentInfo does.
     */
    private void focusIfDefaultTab() {
        if(currentInfo().getPosition() == StoreConfig.getDefaultViewId()) {
            focusWidgets();
        }
    }

    public final void checkTab(int checkedId) {
        tabGroup.check(checkedId);
    }

    /**
     * The child for the default view id goes into news_top_container, and any other into
     * childContainer. The data observer removes itself on the first change, so that change
     * refreshes the tab state only once. setScreenView runs before the entry is added so that
     * updateTabEnabled can reach the view. Only an initialized entry becomes visible and is moved
     * to the front.
     */
    final void addChildView(StoreViewInfo storeViewInfo) {
        final StoreViewInfo info = storeViewInfo;
        final StoreScreenBaseView view = createChildView(info.getScreenType(), info);
        if(view instanceof StoreContentsListView) {
            ((StoreContentsListView)view).addDataObserver(new DataSetObserver() {
                public void onChanged() {
                    ((StoreContentsListView)view).removeDataObserver(this);
                    updateTabEnabled();
                }
            });
        }
        if(info.getPosition() == StoreConfig.getDefaultViewId()) {
            pushChildViewInto(view, false, (ViewGroup)contentLayout.findViewById(R.id.news_top_container));
        }
        else {
            pushChildViewInto(view, false, childContainer);
        }
        info.setScreenView(view);
        infoList.add(info);
        if(info.isInitialized()) {
            view.setVisibility(View.VISIBLE);
            bringInfoToFront(info);
        }
        else {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * The current tab child is notified before the inherited top child is shown, and then focus
     * goes back to the RSS title and the default-tab widgets.
     */
    @Override
    public final void onShow() {
        StoreScreenBaseView topChild;
        StoreViewInfo currentInfo = currentInfo();
        if(currentInfo != null) {
            topChild = currentInfo.getScreenView();
            if(topChild != null) {
                ((StoreScreenBaseView)topChild).onShow();
            }
        }
        showTopChild();
        if(rssTextView != null) {
            rssTextView.requestFocus();
        }
        focusIfDefaultTab();
    }

    @Override
    public final void onHide() {
        // Only the RSS widgets request focus here; the galleries are left as they are.
        hideTopChild();
        for(View view : widgetList) {
            if(view instanceof RSSTextView) {
                view.requestFocus();
            }
        }
    }

    /**
     * The current tab child is canceled first, then the inherited top child, and the galleries are
     * hidden.
     */
    @Override
    public final void onCancel() {
        StoreScreenBaseView topChild;
        StoreViewInfo currentInfo = currentInfo();
        if(currentInfo != null) {
            topChild = currentInfo.getScreenView();
            if(topChild != null) {
                ((StoreScreenBaseView)topChild).onCancel();
            }
        }
        cancelTopChild();
        stopGalleries();
    }

    /**
     * Returns false while detached, not interactive or not showing its top child. An interactive
     * top child handles the pop itself, and true is returned whatever it did. Otherwise only an
     * animated top entry is removed from its container. Example: with 3 tabs and a pushed search
     * screen, childViews drops from 4 to 3 and matches infoList, so the tab layer is made visible
     * again.
     */
    @Override
    public final boolean popChildView() {
        boolean result = false;
        StoreScreenBaseView topChild;
        if(detached || !isInteractive() || !isTopChildShown()) {
            return false;
        }
        if(!childViews.isEmpty()) {
            topChild = ((StoreScreenBaseView$ChildViewInfo)childViews.get(0)).getScreen();
            if(topChild.isInteractive()) {
                topChild.popChildView();
                result = true;
            }
            else {
                if(!childViews.isEmpty()) {
                    StoreScreenBaseView$ChildViewInfo childInfo = (StoreScreenBaseView$ChildViewInfo)childViews.get(0);
                    if(!childInfo.isAnimated()) {
                        result = false;
                    }
                    else {
                        ViewGroup container = childInfo.getContainer();
                        StoreScreenBaseView topView = childInfo.getScreen();
                        childViews.remove(childInfo);
                        container.removeView(topView);
                        if(childViews.size() == infoList.size()) {
                            contentLayout.setVisibility(View.VISIBLE);
                            setVisibility(View.VISIBLE);
                            childInfo = (StoreScreenBaseView$ChildViewInfo)childViews.get(0);
                            childInfo.getScreen().setVisibility(View.VISIBLE);
                            // The restored tab's own top child is made visible as well, since
                            // pushing hid it.
                            if(!childInfo.getScreen().childViews.isEmpty()) {
                                ((StoreScreenBaseView$ChildViewInfo)childInfo.getScreen().childViews.get(0)).getScreen().setVisibility(View.VISIBLE);
                            }
                            StoreViewInfo currentInfo = currentInfo();
                            if(currentInfo != null) {
                                StoreScreenBaseView view = currentInfo.getScreenView();
                                // If the removed screen was the current tab's own view, that entry
                                // is dropped and the next one is marked initialized.
                                if(view != null && view.equals(topView)) {
                                    infoList.remove(currentInfo);
                                    ((StoreViewInfo)infoList.get(0)).setInitialized(true);
                                }
                            }
                        }
                        else {
                            ((StoreScreenBaseView$ChildViewInfo)childViews.get(0)).getScreen().setVisibility(View.VISIBLE);
                        }
                        // Once the detail screen is gone, focusWidgets may restart the galleries.
                        if(detailView != null) {
                            detailView = null;
                        }
                        focusIfDefaultTab();
                        result = true;
                    }
                }
                else {
                    result = false;
                }
            }
        }
        return result;
    }

    /**
     * Restarts loading on the title view and on each RSS widget unless RSSItemCache reports a load
     * already running.
     */
    final void getParentScreen() {
        if(rssTextView != null && !RSSItemCache.isLoading()) {
            rssTextView.showLoading(sourceKey);
        }
        for(View view : widgetList) {
            if(view instanceof RSSTextView && !RSSItemCache.isLoading()) {
                ((RSSTextView)view).showLoading(sourceKey);
            }
        }
    }

    final void getTopChild() {
        // The progress bar is shown and the tabs are rechecked only when caching is off and a
        // contents list update is running.
        if(!(MGConnectionManager.isCacheEnabled() || !purchaseContentsManager.isContentsListUpdating())) {
            setProgressVisibility(View.VISIBLE);
            updateTabEnabled();
        }
        // Throws if infoList is empty. The entry at index 0 is made visible and its childViews
        // entry is moved to the front.
        StoreViewInfo info = (StoreViewInfo)infoList.get(0);
        info.getScreenView().setVisibility(View.VISIBLE);
        bringInfoToFront(info);
    }

    final RadioGroup.OnCheckedChangeListener tabCheckListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Stays null when no entry matches checkedId, so bringInfoToFront ignores it and no
            // contents update is requested.
            StoreViewInfo topView = null;
            // Tabs may only switch while no child screen is pushed above the tab views
            if(!(infoList.size() == childViews.size() &&
                    !(!childViews.isEmpty() && !((StoreScreenBaseView$ChildViewInfo)childViews.get(0)).getScreen().childViews.isEmpty()))) {
                // Reverting re-fires this listener with the current position, which then equals
                // checkedId, so the revert stops after one call.
                StoreViewInfo info = currentInfo();
                if(info.getPosition() != checkedId) {
                    group.check(info.getPosition());
                }
            }
            else {
                for(StoreViewInfo info : infoList) {
                    int position = info.getPosition();
                    // Entries with negative positions are not tabs and keep their visibility.
                    if(position >= 0) {
                        if(position == checkedId) {
                            info.setInitialized(true);
                            info.getScreenView().setVisibility(View.VISIBLE);
                            topView = info;
                            if(checkedId == StoreConfig.getDefaultViewId()) {
                                focusWidgets();
                            }
                            else {
                                stopGalleries();
                            }
                        }
                        else {
                            info.setInitialized(false);
                            info.getScreenView().setVisibility(View.GONE);
                        }
                    }
                }
                bringInfoToFront(topView);
                // Switching to a contents list tab asks the network connection for a contents
                // update.
                if(topView != null && (topView.getScreenType() == StoreConfig$StoreScreenType.CONTENTS_LIST_VIEW ||
                        topView.getScreenType() == StoreConfig$StoreScreenType.CONTENTS_LIST_VIEW_WITH_TITLE)) {
                    showSearch();
                }
            }
        }
    };

    final void showSearch() {
        networkConnection.requestContentsUpdate();
    }

    private final OnClickListener searchClickListener = new OnClickListener() {
        public void onClick(View view) {
            showChildView(StoreConfig$StoreScreenType.CONTENTS_SEARCH_VIEW, null);
        }
    };

    /**
     * java.util.Observable ignores an observer already registered, so repeated calls do not
     * duplicate contentsObserver.
     */
    @Override
    public void setManager(MGDownloadManager downloadManager,
                           MGFileManager fileManager,
                           MGDatabaseManager databaseManager,
                           MGPurchaseContentsManager purchaseContentsManager,
                           MGDownloadServiceManager downloadServiceManager,
                           MGTaskManager taskManager,
                           NetworkConnection networkConnection,
                           MGAccountManager accountManager,
                           SyncManager syncManager) {
        super.setManager(downloadManager, fileManager, databaseManager, purchaseContentsManager,
                         downloadServiceManager, taskManager, networkConnection, accountManager, syncManager);
        this.purchaseContentsManager.addObserver(contentsObserver);
    }

    /**
     * Ignored once detached; only CONTENTS_LIST_RECEIVED notifications are handled. If one
     * notification has both started and completed set, the bar ends up hidden, because completed
     * is checked second.
     */
    private final Observer contentsObserver = new Observer() {
        public void update(Observable observable, Object data) {
            if(!detached) {
                ObserverNotificationInfo info = (ObserverNotificationInfo)data;
                if(info.type == ObserverNotificationInfo$ObserverType.CONTENTS_LIST_RECEIVED_OBSERVER) {
                    updateTabEnabled();
                    if(info.contentsListInfo.started) {
                        setProgressVisibility(View.VISIBLE);
                    }
                    if(info.contentsListInfo.completed) {
                        setProgressVisibility(View.GONE);
                    }
                }
            }
        }
    };

    /**
     * Opens the news list above the current screen and hides the galleries behind it.
     */
    final OnClickListener newsClickListener = new OnClickListener() {
        public void onClick(View view) {
            NewsPvListView newsListView;
            StoreViewBuilder$BuildViewInfo builderInfo = new StoreViewBuilder$BuildViewInfo(context, downloadManager, fileManager, databaseManager, purchaseContentsManager,
                    downloadServiceManager, taskManager, networkConnection, accountManager, syncManager);
            builderInfo.setTitle(sourceKey);
            builderInfo.setNewsPvListType(NewsPvListView$NewsPvListType.NEWS_LIST);
            StoreViewBuilder instance = StoreViewBuilder.getInstance();
            StoreConfig$StoreScreenType newsPvListView = StoreConfig$StoreScreenType.NEWS_PV_LIST_VIEW;

            newsListView = (NewsPvListView)instance.createView(newsPvListView, builderInfo);
            pushChildView(newsListView);
            stopGalleries();
        }
    };

    /**
     * The observer is removed before the view references are cleared. infoList is left as it is,
     * but widgetList is emptied.
     */
    @Override
    public void onDetachedFromWindow() {
        if(purchaseContentsManager != null) {
            purchaseContentsManager.deleteObserver(contentsObserver);
        }
        inflater = null;
        contentLayout = null;
        childContainer = null;
        tabGroup = null;
        progressBar = null;
        sourceKey = null;
        rssTextView = null;
        detailView = null;
        widgetList.clear();
        super.onDetachedFromWindow();
    }
}
