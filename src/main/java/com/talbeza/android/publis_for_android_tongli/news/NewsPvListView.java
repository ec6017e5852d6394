/*
 * Store screen that lists RSS items from the shared RSSItemCache as news or video entries.
 * setItems binds a list to an adapter, registers one cache observer, and may start a cache load;
 * the observer rebinds the list when the cache notifies it. Tapping an item goes through the URI
 * action first, then opens a web child screen or a video activity. While visible and active, the
 * view registers its own URI extension with UriAction. It removes that extension when hidden,
 * cancelled, detached or covered by a pushed child, so only the list on screen answers URIs.
 */
package com.talbeza.android.publis_for_android_tongli.news;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.talbeza.android.publis_for_android_tongli.IntroVideoActivity;
import com.talbeza.android.publis_for_android_tongli.R;
import com.talbeza.android.publis_for_android_tongli.UriAction;
import com.talbeza.android.publis_for_android_tongli.common.MGConnectionManager;
import com.talbeza.android.publis_for_android_tongli.store.ImplExtendActionInterfaceStoreScreenBaseView;
import com.talbeza.android.publis_for_android_tongli.store.ImplExtendActionInterfaceStoreScreenBaseView;
import com.talbeza.android.publis_for_android_tongli.store.StoreConfig$StoreScreenType;
import com.talbeza.android.publis_for_android_tongli.store.StoreScreenBaseView;
import com.talbeza.android.publis_for_android_tongli.store.StoreUtils;
import com.talbeza.android.publis_for_android_tongli.store.StoreViewBuilder;
import com.talbeza.android.publis_for_android_tongli.store.StoreViewBuilder$BuildViewInfo;
import com.talbeza.android.publis_for_android_tongli.store.StoreViewBuilder$ViewBuilder;

import java.util.ArrayList;
import java.util.Observer;

public class NewsPvListView extends StoreScreenBaseView {

    private final TextView      messageView;
    private final ListView      listView;

    private final LinearLayout  rootLayout;

    /**
     * Package-visible so the click handler and the observer read the current list. Each setItems
     * replaces it rather than merging.
     */
    ArrayList       items;
    final ProgressBar     progressBar;
    /**
     * One toast is reused: a later invalid link cancels it and sets new text instead of stacking a
     * second toast.
     */
    Toast           toast  = null;
    /**
     * Gates URI handling in the click handler and whether getParentScreen registers the extension.
     */
    boolean         active = true;

    private NewsPvListView$NewsPvListViewExtendUriAction   extendUriAction;
    private ImplExtendActionInterfaceStoreScreenBaseView    extendAction;
    private NewsPvListAdapter   adapter;
    /**
     * registered tracks whether extendUriAction is in UriAction's extension list, and observing
     * whether rssObserver is on the cache, so each is added only once.
     */
    private boolean registered = false;
    private boolean observing = false;
    final UriAction uriAction;
    final Context context2;
    String feedUrl;
    NewsPvListView$NewsPvListType      listType;

    private final static String LOG_TAG = "PUBLIS";

    public final static StoreViewBuilder$ViewBuilder viewBuilder = new NewsPvListView$1();

    public NewsPvListView(Context context) {
        super(context);
        setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        context2 = context;
        LayoutInflater inflater     = (LayoutInflater)context2.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent and added as the only child; the list, message and progress
        // views are looked up inside it.
        rootLayout = (LinearLayout)inflater.inflate(R.layout.news_pv_list_view, null);
        uriAction = new UriAction(context2);

        messageView     = (TextView)rootLayout.findViewById(R.id.nolabel_kiji);
        listView        = (ListView)rootLayout.findViewById(R.id.pv_list);
        progressBar     = (ProgressBar)rootLayout.findViewById(R.id.list_progress);

        addView(rootLayout);
    }

