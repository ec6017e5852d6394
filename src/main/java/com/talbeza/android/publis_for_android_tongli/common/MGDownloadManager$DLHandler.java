/*
 * Handler bound to the main looper, so every step runs on the main thread whichever thread posts
 * it through sendTask. Steps 1, 2 and 4 first run a CanceledChecker as a contents-list write and
 * go on only when it returns 0. After that check, step 1 calls checkOrder, step 4 starts the
 * license download, and step 2 registers the downloading observer and hands the license to the
 * download service. Step 7 keeps retrying the pending checkOrders until they have all gone out.
 */
package com.talbeza.android.publis_for_android_tongli.common;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Main-thread steps of MGDownloadManager. 1: checkOrder of a request; 2: download of a licensed
 * request through the download service; 4: download of its daily jar; 6: error dialog of a
 * result; 7: reissue of the checkOrders waiting for the network.
 */
class MGDownloadManager$DLHandler extends Handler
{
    final MGDownloadManager manager;
    /**
     * One observer per handler, so repeated step-2 messages register the same object.
     */
    private final DownloadingObserver downloadingObserver = new DownloadingObserver(this);

    MGDownloadManager$DLHandler(MGDownloadManager manager, byte unused) {
        super(Looper.getMainLooper());
        this.manager = manager;
    }

    /**
     * obj carries the DlReqInfo or DlNotifyItem that the matching step casts back to; a wrong type
     * throws ClassCastException there.
     */
    final void sendTask(int what, Object obj) {
        sendMessage(obtainMessage(what, obj));
    }

    final void requestCheck(long delayMillis) {
        manager.scheduleCheck(delayMillis);
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case 1: {
            MGDownloadManager$DlReqInfo info = (MGDownloadManager$DlReqInfo) msg.obj;
            // A non-zero result ends the step without a checkOrder.
            if (MGContentsManager.runContentsListWrite(new CanceledChecker(this, info.contentsId, 1, info)) == 0) {
                manager.checkOrder(info.contentsId, true, 30000L, false, info);
            }
            break;
        }
        case 2:
        case 4: {
            MGDownloadManager$DlReqInfo info = (MGDownloadManager$DlReqInfo) msg.obj;
            if (MGContentsManager.runContentsListWrite(
                    new CanceledChecker(this, info.license.contentsId, msg.what == 2 ? 2 : 3, info)) != 0) {
                break;
            }
            if (msg.what == 4) {
                manager.startLicenseDownload(info.license);
                break;
            }
            // Observable adds an observer once; it removes itself when the queue is empty.
            manager.downloadServiceManager.addObserver(downloadingObserver);
            // useService picks downloadLicense, and otherwise downloadProgressUpdate is used; both
            // get the same retry and priority flags.
            if (info.useService) {
                manager.downloadServiceManager.downloadLicense(info.license, info.retryOnNetworkError, info.priority);
            } else {
                manager.downloadServiceManager.downloadProgressUpdate(info.license, info.retryOnNetworkError, info.priority);
            }
            break;
        }
        case 6: {
            MGDownloadManager$DlNotifyItem item = (MGDownloadManager$DlNotifyItem) msg.obj;
            // Shown from the main thread, as Android requires for dialogs, in manager.context.
            manager.showDownloadErrorDialog(manager.context, item.errorCode, item.autoStart, item.contentsId);
            break;
        }
        case 7:
            // Waiting requests that still cannot be sent are tried again in 10 s.
            if (!manager.runPendingCheckOrders()) {
                manager.scheduleCheck(10000L);
            } else {
                // Everything has been sent, so the network observer is no longer needed.
                manager.removeNetworkObserver();
            }
            break;
        default:
            break;
        }
    }
}
