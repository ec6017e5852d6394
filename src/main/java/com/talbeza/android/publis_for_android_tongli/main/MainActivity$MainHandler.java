/*
 * Puts navigation requests from URIs and promotions onto the message queue of the activity's
 * thread. Each send method first drops any queued open-content, search or tag-group message, so
 * only the newest of those three runs, and then posts its own with no delay. handleMessage unwinds
 * the current tab's back stack when the tab holds a store or settings activity. It then builds an
 * overlay screen: a content detail view, a search list, a tag-group list or the news list. Each
 * handled message ends by cancelling pending requests again.
 */
package com.talbeza.android.publis_for_android_tongli.main;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.talbeza.android.publis_for_android_tongli.PBApplication;
import com.talbeza.android.publis_for_android_tongli.R;
import com.talbeza.android.publis_for_android_tongli.news.NewsPvListView$NewsPvListType;
import com.talbeza.android.publis_for_android_tongli.preference.SettingActivity;
import com.talbeza.android.publis_for_android_tongli.common.SLIM_CONFIG;
import com.talbeza.android.publis_for_android_tongli.store.ContentsDetailView;
import com.talbeza.android.publis_for_android_tongli.store.SearchView$SearchType;
import com.talbeza.android.publis_for_android_tongli.store.StoreActivity;
import com.talbeza.android.publis_for_android_tongli.store.StoreConfig$StoreScreenType;
import com.talbeza.android.publis_for_android_tongli.store.StoreContentsArrayListCreater$ListCreateType;
import com.talbeza.android.publis_for_android_tongli.store.StoreUtils;
import com.talbeza.android.publis_for_android_tongli.store.StoreViewBuilder$BuildViewInfo;
import com.talbeza.android.util.AnimationUtils;

class MainActivity$MainHandler extends Handler {
    /**
     * Message codes. MSG_NEWS_LIST is not among the codes cancelPending removes, so a queued
     * news-list request survives later sends and the cleanup in handleMessage.
     */
    private final int MSG_NEWS_LIST = 4;
    private final int MSG_OPEN_CONTENT = 1;
    private final int MSG_SEARCH = 2;
    private final int MSG_TAG_GROUP = 3;
    final MainActivity activity;
    /**
     * The no-argument Handler constructor binds to the looper of the creating thread. MainActivity
     * creates this handler in a field initializer, so it runs on the thread that constructs the
     * activity.
     */
    MainActivity$MainHandler(final MainActivity activity_) {
        super();
        activity = activity_;

    }

    /**
     * removeMessages matches by code alone, so every queued message with this code is dropped,
     * whatever its obj.
     */
    private void removePending(int requestCode) {
        if (hasMessages(requestCode)) {
            removeMessages(requestCode);
        }
    }

    /**
     * Called by each send method, by the finally block of handleMessage and by
     * MainActivity.onPause. A request still queued at pause time is therefore discarded rather
     * than run after resume.
     */
    public final void cancelPending() {
        removePending(MSG_OPEN_CONTENT);
        removePending(MSG_SEARCH);
        removePending(MSG_TAG_GROUP);
    }

    /**
     * Even with delay 0, the message runs later on the handler's looper, after the current
     * callback returns, so the caller's own work finishes first.
     */
    final void sendOpenContent(String contentId) {
        cancelPending();
        Message msg = new Message();
        msg.what = MSG_OPEN_CONTENT;
        msg.obj = contentId;
        sendMessageDelayed(msg, 0);
    }

    /**
     * The query and header title are packed into a RequestSearch so handleMessage can check the
     * payload's type before using it.
     */
    final void sendSearch(String searchStr, String headerTitle) {
        cancelPending();
        Message msg = new Message();
        msg.what = MSG_SEARCH;
        msg.obj = new MainActivity$MainHandler$RequestSearch(this, searchStr, headerTitle);
        sendMessageDelayed(msg, 0);
    }

    /**
     * All three strings travel together in one RequestTagGroup; the tag type is only parsed when
     * the message is handled.
     */
    final void sendTagGroup(String tagType, String tagValue, String headerTitle) {
        cancelPending();
        Message msg = new Message();
        msg.what = MSG_TAG_GROUP;
        msg.obj = new MainActivity$MainHandler$RequestTagGroup(this, tagType, tagValue, headerTitle);
        sendMessageDelayed(msg, 0);
    }

    /**
     * No payload is attached; the news-list branch never reads msg.obj.
     */
    final void sendNewsList() {
        cancelPending();
        Message msg = new Message();
        msg.what = MSG_NEWS_LIST;
        sendMessageDelayed(msg, 0);
    }

