/*
 * Runs download requests made before the service binder is connected.
 * MGDownloadServiceManager.queueDownloadRequest creates a thread only when none is registered,
 * enqueues into it and starts it. run waits while manager.connecting is set, handles requests one
 * at a time in queue order by type, and calls clearReqThread once the queue is empty, so a later
 * request starts a fresh thread.
 */
package com.talbeza.android.publis_for_android_tongli.common;

import android.util.Pair;

import java.util.ArrayList;

class DownloadRequestThread extends Thread
{
    final MGDownloadServiceManager manager;
    private final Object queueLock;
    private final ArrayList requestQueue;

    DownloadRequestThread(final MGDownloadServiceManager manager) {
        this.queueLock = new Object();
        this.requestQueue = new ArrayList();
        this.manager = manager;
    }

    /**
     * Peeks rather than removes: the entry stays at index 0 until run is done with it.
     */
    private DownloadRequestParam takeFirstRequest() {
        synchronized (this.queueLock) {
            if (this.requestQueue.size() <= 0) {
                return null;
            }
            return (DownloadRequestParam)requestQueue.get(0);
        }

    }

    private boolean isQueueEmpty() {
        synchronized (this.queueLock) {
            return this.requestQueue.size() <= 0;
        }
    }

    /**
     * Keeps one request per contentsId: a newer request for the same content replaces the old one
     * in place and keeps its turn, others go to the end; for example [A, B] plus a new A gives
     * [A', B].
     */
    public final void enqueueRequest(final DownloadRequestParam downloadRequestParam) {
        synchronized (this.queueLock) {
            for (int i = 0; i < this.requestQueue.size(); ++i) {
                if (((DownloadRequestParam)this.requestQueue.get(i)).license.contentsId.equals(downloadRequestParam.license.contentsId)) {
                    this.requestQueue.remove(i);
                    this.requestQueue.add(i, downloadRequestParam);
                    return;
                }
            }
            this.requestQueue.add(downloadRequestParam);
        }
    }

    @Override
    public void run() {
        do {
            final DownloadRequestParam firstRequest = this.takeFirstRequest();
            // Polls every 100 ms until onServiceConnected has stored the binder and cleared
            // connecting.
            while (this.manager.connecting) {
                try {
                    Thread.sleep(100L);
                }
                catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
            }
            switch (firstRequest.type) {
                case 1: {
                    final MGOnlineContentsListItem contentsItem = this.manager.contentsManager.getOnlineContentsItem(firstRequest.license.contentsId);
                    if (contentsItem != null) {
                        contentsItem.applyActionEvent(ContentsListStatus$ActionEventType.RECEIVE_DOWNLOAD_NOTIFICATION);
                    }
                    final Pair notifyTitle = this.manager.getNotifyTitle(contentsItem);
                    this.manager.startDownload(firstRequest.license, firstRequest.flagB, firstRequest.flagA,(String)notifyTitle.first, (int) notifyTitle.second);
                    break;
                }
                case 2: {
                    this.manager.startDownloadWithItems(firstRequest.license, firstRequest.flagB, firstRequest.flagA);
                    break;
                }
                case 3: {
                    this.manager.restoreDownloadingItems();
                    break;
                }
            }
            synchronized (this.queueLock) {
                // ArrayList.remove uses equals, which DownloadRequestParam does not override, so
                // this matches by identity; if enqueueRequest replaced the entry meanwhile,
                // nothing is removed and the replacement runs on the next pass.
                this.requestQueue.remove(firstRequest);
            }
        } while (!this.isQueueEmpty());
        this.manager.clearReqThread();
    }
}
