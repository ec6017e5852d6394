/*
 * A background thread drains a queue of cover decode requests in order. It decodes each item's
 * cover outside the lock and passes the result to the adapter's cache through addCover.
 * takeRequest blocks on this thread's monitor while the queue is empty and returns null once the
 * thread is stopped.
 */
package com.talbeza.android.publis_for_android_tongli.store;

import android.graphics.Bitmap;

import java.util.ArrayList;

//カバー画像のデコードを担当するスレッド
public class SearchView$SearchCategoryListAdapter$CoverDecoder extends Thread {

    SearchView$SearchCategoryListAdapter adapter;
    /**
     * Declared volatile so that a stop flag set from another thread is seen by both the loop and
     * takeRequest.
     */
    private volatile boolean stopped;

    private ArrayList pendingRequests = new ArrayList();

    public void run() {
        while(true) {
            SearchView$SearchCategoryListAdapter$CoverDecodeRequest request = takeRequest();
            // A null request means the thread was stopped before or while waiting, which ends the
            // loop.
            if(request == null || stopped)
                break;
            Bitmap cover = request.item.getCoverBitmap();
            SearchView$SearchCategoryListAdapter$CoverCacheItem cache = new SearchView$SearchCategoryListAdapter$CoverCacheItem(adapter, request.key, cover);
            adapter.addCover(cache);
        }
    }

    private synchronized SearchView$SearchCategoryListAdapter$CoverDecodeRequest takeRequest() {
        SearchView$SearchCategoryListAdapter$CoverDecodeRequest ret = null;
        if(!stopped) {
            if (pendingRequests.isEmpty()) {
                try {
                    // wait releases the monitor until another thread notifies it. An interrupt is
                    // swallowed, and the stop flag is checked again afterwards.
                    wait();
                } catch (InterruptedException e) {
                }
                if (stopped)
                    return ret;
            }

            ret = (SearchView$SearchCategoryListAdapter$CoverDecodeRequest) pendingRequests.get(0);
            pendingRequests.remove(0);
        }
        return ret;
    }

}
