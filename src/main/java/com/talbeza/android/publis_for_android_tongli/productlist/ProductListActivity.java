/*
 * Hosts the product list screen: a StoreListView backed by ProductListAdapter, a floating index
 * label for the first visible row, a progress bar, and a ContentsDetailView slid in over the list
 * when an item is tapped. loadContents reads the contents list on a background thread, filters and
 * sorts it, interleaves index headers, and hands the result to the main thread through handler5.
 * The adapter uses the same handler for its debounced refreshes. An observer on the purchase
 * contents manager reloads or refreshes the list as update notices arrive. A non-null detailView
 * marks the detail screen as shown and changes how clicks, the back key, pause and resume behave.
 */
package com.talbeza.android.publis_for_android_tongli.productlist;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talbeza.android.publis_for_android_tongli.PBApplication;
import com.talbeza.android.publis_for_android_tongli.R;
import com.talbeza.android.publis_for_android_tongli.app.CustomActivity;
import com.talbeza.android.publis_for_android_tongli.common.MGContentsManager$ContentsListOperationRunner;
import com.talbeza.android.publis_for_android_tongli.common.MGContentsManager;
import com.talbeza.android.publis_for_android_tongli.common.MGFileManager;
import com.talbeza.android.publis_for_android_tongli.common.MGOnlineContentsListItem;
import com.talbeza.android.publis_for_android_tongli.common.MGPurchaseContentsManager;
import com.talbeza.android.publis_for_android_tongli.common.NetworkConnection;
import com.talbeza.android.publis_for_android_tongli.common.ObserverNotificationInfo;
import com.talbeza.android.publis_for_android_tongli.common.ObserverNotificationInfo$ObserverType;
import com.talbeza.android.publis_for_android_tongli.main.MainActivity$MainActivityInterface;
import com.talbeza.android.publis_for_android_tongli.main.MainActivity$OnStartUpNotifyInterface;
import com.talbeza.android.publis_for_android_tongli.store.ContentsDetailView;
import com.talbeza.android.publis_for_android_tongli.store.StoreConfig;
import com.talbeza.android.publis_for_android_tongli.store.StoreConfig$StoreScreenType;
import com.talbeza.android.publis_for_android_tongli.store.StoreListView;
import com.talbeza.android.publis_for_android_tongli.store.StoreListView$StoreListOnScrollListener;
import com.talbeza.android.publis_for_android_tongli.store.StoreUtils;
import com.talbeza.android.publis_for_android_tongli.store.StoreViewBuilder;
import com.talbeza.android.publis_for_android_tongli.store.StoreViewBuilder$BuildViewInfo;
import com.talbeza.android.publis_for_android_tongli.util.StringUtils;
import com.talbeza.android.util.AnimationUtils;
import com.talbeza.android.util.ImageViewUtil;
import com.talbeza.android.util.ViewUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class ProductListActivity extends CustomActivity implements MainActivity$MainActivityInterface {

    StoreListView      storeListView;
    /**
     * Created lazily on the first non-empty list result and reused by later loads. It is null
     * again after onDestroy.
     */
    ProductListActivity$ProductListAdapter adapter = null;
    FrameLayout        rootView;
    LinearLayout       listContainer;
    TextView           indexLabel;
    ProgressBar        progressBar;
    /**
     * Non-null while the detail screen sits over the list. The back key path or onDestroy clears
     * it.
     */
    ContentsDetailView detailView;
    private Observer   observer = null;

    /**
     * Main-thread handler that carries list results from the loader thread and runs the adapter's
     * debounced refresh runnable.
     */
    final Handler handler5 = new Handler();

    final StoreListView$StoreListOnScrollListener scrollListener = new StoreListView$StoreListOnScrollListener() {
        @Override
        public final void onScrollIdle()
        {
        }

        @Override
        public final void onScrolled(int startPos)
        {
            if (adapter != null) {
                // A header row's own string is shown as it is. An item row shows the index
                // character of its item, or an empty string if the item is unknown.
                String contentsId = (String)adapter.getItem(startPos);
                if (contentsId.length() != 1) {
                    MGOnlineContentsListItem item = MGPurchaseContentsManager.getOnlineContentsItem(contentsId);
                    contentsId = "";
                    if (item != null) {
                        contentsId = generateIndexString(item);
                    }
                }
                indexLabel.setText(contentsId);
            }
        }
    };

    final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Taps are ignored until the adapter exists, and also while a detail view is open, so
            // a second tap during the slide-in can't stack another detail view.
            if (adapter == null || detailView != null) {
                return;
            }
            String contentsIdAt = (String)adapter.getItem(position);
            if (contentsIdAt == null)
                return;

            final ProductListActivity activity = ProductListActivity.this;
            // Header rows do not open a detail view.
            if (contentsIdAt.length() == 1) { // header
                return;
            }
            MGOnlineContentsListItem item = MGPurchaseContentsManager.getOnlineContentsItem(contentsIdAt);
            if ((item != null) && (StoreConfig.isPromotionEnabled())) {

            }
            // The detail view receives the application's shared managers, and the tapped contents
            // id is passed as the second string.
            StoreViewBuilder$BuildViewInfo bvi = new StoreViewBuilder$BuildViewInfo(
                    activity,
                    ((PBApplication)getApplication()).getDownloadManager(),
                    ((PBApplication)getApplication()).getFileManager(),
                    ((PBApplication)getApplication()).getDatabaseManager(),
                    getPurchaseContentsManager(),
                    ((PBApplication)getApplication()).getDownloadServiceManager(),
                    ((PBApplication)getApplication()).getTaskManager(),
                    ((PBApplication)getApplication()).getNetworkConnection(),
                    ((PBApplication)getApplication()).getAccountManager(),
                    ((PBApplication)getApplication()).getSyncManager());

            bvi.setSecondString(contentsIdAt); //CID

            StoreViewBuilder svb = StoreViewBuilder.getInstance();
            detailView = (ContentsDetailView)svb.createView(StoreConfig$StoreScreenType.CONTENTS_DETAIL_VIEW, bvi);
            rootView.addView(detailView);
            // Slides from the list to the detail view. Only when the animation ends are the list
            // hidden and its adapter paused, and only if the back key has not already removed the
            // detail view in the meantime.
            AnimationUtils.transitionViews(listContainer, detailView, -1, new Animation.AnimationListener() {
                @Override public void onAnimationStart(Animation animation) {}
                @Override
                public void onAnimationEnd(Animation animation) {
                    if (detailView != null) {
                        listContainer.setVisibility(View.GONE);
                        pauseListView();
                    }
                }
                @Override public void onAnimationRepeat(Animation animation) {}
            });
        }
    };

    final MGPurchaseContentsManager getPurchaseContentsManager()
    {
        PBApplication application = (PBApplication)getApplication();
        return application.getPurchaseContentsManager();
    }

    private static String generateIndexString(MGOnlineContentsListItem item) {
        String index;
        if (item == null) {
            Log.w("PUBLIS", "ProductListActivity#generateIndexString end. item == null");
            index = "";
        } else {
            ProductListConfig.getIndexType();
            // The index comes from the first character of the subtitle when one exists, otherwise
            // from the title, mapped through StringUtils.getIndexCharacter.
            index = StringUtils.getIndexCharacter(item.getSubtitle() != null
                    ? item.getSubtitle().substring(0, 1)
                    : item.getTitle().substring(0, 1));
        }
        return index;
    }

    private void resumeListView() {
        if (storeListView != null) {
            storeListView.pauseAdapter();
        }
        if (adapter != null) {
            adapter.resume();
        }
    }

    final void pauseListView() {
        if (storeListView != null) {
            storeListView.resumeAdapter();
        }
        if (adapter != null) {
            adapter.pause();
        }
    }

    final void loadContents() {
        // The progress bar stays up until a result is posted or the observer sees that the list is
        // no longer updating.
        progressBar.setVisibility(View.VISIBLE);
        Thread thread = new Thread(new Runnable() {
            public void run() {
                MGContentsManager$ContentsListOperationRunner runner = new MGContentsManager$ContentsListOperationRunner() {
                    // Called on the loader thread; all view work is posted to the main thread
                    // through handler5.
                    private void postResult(final ArrayList list) {
                        handler5.post(new Runnable() {
                            public void run() {
                                label0:
                                {
                                    // The result can arrive after the activity has started
                                    // finishing, or after onDestroy cleared its views (as on
                                    // a rotation), and its views must not be touched then.
                                    if (isFinishing() || storeListView == null)
                                        break label0;
                                    if (list != null && !list.isEmpty()) {
                                        indexLabel.setVisibility(View.VISIBLE);
                                        indexLabel.bringToFront();

                                        // The first successful load creates the adapter; later
                                        // loads only replace its rows.
                                        if (adapter == null) {
                                            MGFileManager fm = ((PBApplication)getApplication()).getFileManager();
                                            adapter = new ProductListActivity$ProductListAdapter(ProductListActivity.this, ProductListActivity.this, fm);
                                        }
                                        storeListView.setAdapter(adapter);
                                        // Rows are replaced under the adapter's lock because
                                        // getCount and getItem read them under the same lock.
                                        synchronized (adapter) {
                                            adapter.items.clear();
                                            adapter.items.addAll(list);
                                        }
                                        // Calling pause and then resume clears the view bindings,
                                        // restarts the cover loader and redraws at once, without
                                        // the debounce.
                                        adapter.pause();
                                        adapter.resume();
                                        storeListView.setOnItemClickListener(itemClickListener);
                                        storeListView.setStoreListViewOnScrollListener(scrollListener);
                                        storeListView.setEnabled(true);
                                        storeListView.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.list_item_divider_height));
                                        // While the manager is still updating the list the
                                        // progress bar stays visible, and the observer hides it
                                        // later.
                                        if (!getPurchaseContentsManager().isContentsListUpdating())
                                            progressBar.setVisibility(View.GONE);
                                        break label0;
                                    }
                                    // On an empty or null result, the index label is hidden. Once
                                    // no update is running, a message is shown whose text depends
                                    // on network availability.
                                    indexLabel.setVisibility(View.GONE);
                                    if (!getPurchaseContentsManager().isContentsListUpdating()) {
                                        int posId = R.string.lib_fetch_list_message;
                                        if (!NetworkConnection.isNetworkAvailable(ProductListActivity.this))
                                            posId = R.string.lib_fetch_list_message_no_network;
                                        StoreUtils.showMessageInList(ProductListActivity.this, storeListView, getString(posId));
                                        progressBar.setVisibility(View.GONE);
                                    }
                                }
                            }
                        });
                    }

                    // Inserts a header string before each run of ids that share an index. For ids
                    // a, b, c with indexes A, A, B: i=0 inserts A at 0 and steps past a; b matches
                    // A, so nothing is inserted; c gives B, which goes before it. The result is A,
                    // a, b, B, c. The extra i++ plus the loop's ++i skip both the new header and
                    // the id it precedes.
                    private void insertIndexLabels(ArrayList contents) {
                        String old = null;
                        for (int i = 0; i < contents.size(); ++i) {
                            String s;
                            String id = (String)contents.get(i);
                            MGOnlineContentsListItem item = MGPurchaseContentsManager.getOnlineContentsItem(id);
                            s = "";
                            if (item != null) {
                                s = generateIndexString(item);
                            }
                            if (old != null && s.equals(old)) {
                                s = old;
                            } else {
                                contents.add(i, s);
                                i++;
                            }
                            old = s;
                        }
                    }

                    @Override
                    public final int run(List contentsList)
                    {
                        // Keeps the ids of items that StoreUtils.isFlagged accepts and that carry
                        // no hidden-content flag, then sorts them with the configured comparator.
                        // Headers are inserted after sorting, so each run of adjacent equal
                        // indexes gets one header.
                        if (contentsList != null && !contentsList.isEmpty()) {
                            final ArrayList contentsIds = new ArrayList();
                            Iterator iter = contentsList.iterator();
                            while (iter.hasNext()) {
                                MGOnlineContentsListItem item = (MGOnlineContentsListItem)iter.next();
                                if ((StoreUtils.isFlagged(item)) && (!item.hasHiddenContentFlag())) {
                                    contentsIds.add(item.contentsId);
                                }
                            }
                            Collections.sort(contentsIds, ProductListConfig.getComparator());
                            insertIndexLabels(contentsIds);
                            postResult(contentsIds);
                        } else {
                            // A null or empty list posts null, which takes the empty-result path.
                            postResult(null);
                        }
                        return 0;
                    }
                };
                MGContentsManager.runContentsListRead(runner);
            }
        });
        // The read runs at minimum thread priority.
        thread.setPriority(Thread.MIN_PRIORITY);
        thread.start();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = (FrameLayout)inflater.inflate(R.layout.product_list_screen, null);
        this.setContentView(rootView);
        listContainer = (LinearLayout)this.findViewById(R.id.list_container);
        indexLabel = (TextView) this.findViewById(R.id.index_label);
        indexLabel.getBackground().setAlpha(this.getResources().getInteger(R.integer.library_overlay_alpha));
        storeListView = (StoreListView)this.findViewById(R.id.product_list);
        progressBar = (ProgressBar) this.findViewById(R.id.fetch_list_progress_bar);

      /* ライブラリコンテンツリスト更新（更新通知を待つ） */
        if (observer == null) {
            // Registered once per activity instance and removed in onDestroy.
            observer = new Observer() {
                @Override
                public void update(Observable observable, Object data) {
                    final ObserverNotificationInfo info = (ObserverNotificationInfo)data;
                    if (info.type == ObserverNotificationInfo$ObserverType.CONTENTS_LIST_RECEIVED_OBSERVER) {
                        // Acts on a completed update with status 0, or on any notice marked
                        // received. Status 3 with rows already shown only triggers a debounced
                        // refresh, and status 0 reloads the whole list. In any other case the
                        // progress bar is hidden once updating has stopped.
                        if (info.contentsListInfo.completed && info.contentsListInfo.status == 0 || info.contentsListInfo.received) {
                            if (info.contentsListInfo.status == 3 && adapter != null && adapter.getCount() != 0) {
                                adapter.notifyDataSetChanged();
                            } else if (info.contentsListInfo.status == 0) {
                                loadContents();
                            } else if (!getPurchaseContentsManager().isContentsListUpdating()) {
                                progressBar.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            };
            getPurchaseContentsManager().addObserver(observer);
        }

        // Also loads right away, so the contents already available appear without waiting for a
        // notification.
        loadContents();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (observer != null) {
            getPurchaseContentsManager().deleteObserver(observer);
            observer = null;
        }
        if (storeListView != null) {
            storeListView.setStoreListViewOnScrollListener(null);
            storeListView.setAdapter(null);
            storeListView.release();
            // Any list result posted after this point stops at its storeListView null check.
            storeListView = null;
        }
        if (adapter != null) {
            adapter.pause();
            // The listener and rows are cleared under the lock, and the pending refresh runnable
            // is removed, so a late debounce can't redraw a released list.
            synchronized (adapter) {
                adapter.statusListener = null;
                adapter.items.clear();
            }
            adapter.activity.handler5.removeCallbacks(adapter.notifyRunnable);
            adapter = null;
        }
        // Releases listeners and image views across the whole layout.
        if (rootView != null) {
            ViewUtil.clearListeners(rootView);
            ImageViewUtil.releaseImageViews(rootView);
            rootView = null;
        }

        indexLabel = null;
        progressBar = null;
        detailView = null;
        listContainer = null;
        handler5.removeMessages(0);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean bool = true;
        // Back with a detail view open: an interactive detail pops its own child view and its
        // result is returned. Otherwise the detail view is removed, the list is shown and resumed,
        // and true is returned.
        if((keyCode == KeyEvent.KEYCODE_BACK) && (detailView != null)) {
            if (detailView.isInteractive()) {
                bool = detailView.popChildView();
            } else {
                // Both slide animations are reset first, so neither view is left mid-transition
                // when the detail view is removed.
                Animation a = detailView.getAnimation();
                if (a != null) {
                    a.reset();
                    detailView.clearAnimation();
                }
                a = listContainer.getAnimation();
                if (a != null) {
                    a.reset();
                    listContainer.clearAnimation();
                }
                rootView.removeView(detailView);
                detailView = null;
                listContainer.setVisibility(View.VISIBLE);
                resumeListView();
            }
        } else {
            bool = super.onKeyDown(keyCode, event);
        }
        return bool;
    }

    @Override
    public void onPause() {
        super.onPause();
        // An open detail view is cancelled; the list is paused either way.
        if (detailView != null) {
            detailView.onCancel();
        }
        pauseListView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // With a detail view open, only the detail is shown again. The list stays paused until the
        // back key removes the detail view.
        if (detailView != null) {
            detailView.onShow();
        } else {
            resumeListView();
        }
    }

    @Override
    public boolean registerStartUpNotify(MainActivity$OnStartUpNotifyInterface listener) {
        return false;
    }

    @Override
    public void setSplashActive(boolean b) {
    }

    @Override
    public void onResumeFromTab() {
        ((PBApplication)getApplication()).getNetworkConnection().requestContentsUpdate();
    }

    @Override
    public boolean popBackStack() {
        // True while a detail view is open.
        return (detailView != null);
    }
}