    /**
     * Each content branch checks the type of msg.obj and skips the message if it does not match.
     * The finally clause runs cancelPending even when a branch throws, so any request queued while
     * this one was running is dropped as well.
     */
    @Override
    public void handleMessage(Message msg) {
        try {
            switch (msg.what) {
                case MSG_OPEN_CONTENT:
                    if (msg.obj instanceof String) {
                        // 現在のタブ内の画面をすべて戻す
                        final MainActivity$IntentContentStrategy currentIt = activity.currentStrategy;
                        if (currentIt != null) {
                            Activity currentActivity = currentIt.getActivity();
                            // The cast below assumes StoreActivity and SettingActivity implement
                            // MainActivityInterface. Any other tab activity is left as it is and
                            // the overlay is still built.
                            if ((currentActivity instanceof StoreActivity) || currentActivity instanceof SettingActivity) {
                                MainActivity$MainActivityInterface mainActivityInterface =
                                        ((MainActivity$MainActivityInterface) currentActivity);
                                // Each true result is followed by one back key-down and key-up
                                // pair. The loop stops at the first false, so a tab three levels
                                // deep receives three pairs.
                                while (mainActivityInterface.popBackStack()) {
                                    currentActivity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                                    currentActivity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                                }
                            }
                        }

                        {
                            // コンテンツ表示画面作成
                            FrameLayout frameLayout = (FrameLayout) activity.findViewById(R.id.main_content);
                            // The view is inflated with a null parent, so it is attached only by
                            // the addView below.
                            LayoutInflater inflater = (LayoutInflater) frameLayout.getContext()
                                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            ContentsDetailView detailView = (ContentsDetailView) inflater.inflate(//
                                    R.layout.contents_detail_view, null);
                            // The detail view gets the activity's shared managers. Its network
                            // connection comes from the application, which is also where onCreate
                            // got the activity's networkConnection field.
                            detailView.setManager(activity.downloadManager, //
                                    activity.fileManager, //
                                    activity.databaseManager, //
                                    activity.purchaseContentsManager, //
                                    activity.downloadServiceManager,//
                                    activity.taskManager, //
                                    ((PBApplication) activity.getApplication()).getNetworkConnection(),//
                                    activity.accountManager, //
                                    activity.syncManager); //
                            // msg.obj has already been checked to be a String, so the cast cannot
                            // fail.
                            detailView.setContentsId((String) msg.obj);
                            // Only one overlay exists at a time, so the previous content view is
                            // detached before the new one takes its place.
                            if (activity.contentView != null) {
                                frameLayout.removeView(activity.contentView);
                            }
                            activity.contentView = detailView;
                            frameLayout.addView(activity.contentView);

                            // This needs currentStrategy to be set, unlike the unwinding above,
                            // which allows null. The animation runs from the current tab's view to
                            // the new overlay.
                            AnimationUtils.transitionViews(activity.currentStrategy.getView(), activity.contentView);
                        }
                    }
                    break;
                case MSG_SEARCH:
                    // A payload of any other type skips the branch, and nothing is shown.
                    if (msg.obj instanceof MainActivity$MainHandler$RequestSearch) {
                        // 現在のタブ内の画面をすべて戻す
                        final MainActivity$IntentContentStrategy currentIt = activity.currentStrategy;
                        if (currentIt != null) {
                            Activity currentActivity = currentIt.getActivity();
                            if ((currentActivity instanceof StoreActivity) || currentActivity instanceof SettingActivity) {
                                MainActivity$MainActivityInterface mainActivityInterface =
                                        ((MainActivity$MainActivityInterface) currentActivity);
                                while (mainActivityInterface.popBackStack()) {
                                    currentActivity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                                    currentActivity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                                }
                            }
                        }

                        // A search list uses the SEARCH list type. The query is the primary data
                        // and the title is the header string, and the results are sorted by the
                        // title comparator.
                        MainActivity$MainHandler$RequestSearch requestSearch = (MainActivity$MainHandler$RequestSearch) msg.obj;
                        // 検索画面表示画面作成
                        StoreViewBuilder$BuildViewInfo buildViewInfo = new StoreViewBuilder$BuildViewInfo(activity, //
                                activity.downloadManager, //
                                activity.fileManager, //
                                activity.databaseManager, //
                                activity.purchaseContentsManager, //
                                activity.downloadServiceManager,//
                                activity.taskManager, //
                                activity.networkConnection,//
                                activity.accountManager,//
                                activity.syncManager);//
                        buildViewInfo.setListCreateType(StoreContentsArrayListCreater$ListCreateType.SEARCH);
                        buildViewInfo.setPrimaryData(requestSearch.query);
                        buildViewInfo.setFourthString(requestSearch.title);
                        buildViewInfo.setComparator(StoreUtils.getSearchComparator(SearchView$SearchType.TITLE));
                        // showStoreScreen replaces any existing overlay and animates the new one
                        // in over the current tab.
                        activity.showStoreScreen( buildViewInfo, StoreConfig$StoreScreenType.CONTENTS_LIST_VIEW_WITH_TITLE );
                    }
                    break;
                case MSG_TAG_GROUP:
                    // Tag-group requests use the same unwinding, then build a TAGGROUP list.
                    if (msg.obj instanceof MainActivity$MainHandler$RequestTagGroup) {
                        // 現在のタブ内の画面をすべて戻す
                        final MainActivity$IntentContentStrategy currentIt = activity.currentStrategy;
                        if (currentIt != null) {
                            Activity currentActivity = currentIt.getActivity();
                            if ((currentActivity instanceof StoreActivity) || currentActivity instanceof SettingActivity) {
                                MainActivity$MainActivityInterface mainActivityInterface =
                                        ((MainActivity$MainActivityInterface) currentActivity);
                                while (mainActivityInterface.popBackStack()) {
                                    currentActivity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                                    currentActivity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                                }
                            }
                        }

                        // The cast is guarded by the instanceof check above.
                        MainActivity$MainHandler$RequestTagGroup reqTagGroup = (MainActivity$MainHandler$RequestTagGroup) msg.obj;
                        StoreViewBuilder$BuildViewInfo buildViewInfo = new StoreViewBuilder$BuildViewInfo(activity, //
                                activity.downloadManager, //
                                activity.fileManager, //
                                activity.databaseManager, //
                                activity.purchaseContentsManager, //
                                activity.downloadServiceManager,//
                                activity.taskManager, //
                                activity.networkConnection,//
                                activity.accountManager,//
                                activity.syncManager);//
                        // The list type is set before the tag type is parsed, but an unparsable
                        // tag type leaves without using this builder.
                        buildViewInfo.setListCreateType(StoreContentsArrayListCreater$ListCreateType.TAGGROUP);
                        SLIM_CONFIG.TagGroupType tagGroupType;
                        // If fromName throws, the stack trace is printed and break leaves the
                        // switch, so no screen opens. The finally block still cancels pending
                        // requests.
                        try {
                            tagGroupType = SLIM_CONFIG.TagGroupType.fromName(reqTagGroup.tagType);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            break;
                        }
                        // The parsed type is the primary data and the raw tag value the secondary
                        // data. The sort comparator is chosen from both.
                        buildViewInfo.setPrimaryData(tagGroupType);
                        buildViewInfo.setSecondaryData(reqTagGroup.tagValue);
                        buildViewInfo.setFourthString(reqTagGroup.title);
                        buildViewInfo.setComparator(
                                StoreUtils.findSortComparator(tagGroupType, reqTagGroup.tagValue));
                        activity.showStoreScreen( buildViewInfo, StoreConfig$StoreScreenType.CONTENTS_LIST_VIEW_WITH_TITLE );
                    }
                    break;
                // This branch needs no payload, so it always unwinds and builds the news list.
                case MSG_NEWS_LIST:
                    // 現在のタブ内の画面をすべて戻す
                    final MainActivity$IntentContentStrategy currentIt = activity.currentStrategy;
                    if (currentIt != null) {
                        Activity currentActivity = currentIt.getActivity();
                        if ((currentActivity instanceof StoreActivity) || currentActivity instanceof SettingActivity) {
                            MainActivity$MainActivityInterface mainActivityInterface =
                                    ((MainActivity$MainActivityInterface) currentActivity);
                            while (mainActivityInterface.popBackStack()) {
                                currentActivity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                                currentActivity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                            }
                        }
                    }

                    // ニュース一覧画面作成
                    StoreViewBuilder$BuildViewInfo buildViewInfo = new StoreViewBuilder$BuildViewInfo(activity, //
                            activity.downloadManager, //
                            activity.fileManager, //
                            activity.databaseManager, //
                            activity.purchaseContentsManager, //
                            activity.downloadServiceManager,//
                            activity.taskManager, //
                            activity.networkConnection,//
                            activity.accountManager,//
                            activity.syncManager);//

                    // The news screen is chosen by its list type and the NEWS_PV_LIST_VIEW screen
                    // type. No list create type or comparator is set.
                    buildViewInfo.setNewsPvListType(NewsPvListView$NewsPvListType.NEWS_LIST);
                    activity.showStoreScreen(buildViewInfo, StoreConfig$StoreScreenType.NEWS_PV_LIST_VIEW);
                    break;
            }
        } finally {
            // Runs after every message, including news-list messages and branches that broke out
            // early.
            cancelPending();
        }
    }
}