    /**
     * Although declared after the constructor, this initializer runs right after super() and
     * before the constructor body.
     */
    private final Observer rssObserver = new NewsPvListView$3(this);

    private final ImplExtendActionInterfaceStoreScreenBaseView.ExtendActionStoreScreenBaseViewListener extendActionListener =
                                    new NewsPvListView$4(this);

    /**
     * Pulls a video id out of the item's link and starts IntroVideoActivity with a ytv URI. A link
     * without "v=" only shows an error toast.
     */
    static void startIntroVideo(NewsPvListView view, RSSTextView.RssItem listItem) {
        String url              = listItem.getLink();

        String vid = null;
        if (url.indexOf("v=") == -1) {
            if (view.toast == null) {
                view.toast = Toast.makeText(view.context2, view.context2.getResources().getString(R.string.mo_no_valid_url), Toast.LENGTH_LONG);
            }else {
                view.toast.cancel();
                view.toast.setText(view.context2.getResources().getString(R.string.mo_no_valid_url));
            }
            view.toast.show();
        }else {
            // Takes the text after the last "v=" up to the first "&", with spaces dropped. For a
            // link ending ?v=ab c&t=5 the id is abc.
            String[] firstSplit = url.split("v=");
            String[] secondSplit = firstSplit[firstSplit.length -1].split("&");
            StringBuilder builder = new StringBuilder();
            for(int j = 0; j < secondSplit[0].length(); j++) {
             if (secondSplit[0].charAt(j) != ' ') {
                 builder.append(secondSplit[0].charAt(j));
             }
            }
            vid = builder.toString();
        }
        Log.v(LOG_TAG, String.format("startIntroVideo vid=%s", vid));
        // vid stays null only on the toast path, so showing the toast and launching the video
        // never both happen.
        if (vid != null) {
            Uri uri = Uri.parse("ytv://" + vid);
            Intent intent = new Intent(null, uri, view.context2, IntroVideoActivity.class);
            view.context2.startActivity(intent);
        }
    }

    /**
     * Builds a titled store web-view screen for the URL from this view's managers and pushes it as
     * an active child. The push also unregisters this list's URI extension.
     */
    static void showWebView(NewsPvListView view, String url) {
        StoreViewBuilder$BuildViewInfo buildViewInfo = new StoreViewBuilder$BuildViewInfo(view.context2, view.downloadManager, view.fileManager,
                view.databaseManager, view.purchaseContentsManager, view.downloadServiceManager, view.taskManager,
                view.networkConnection, view.accountManager, view.syncManager);
        buildViewInfo.setFirstString(url);

        StoreViewBuilder builder = StoreViewBuilder.getInstance();
        view.pushChildViewInto(builder.createView(StoreConfig$StoreScreenType.STORE_WEBVIEW_WITH_TITLE, buildViewInfo), true, null);
    }

