/*
 * Classifies a contents list item into an integer from 0 to 4 by checking, in order, whether it is
 * the current purchase, then its lookinside or main download status and its read buttons.
 */
package com.talbeza.android.publis_for_android_tongli.common;

class DlContinueStatusChecker implements MGOnlineContentsListItem$ContentsStatusCheckableRetInt {
    MGDownloadManager manager;

    DlContinueStatusChecker(MGDownloadManager manager) {
        this.manager = manager;
    }

    @Override
    public int computeInt(MGOnlineContentsListItem item) {
        int ret = 0;
        
        // The current purchase test comes first, so the purchased item gets 4 whatever its status.
        if (manager.purchaseContentsManager.getCurrentPurchase() != null && manager.purchaseContentsManager.getCurrentPurchase().contentsId.equals(item.contentsId)) {
            ret = 4;
        } else if (item.getContentsStatus() == ContentsListStatus$ContentsStatus.LOOKINSIDE_DOWNLOAD_NOTIFY_WAITING ||
                item.getContentsStatus() == ContentsListStatus$ContentsStatus.LOOKINSIDE_DOWNLOAD_QUEUING ||
                item.getContentsStatus() == ContentsListStatus$ContentsStatus.LOOKINSIDE_DOWNLOADING) {
            // 追加DLがキューイング・ダウンロード中
            ret = 3;
        } else if(item.getContentsStatus() == ContentsListStatus$ContentsStatus.DOWNLOAD_NOTIFY_WAITING ||
                item.getContentsStatus() == ContentsListStatus$ContentsStatus.CONTENTS_DOWNLOAD_QUEUING ||
                item.getContentsStatus() == ContentsListStatus$ContentsStatus.CONTENTS_DOWNLOADING) {
            // 初回DLがキューイング・ダウンロード中
            if (!item.isLookinsideReadButton() && !item.isReadButton()) {
                // A main download state with either read button shown leaves ret at 0, not 2.
                ret = 2;
            }
        } else if (item.getContentsStatus() == ContentsListStatus$ContentsStatus.LOOKINSIDE_PROGRESSIVE_DOWNLOADING) {
            ret = 1;
        }
        // Any status not listed above returns 0.
        return ret;
    }
}
