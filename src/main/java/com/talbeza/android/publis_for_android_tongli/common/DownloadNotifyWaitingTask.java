/*
 * Scheduled by ServiceCallback.notifyComplete each time the service starts a file, it advances the
 * content's list item only while that item is still waiting for the download notification, so
 * later file reports leave its status alone.
 */
package com.talbeza.android.publis_for_android_tongli.common;

class DownloadNotifyWaitingTask implements Runnable
{
    final ServiceCallback owner;
    final String contentId;

    DownloadNotifyWaitingTask(final ServiceCallback serviceCallback, final String contentId) {
        owner = serviceCallback;
        this.contentId = contentId;
    }

    @Override
    public void run() {
        final MGOnlineContentsListItem item = owner.manager.contentsManager.getOnlineContentsItem(contentId);
        if (item != null && item.getContentsStatus() == ContentsListStatus$ContentsStatus.DOWNLOAD_NOTIFY_WAITING) {
            item.applyActionEvent(ContentsListStatus$ActionEventType.RECEIVE_DOWNLOAD_NOTIFICATION);
        }
    }
}
