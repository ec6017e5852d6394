/*
 * Reports whether an online contents item is in any download-related state: downloading,
 * notify-waiting, download-waiting, or the look-inside downloading and notify-waiting states.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.ibunko;

import com.talbeza.android.publis_for_android_tongli.common.MGOnlineContentsListItem;
import com.talbeza.android.publis_for_android_tongli.common.MGOnlineContentsListItem$ContentsStatusCheckable;

class ReaderActivity$13 implements MGOnlineContentsListItem$ContentsStatusCheckable {
    final ReaderActivity activity;

    ReaderActivity$13(ReaderActivity readerActivity) {
        this.activity = readerActivity;
    }

    @Override // com.talbeza.android.publis_for_android_tongli.common.MGOnlineContentsListItem$ContentsStatusCheckable
    public final boolean matches(MGOnlineContentsListItem mGOnlineContentsListItem) {
        // A single true flag is enough for a match; the item matches nothing only when all five
        // report false.
        return mGOnlineContentsListItem.isDownloadingStatus() || mGOnlineContentsListItem.isDownloadNotifyWaiting() || mGOnlineContentsListItem.isDownloadWaiting() || mGOnlineContentsListItem.isLookinsideDownloading() || mGOnlineContentsListItem.isLookinsideNotifyWaiting();
    }
}
