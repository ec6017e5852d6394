/*
 * Applies one status report from the download service on the manager's executor thread, in the
 * order ServiceCallback.notifyStatus scheduled the reports.
 */
package com.talbeza.android.publis_for_android_tongli.common;

/**
 * Applies a status from the service. requestContentsUpdate runs once per content in a row;
 * lastDownloadingId is cleared in notifyError.
 */
class DownloadStatusUpdateTask implements Runnable
{
    final ServiceCallback owner;
    final String contentId;
    final int status;

    DownloadStatusUpdateTask(final ServiceCallback _callback, final String _contentId, final int _status) {
        owner = _callback;
        contentId = _contentId;
        status = _status;
    }

    @Override
    public void run() {
        final MGOnlineContentsListItem item = owner.manager.contentsManager.getOnlineContentsItem(contentId);
        // An unknown content id skips everything, including the stored status and the
        // lastDownloadingId check.
        if (item != null) {
            item.applyActionEvent(ContentsListStatus$ActionEventType.RECEIVE_DOWNLOAD_NOTIFICATION);
            MGContentsManager.updateDownloadStatus(contentId, status);
            // The cast requires contentsManager to be an MGPurchaseContentsManager; any other type
            // throws ClassCastException here.
            if (!owner.manager.lastDownloadingId.equals(contentId)) {
                ((MGPurchaseContentsManager)owner.manager.contentsManager).requestContentsUpdate(contentId);
                owner.manager.lastDownloadingId = contentId;
            }
        }


    }

}
