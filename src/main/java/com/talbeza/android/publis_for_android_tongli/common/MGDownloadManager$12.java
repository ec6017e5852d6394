/*
 * Matches a contents list item when it is in a main download state, or in a lookinside download
 * state while the held request is an additional download.
 */
package com.talbeza.android.publis_for_android_tongli.common;

/** 指定条件のDLリクエストが存在するか調べる際に使用する、{@link MGOnlineContentsListItem$ContentsStatusCheckable}の実装です。 */
class DlReqExistChecker implements MGOnlineContentsListItem$ContentsStatusCheckable {
    MGDownloadManager$DlReqInfo info;

    DlReqExistChecker(MGDownloadManager$DlReqInfo info) {
        this.info = info;
    }

    @Override
    public boolean matches(MGOnlineContentsListItem item) {
        boolean ret = false;
        // Because && binds tighter than ||, isAdditionalDownload only gates the two lookinside
        // checks; the main download checks match on their own.
        if (item.isDownloadingStatus() || item.isDownloadNotifyWaiting() || (
                item.isLookinsideDownloading() || item.isLookinsideNotifyWaiting()
        ) && info.isAdditionalDownload()) {
            ret = true;
        }
        return ret;
    }
}
