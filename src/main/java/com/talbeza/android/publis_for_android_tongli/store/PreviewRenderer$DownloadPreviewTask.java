/*
 * Downloads one file into the temporary folder on its own lowest-priority thread and reports the
 * outcome to a listener.
 */
package com.talbeza.android.publis_for_android_tongli.store;

import com.talbeza.android.publis_for_android_tongli.common.MGConnectionManager;
import com.talbeza.android.publis_for_android_tongli.common.MGConnectionManager$MGResponse;

class PreviewRenderer$DownloadPreviewTask extends Thread {
    final PreviewRenderer renderer;
    private final PreviewRenderer$DownloadPreviewListener listener;
    private final String url;
    private final String fileName;

    public PreviewRenderer$DownloadPreviewTask(PreviewRenderer renderer, PreviewRenderer$DownloadPreviewListener listener, String url, String fileName) {
        super();
        this.renderer = renderer;
        this.listener = listener;
        this.url = url;
        this.fileName = fileName;
        // Priority 1 is Thread.MIN_PRIORITY.
        setPriority(1);
    }

    @Override
    public void run() {
        int result;
        MGConnectionManager$MGResponse response = MGConnectionManager.downloadToTempFile(this.url, this.fileName, this.renderer.fileManager);
        // A null response is reported as -4; otherwise the response's result code is converted by
        // parseResultCode, and PreviewRenderer$1 treats only zero as success.
        if (response == null) {
            result = -4;
        } else {
            result = MGConnectionManager.parseResultCode(response.resultCode);
        }
        // The listener runs on this thread, not on the thread that started the task.
        if (this.listener != null) {
            this.listener.onDownloadFinished(result);
        }
    }
}
