/*
 * Performs an order check for one content on a manager worker thread and reports the outcome to a
 * listener. It fetches the contents response through MGConnectionManager.getContentsResponse. The
 * download manager's cancel flag for the content is checked before the optional delay, before the
 * request and after it. The finally block then decides what the listener is told, based on the
 * cancel flag and whether ret was filled.
 */
package com.talbeza.android.publis_for_android_tongli.common;

import android.content.Context;

class MGTaskManager$CheckOrderConnectionRunnable
        implements Runnable
{
    final MGTaskManager manager;
    private final Context context;
    private final MGTaskManager$CheckOrderConnectionListener listener;
    private final String contentId;
    private final MGDownloadManager$DlReqInfo info;
    private final String userId;
    private final String itemId;
    private final String token;
    private final int mode;
    private final String locale;
    /**
     * Named retry but set from needDelay. When true, run waits one second before sending the
     * request.
     */
    private boolean retry = false;

    public MGTaskManager$CheckOrderConnectionRunnable(MGTaskManager manager, Context context, MGTaskManager$CheckOrderConnectionListener listener, boolean needDelay, String contentId, MGDownloadManager$DlReqInfo info, String userId, String itemId, String token, int mode, String locale)
    {
        this.manager = manager;
        this.context = context;
        this.listener = listener;
        this.retry = needDelay;
        this.contentId = contentId;
        this.info = info;
        this.userId = userId;
        this.itemId = itemId;
        this.token = token;
        this.mode = mode;
        this.locale = locale;
    }

    @Override
    public void run()
    {
        MGConnectionManager$MGResponse ret = null;
        try
        {
            // With ret still null, the finally block reports -4 unless the content counts as
            // cancelled.
            if (this.contentId == null) {
                return;
            }
            if (this.userId == null) {
                return;
            }
            if (this.itemId == null) {
                return;
            }
            try
            {
                if (this.manager.downloadManager.isCanceled(this.contentId)) {
                    return;
                }
                // The one-second pause applies only to retries. Cancellation is checked again
                // after it, so a cancel that arrives during the sleep skips the request.
                if (this.retry) {
                    Thread.sleep(1000L);
                }
                if (this.manager.downloadManager.isCanceled(this.contentId)) {
                    return;
                }
                ret = MGConnectionManager.getContentsResponse(this.context, this.contentId, this.userId, this.itemId, this.token, this.mode, this.locale);
            } catch (InterruptedException localInterruptedException) {}

            if (this.manager.downloadManager.isCanceled(this.contentId)) {
                return;
            }
        }
        finally
        {
            // The listener hears exactly once: -7 if cancelled, else the result or -4.
            if (this.manager.downloadManager.isCanceled(this.contentId)) {
                if (this.listener != null) {
                    this.listener.onCheckOrderResult(-7, null, null, this.contentId, this.info);
                }
                return;
            }
            if (ret != null)
            {
                // parseResultCode turns the server's string code into the int the listener
                // receives. The body and purchase date are passed on unchanged.
                int resultCode = MGConnectionManager.parseResultCode(ret.resultCode);
                if (this.listener != null)
                    this.listener.onCheckOrderResult(resultCode, ret.body, ret.purchasedDate, this.contentId, this.info);
            }
            else if (this.listener != null)
                this.listener.onCheckOrderResult(-4, null, null, this.contentId, this.info);
        }
    }


}
