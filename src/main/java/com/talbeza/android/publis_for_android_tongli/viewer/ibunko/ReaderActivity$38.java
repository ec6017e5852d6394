package com.talbeza.android.publis_for_android_tongli.viewer.ibunko;

import android.util.Log;

import com.talbeza.android.ibunko.BookInfo;
import com.talbeza.android.ibunko.Config;
import com.talbeza.android.nfbookreader.PageView$OnPageChangedListener;
import com.talbeza.android.publis_for_android_tongli.common.MGOnlineContentsListItem;
import com.talbeza.android.publis_for_android_tongli.common.MGPurchaseContentsManager;

/**
 * Page-change listener for the page view. Speech is refreshed on every notification; the rest runs
 * once per newly shown page.
 */
class ReaderActivity$38 implements PageView$OnPageChangedListener {
    final ReaderActivity      activity;

    ReaderActivity$38(ReaderActivity readeractivity) {
        super();
        activity = readeractivity;
    }

    @Override
    public final void onPageChanged(int whichPage, boolean forward, boolean reachesEnd)
    {
        if (activity.ttsEnabled)
        {
            ReaderActivity.updateSpeech(activity, activity.speechSetting);
        }
        // Nothing below runs before the viewer is ready, or when the notification repeats the page
        // already recorded in lastPageIndex.
        if (activity.isViewerReady() && activity.lastPageIndex != whichPage)
        {
            activity.lastPageIndex = whichPage;
            activity.handler.sendEmptyMessage(4);
            activity.lastPageForward = forward;
            activity.refreshPageState();
            // Outside sample mode, forward turns and reaching the end each post a message.
            // Otherwise a message is posted only while the matching enquete view is showing.
            if (!activity.isSampleMode)
            {
                if (forward)
                {
                    activity.handler.sendEmptyMessage(5);
                } else
                if (activity.enqueteView != null && activity.enqueteView.isAvailable() && activity.enqueteView.isShowing())
                {
                    activity.handler.sendEmptyMessage(8);
                }
                if (reachesEnd)
                {
                    activity.handler.sendEmptyMessage(6);
                } else
                if (activity.endEnquete != null)
                {
                    activity.endEnquete.isAvailable();
                    if (activity.endEnquete.isShowing())
                    {
                        activity.handler.sendEmptyMessage(9);
                    }
                }
            } else
            if (forward)
            {
                // In sample mode only forward turns react. A contents update is requested when the
                // book's list item matches status mask 24.
                activity.handler.sendEmptyMessage(15);
                BookInfo bookInfo = (BookInfo)Config.getInstance().getValue("BookInfo", null);
                // A missing BookInfo returns here, which also skips the finishRequested handling
                // below.
                if (bookInfo == null)
                {
                    Log.e("PUBLIS", "ReaderActivity:onPageChanged bookInfo is null");
                    return;
                }
                Object obj = MGPurchaseContentsManager.getContentsListItem(bookInfo.getBookId());
                if (obj != null && ((MGOnlineContentsListItem) (obj)).matchesStatusMask(24))
                {
                    activity.contentsManager.requestContentsUpdate(bookInfo.getBookId(), false);
                }
            }
            // A pending finish request is served on the next distinct page change. With BookInfo
            // it goes to handleBookInfo; without it the activity just finishes.
            if (activity.finishRequested)
            {
                BookInfo bookInfo1 = (BookInfo)Config.getInstance().getValue("BookInfo", null);
                if (bookInfo1 == null)
                {
                    Log.e("PUBLIS", "ReaderActivity:onPageChanged bookInfo is null");
                    activity.finish();
                } else
                {
                    ReaderActivity.handleBookInfo(activity, bookInfo1);
                    return;
                }
            }
        }
    }
}
