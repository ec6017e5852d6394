/*
 * Runs queued preview image downloads one at a time on a single background thread. Requests are
 * added under the renderer's requestLock and taken in order. The listener of each request is
 * called, and the request is then removed. The thread stops when the queue is empty and clears the
 * renderer's reference, so the next request starts a new loader.
 */
package com.talbeza.android.publis_for_android_tongli.store;

import android.widget.ImageView;

import com.talbeza.android.publis_for_android_tongli.common.MGConnectionManager;
import com.talbeza.android.publis_for_android_tongli.common.MGConnectionManager$MGResponse;

import java.util.ArrayList;

class PreviewRenderer$PreviewImageLoader extends Thread {
    final PreviewRenderer renderer;
    final ArrayList<PreviewRenderer$PreviewImageLoader$RequestParam> requests;

    private PreviewRenderer$PreviewImageLoader(PreviewRenderer renderer) {
        super();
        this.requests = new ArrayList<>();
        this.renderer = renderer;
    }

    PreviewRenderer$PreviewImageLoader(PreviewRenderer renderer, byte unused) {
        this(renderer);
    }

    private PreviewRenderer$PreviewImageLoader$RequestParam peekRequest() {
        PreviewRenderer$PreviewImageLoader$RequestParam request;
        synchronized (this.renderer.requestLock) {
            // Peeks without removing, so the request being downloaded stays queued and addRequest
            // still counts it as a duplicate.
            request = this.requests.size() > 0 ? this.requests.get(0) : null;
        }
        return request;
    }

    // Queues a request unless one for the same file is already waiting.
    static void addRequest(PreviewRenderer$PreviewImageLoader loader, String contentId, String url, String fileName, ImageView imageView, PreviewRenderer$GetPreviewImageListener listener) {
        synchronized (loader.renderer.requestLock) {
            for (int i = 0; i < loader.requests.size(); i++) {
                // Matching is by file name only, so a second request for a file that is waiting or
                // downloading is dropped, even with another view or listener.
                if (fileName.equals(loader.requests.get(i).fileName)) {
                    return;
                }
            }
            PreviewRenderer$PreviewImageLoader$RequestParam request = new PreviewRenderer$PreviewImageLoader$RequestParam(loader, contentId, url, fileName, imageView, listener);
            loader.requests.add(request);
        }
    }

    @Override
    public void run() {
        while (true) {
            // The queue is not empty here: the thread starts only after its first request is
            // added, and it returns as soon as the queue empties.
            PreviewRenderer$PreviewImageLoader$RequestParam request = peekRequest();
            MGConnectionManager$MGResponse response = MGConnectionManager.downloadToTempFile(request.url, request.fileName, this.renderer.fileManager);
            // The listener is told the same way whether or not a response came back.
            if (request.listener != null) {
                if (response != null) {
                    request.listener.onPreviewImageLoaded(request.contentId, request.fileName);
                } else {
                    request.listener.onPreviewImageLoaded(request.contentId, request.fileName);
                }
            }
            synchronized (this.renderer.requestLock) {
                if (this.requests.size() > 0) {
                    this.requests.remove(0);
                }
            }
            synchronized (this.renderer.requestLock) {
                // Once the queue is empty, the renderer's reference is dropped and the thread
                // ends.
                if (this.requests.size() == 0) {
                    this.renderer.clearImageLoader();
                    return;
                }
            }
        }
    }
}
