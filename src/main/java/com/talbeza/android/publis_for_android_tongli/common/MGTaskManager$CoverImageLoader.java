/*
 * Background thread that downloads cover images one at a time through
 * MGConnectionManager.fetchToTempFile. Requests live in a list guarded by the manager's lock, with
 * the newest at the front. A request stays in the list until its fetch finishes. When the list
 * empties, the thread clears the manager's coverImageLoader field and ends, so the next
 * getCoverImage call starts a new loader.
 */
package com.talbeza.android.publis_for_android_tongli.common;

import com.talbeza.android.publis_for_android_tongli.util.CoverUtils;

import java.util.ArrayList;

public class MGTaskManager$CoverImageLoader
        extends Thread
{
    final MGTaskManager manager;
    private final ArrayList requestQueue = new ArrayList();

    public MGTaskManager$CoverImageLoader(MGTaskManager manager) {
        super();
        this.manager = manager;
    }

    /**
     * Peeks at the front request without removing it, so enqueueRequest can still replace it
     * during its fetch. Returns null when the list is empty.
     */
    private MGTaskManager$CoverImageLoader$RequestParam takeNextRequest()
    {
        synchronized (this.manager.lock) {
            if (this.requestQueue.size() > 0) {
                return (MGTaskManager$CoverImageLoader$RequestParam)this.requestQueue.get(0);
            }

            return null;
        }
    }

    // Newest request goes first; an older request for the same cover is dropped.
    public final void enqueueRequest(String baseUrl, String coverId, MGTaskManager$GetCoverImageListener listener)
    {
        synchronized (this.manager.lock) {
            for (int i = 0; i < this.requestQueue.size(); i++)
            {
                MGTaskManager$CoverImageLoader$RequestParam param = (MGTaskManager$CoverImageLoader$RequestParam)this.requestQueue.get(i);
                if (coverId.equals(param.coverId)) {
                    this.requestQueue.remove(param);
                    break;
                }
            }

            MGTaskManager$CoverImageLoader$RequestParam item = new MGTaskManager$CoverImageLoader$RequestParam(this, baseUrl, coverId, listener);

            this.requestQueue.add(0, item);
        }
    }

    @Override
    public void run() {
        for (; ; ) {
            MGTaskManager$CoverImageLoader$RequestParam param = takeNextRequest();

            MGConnectionManager$MGResponse ret = MGConnectionManager.fetchToTempFile(param.baseUrl, param.coverId, this.manager.fileManager);

            if (param.listener != null) {
                if (ret != null)
                {
                    int resultCode = MGConnectionManager.parseResultCode(ret.resultCode);
                    if (resultCode == 0) {
                        // The cover's update time is stored only when the parsed code is 0. The
                        // listener is called either way.
                        CoverUtils.saveUpdateTime(param.coverId, this.manager.databaseManager);
                    }
                    // The raw string code goes in the listener's second argument. With no
                    // response, that argument is null.
                    param.listener.onCoverImageResult(param.coverId, ret.resultCode);
                }
                else
                {
                    param.listener.onCoverImageResult(param.coverId, null);
                }

            }

            synchronized (this.manager.lock) {
                if (this.requestQueue.size() > 0) {
                    // If a newer request for the same cover replaced this one during the fetch,
                    // param is already gone and this removal has no effect.
                    this.requestQueue.remove(param);
                }
            }

            synchronized (this.manager.lock) {
                if (this.requestQueue.size() == 0) {
                    synchronized (this.manager.lock) {
                        // Cleared under the same lock that getCoverImage holds while enqueuing. A
                        // new request therefore either lands before this empty check, or finds no
                        // loader and starts one.
                        this.manager.coverImageLoader = null;
                    }
                    return;
                }
            }
        }
    }
}
