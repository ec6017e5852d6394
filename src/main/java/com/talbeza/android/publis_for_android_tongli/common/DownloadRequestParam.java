/*
 * Holds one queued request for DownloadRequestThread: type picks the action (1 startDownload, 2
 * startDownloadWithItems, 3 restoreDownloadingItems), and queueDownloadRequest puts
 * downloadFullVersion in flagA and forceReDownload in flagB.
 */
package com.talbeza.android.publis_for_android_tongli.common;

class DownloadRequestParam
{
    final MGDownloadServiceManager manager;
    final MGContentsManager$MGLicense license;
    final int type;
    final boolean flagA;
    final boolean flagB;

    DownloadRequestParam(final MGDownloadServiceManager manager, final MGContentsManager$MGLicense license, final int type, final boolean flagA, final boolean flagB) {
        this.manager = manager;
        this.license = license;
        this.type = type;
        this.flagA = flagA;
        this.flagB = flagB;
    }
}
