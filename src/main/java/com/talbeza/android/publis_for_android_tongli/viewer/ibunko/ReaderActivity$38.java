/*
 * Handles page-change events from the page view for ReaderActivity. It schedules a read-aloud
 * render, records the new visible page and posts numbered messages to the activity's UI handler.
 * Outside look-inside mode, which messages are posted depends on the turn direction, on whether
 * the end is reached and on which end dialogs are showing. In look-inside mode, a forward turn may
 * request a contents update for the current book. When the activity has finished, the resume
 * position is saved from the BookInfo held in Config.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.ibunko;

import android.util.Log;

import com.talbeza.android.ibunko.BookInfo;
import com.talbeza.android.ibunko.Config;
import com.talbeza.android.nfbookreader.PageView$OnPageChangedListener;
import com.talbeza.android.publis_for_android_tongli.common.MGOnlineContentsListItem;
import com.talbeza.android.publis_for_android_tongli.common.MGPurchaseContentsManager;

class ReaderActivity$38 implements PageView$OnPageChangedListener {
    final ReaderActivity      activity;

    ReaderActivity$38(ReaderActivity readeractivity) {
        super();
        activity = readeractivity;
    }

    @Override
    public final void onPageChanged(int whichPage, boolean forward, boolean reachesEnd)
    {
        if (activity.readAloudOn)
        {
            // This runs before the loaded and page checks, so a render is scheduled even when the
            // page number has not changed.
            activity.scheduleRender(activity.needsPageRefresh);
        }
        // Comparing with visiblePage drops repeated events for the same page, so the messages
        // below are posted once per change, and only after the book is loaded.
        if (activity.isBookLoaded() && activity.visiblePage != whichPage)
        {
            activity.visiblePage = whichPage;
            activity.uiHandler.sendEmptyMessage(4);
            // keepOpen follows the direction of the latest page turn.
            activity.keepOpen = forward;
            activity.clearLinkHighlight();
            if (!activity.isLookInside)
            {
                // A backward turn posts 8 only when the end dialog exists, can be dismissed and is
                // showing.
                if (forward)
                {
                    activity.uiHandler.sendEmptyMessage(5);
                } else
                if (activity.endFunction != null && activity.endFunction.canDismiss() && activity.endFunction.isDialogShowing())
                {
                    activity.uiHandler.sendEmptyMessage(8);
                }
                // When reachesEnd is true, message 6 is posted and the enquete checks are skipped.
                if (reachesEnd)
                {
                    activity.uiHandler.sendEmptyMessage(6);
                } else
                if (activity.endFunctionEnquete != null)
                {
                    activity.endFunctionEnquete.isAvailable();
                    if (activity.endFunctionEnquete.isShowing())
                    {
                        activity.uiHandler.sendEmptyMessage(9);
                    }
                }
            } else
            if (forward)
            {
                activity.uiHandler.sendEmptyMessage(15);
                BookInfo bookInfo = (BookInfo)Config.getInstance().getValue("BookInfo", null);
                if (bookInfo == null)
                {
                    Log.e("PUBLIS", "ReaderActivity:onPageChanged bookInfo is null");
                    // Returning here also skips the hasFinished handling below.
                    return;
                }
                Object obj = MGPurchaseContentsManager.getOnlineContentsItem(bookInfo.getBookId());
                // A null item, or one that does not match status mask 24, requests no update.
                if (obj != null && ((MGOnlineContentsListItem) (obj)).matchesStatusMask(24))
                {
                    activity.purchaseManager5.requestContentsUpdate(bookInfo.getBookId());
                }
            }
            // This is reached from both branches unless the look-inside BookInfo lookup failed.
            // With no BookInfo the activity finishes without saving; otherwise the resume position
            // is saved.
            if (activity.hasFinished)
            {
                BookInfo bookInfo1 = (BookInfo)Config.getInstance().getValue("BookInfo", null);
                if (bookInfo1 == null)
                {
                    Log.e("PUBLIS", "ReaderActivity:onPageChanged bookInfo is null");
                    activity.finish();
                } else
                {
                    activity.saveResumePosition(bookInfo1);
                    return;
                }
            }
        }
    }
}
