/*
 * Callback run when starting a download finishes. A zero result either stores the item in
 * StoreUtils as the current item or opens it in the streaming viewer, chosen by its action type,
 * contents status and read buttons. Any non-zero result is ignored.
 */
package com.talbeza.android.publis_for_android_tongli.bookshelf;

import com.talbeza.android.publis_for_android_tongli.common.ContentsListStatus$ContentsStatus;
import com.talbeza.android.publis_for_android_tongli.common.ContentsListStatus$DoActionType;
import com.talbeza.android.publis_for_android_tongli.common.MGOnlineContentsListItem;
import com.talbeza.android.publis_for_android_tongli.store.StoreUtils;
import com.talbeza.android.publis_for_android_tongli.store.StoreUtils.StartDownloadResultListener;

/**
 * Callback for the result of starting a book download.
 */
class DownloadResultListener implements StartDownloadResultListener {
    DownloadResultListener(ShelfActivity a) {
        activity = a;
    }
    
    @Override 
    public final void onDownloadResult(int result, MGOnlineContentsListItem contentsItem) {
        if (result == 0) {
            // Streaming items without a read button are only recorded as the current item and are not opened here.
            if (contentsItem.getDoActionType() == ContentsListStatus$DoActionType.START_VIEWER_STREAMING
                    && !(contentsItem.isLookinsideReadButton() || contentsItem.isReadButton())) {
                StoreUtils.setCurrentItem(contentsItem);
            } else if ((contentsItem.getDoActionType() == ContentsListStatus$DoActionType.START_VIEWER_STREAMING
                    || contentsItem.getContentsStatus() == ContentsListStatus$ContentsStatus.CONTENTS_PROGRESSIVE_DOWNLOADING)
                    && (contentsItem.isLookinsideReadButton() || contentsItem.isReadButton())) {
                // Reached when the action is START_VIEWER_STREAMING or the status is
                // CONTENTS_PROGRESSIVE_DOWNLOADING, and the item has a read or look-inside read
                // button. For example, a progressively downloading item with only isReadButton
                // true opens here. The same item with neither button matches no branch, so nothing
                // happens.
                StoreUtils.startViewerStreaming(activity, contentsItem, activity.databaseManager, false, activity.fileManager, activity.purchaseManager, activity.syncManager);
            }
        }
    }
    
    private final ShelfActivity activity;
}