    /**
     * Acts only when isCacheEnabled() is false. It starts a cache load unless one is already
     * running, and shows the progress bar in both cases; the observer hides the bar on its next
     * notification.
     */
    private void loadItems(String url) {
        if (! MGConnectionManager.isCacheEnabled()) {
            if(! RSSItemCache.isLoading()) {
                RSSItemCache.load(url);
            }
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Registers the URI extension while active and not yet registered. The helper objects are
     * created on the first call and reused after every unregister.
     */
    private void getParentScreen() {
        if (active) {
            if (!registered) {
                if (extendAction == null) {
                    // Created lazily because the manager fields are only filled by setManager
                    // after construction.
                    extendAction = new ImplExtendActionInterfaceStoreScreenBaseView(this, fileManager, purchaseContentsManager, databaseManager,
                                                                                downloadManager, downloadServiceManager, taskManager,
                                                                                networkConnection, accountManager, syncManager);
                    extendAction.setListener(extendActionListener);

                    extendUriAction = new NewsPvListView$NewsPvListViewExtendUriAction(NewsPvListView.this, getContext());
                    extendUriAction.setManagers(purchaseContentsManager, databaseManager, downloadManager, downloadServiceManager,
                            fileManager, syncManager);
                    extendUriAction.setExtendActionInterface(extendAction);
                }
                registered = true;
                UriAction.addExtension(extendUriAction);
            }
        }
    }

    /**
     * Reverses getParentScreen. Because of the registered flag, every call after the first does
     * nothing until the extension is registered again.
     */
    private void getTopChild() {
        if (registered) {
            registered = false;
            UriAction.removeExtension(extendUriAction);
        }
    }

    /**
     * Picks a connection-failure message when isCacheEnabled() is false and an empty-list message
     * otherwise, and shows it inside the list view.
     */
    final void showEmptyMessage() {
        int msgId = -1;

        if (! MGConnectionManager.isCacheEnabled()) {
            msgId = R.string.mo_connection_failed;
        }else {
            msgId = R.string.mo_news_list_empty;
        }
        StoreUtils.showMessageInList(context2, listView, context2.getString(msgId));
    }

    final void setMessage(int id) {
        messageView.setText(id);
    }

    final void setItems(ArrayList values, String url) {
        items           = values;
        feedUrl         = url;
        if (! observing) {
            observing = true;
            RSSItemCache.addObserver(rssObserver);
        }
        // A load starts unless a refresh is already scheduled. An empty cache requests another
        // load, and loadItems will not start a second one while a load is running.
        if (! RSSItemCache.isRefreshScheduled()) {
            loadItems(url);
        }
        boolean retval  = true;
        // An empty cache counts as showable only while a load is running, so the observer can fill
        // the list later. For example, an empty cache with no load running gives retval false and
        // shows the empty message.
        if (RSSItemCache.isEmpty()) {
            Log.v(LOG_TAG, "checkNewsItemExist::RSSItemCache == Empty!!");
            loadItems(url);
            if (RSSItemCache.isLoading()) {
                retval = true;
            }else {
                retval = false;
            }
        }
        if (!retval) {
            showEmptyMessage();
        }else {
            // A new adapter and click listener are made on every call, so each rebind by the
            // observer replaces the old ones.
            adapter = new NewsPvListAdapter(context2, items);
            listView.setAdapter(adapter);
            listView.setEnabled(true);
            listView.setDividerHeight(context2.getResources().getDimensionPixelSize(R.dimen.list_divider_height_jiro));
            listView.setOnItemClickListener(new NewsPvListView$2(this));

            listView.requestFocus();
        }
    }

    @Override
    protected final boolean pushChildView(StoreScreenBaseView nextView) {
        return pushChildViewInto(nextView, true, null);
    }

    @Override
    public final boolean pushChildViewInto(StoreScreenBaseView nextView, boolean active, ViewGroup parentView) {
        // Only a successful push unregisters the URI extension, since the child now covers this
        // list.
        boolean isPushed = super.pushChildViewInto(nextView, active, parentView);
        if (isPushed) {
            getTopChild();
        }
        return isPushed;
    }

    final View asView() {
        return this;
    }

    @Override
    public final void onShow() {
        // Registers the extension again only when the inflated layout is visible, then shows
        // whichever child is on top.
        if (rootLayout.getVisibility() == View.VISIBLE) {
            getParentScreen();
        }
        showTopChild();
    }

    final void enableUriAction() {
        active = true;
    }

    @Override
    public final void onHide() {
        hideTopChild();
    }

    @Override
    public final void onCancel() {
        cancelTopChild();
        getTopChild();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getTopChild();
        // Clearing observing lets a later setItems add the observer again.
        RSSItemCache.removeObserver(rssObserver);
        observing = false;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Visibility drives registration: VISIBLE registers the extension, while INVISIBLE or GONE
        // removes it.
        if (visibility == VISIBLE) {
            getParentScreen();
        }else {
            getTopChild();
        }
    }
}
