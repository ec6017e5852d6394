/*
 * Scheduled by ServiceCallback.notifyError on the manager's executor when the service reports
 * result 0, it applies the content's info file through the manager's file and database managers
 * for its user, then refreshes that content's permissions.
 */
package com.talbeza.android.publis_for_android_tongli.common;

/*
 *  サービスからダウンロード完了通知受信時に起動されるタスク
 */
class ContentsDownloadCompleteTask implements Runnable
{
    final ServiceCallback owner;

    final String contentId;
    final String licenseId;

    ContentsDownloadCompleteTask(final ServiceCallback _callback, final String _contentId, final String _licenseId) {
        owner = _callback;
        contentId = _contentId;
        licenseId = _licenseId;
    }

    @Override
    public void run() {
        MGContentsManager.applyContentsInfoFile(contentId, owner.manager.fileManager, owner.manager.databaseManager, owner.manager.userId, true);
        owner.manager.contentsManager.updateContentsPermission(contentId);
    }
}
