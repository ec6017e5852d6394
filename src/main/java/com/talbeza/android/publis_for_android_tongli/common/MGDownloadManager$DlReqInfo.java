/*
 * Immutable request record carried as msg.obj to DLHandler, except for retryPending, which can
 * change after it is created. DLHandler reads contentsId for checkOrder steps and license for
 * download steps, and passes useService, retryOnNetworkError and priority on to the download
 * service.
 */
package com.talbeza.android.publis_for_android_tongli.common;

/**
 * One queued request: a checkOrder request carries contentsId and no license, a download request
 * a license and no contentsId.
 */
class MGDownloadManager$DlReqInfo
{
    final String contentsId;
    final MGContentsManager$MGLicense license;
    final boolean showDialog;
    final MGTaskManager$ConnectionNotifyListener listener;
    final boolean retryOnNetworkError;
    final boolean useService;
    final boolean resetStatusOnError;
    final boolean priority;
    final boolean fromStore;
    final String versionName;
    /**
     * volatile makes a change visible across threads, but a separate read and write is not an
     * atomic test-and-set.
     */
    private volatile boolean retryPending;

    MGDownloadManager$DlReqInfo(String contentsId, MGContentsManager$MGLicense license, boolean showDialog,
            MGTaskManager$ConnectionNotifyListener listener, boolean retryOnNetworkError, boolean useService,
            boolean resetStatusOnError, boolean priority, boolean fromStore, String versionName) {
        this.contentsId = contentsId;
        this.license = license;
        this.showDialog = showDialog;
        this.listener = listener;
        this.retryOnNetworkError = retryOnNetworkError;
        this.useService = useService;
        this.resetStatusOnError = resetStatusOnError;
        this.priority = priority;
        this.fromStore = fromStore;
        this.versionName = versionName;
    }

    /** A request for a given version of contents that may already be downloaded. */
    final boolean isUpdate() {
        // Any non-null versionName marks an update; null means a plain request.
        return versionName != null;
    }

    /** A full download asked for from the store while the look-inside part is on the device. */
    final boolean isAdditionalDownload() {
        return fromStore;
    }

    final boolean isRetryPending() {
        return retryPending;
    }

    final void setRetryPending(boolean retryPending) {
        this.retryPending = retryPending;
    }
}
