/*
 * Fetches look-inside content for one item from MGConnectionManager.LOOK_INSIDE_URL on a worker
 * thread and hands the outcome to a check-order listener. It has no manager reference, so it never
 * consults the download manager's cancel state, and it passes no purchase date. The finally block
 * builds the report from whatever ret holds, even after an early return.
 */
package com.talbeza.android.publis_for_android_tongli.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

class MGTaskManager$LookInsideOrderConnectionRunnable
        implements Runnable
{
    final MGTaskManager$CheckOrderConnectionListener listener;
    final String contentId;
    final MGDownloadManager$DlReqInfo info;
    private final Context context;
    /**
     * Bound to the main looper at construction, so this object can be created on any thread.
     */
    private final Handler handler;
    private final String userId;
    private final String itemId;
    private final String token;
    private final int mode;
    private final String locale;
    private boolean retry = false;

    public MGTaskManager$LookInsideOrderConnectionRunnable(Context context, String contentId, boolean retry, MGTaskManager$CheckOrderConnectionListener checkOrderConnectionListener, MGDownloadManager$DlReqInfo info, String userId, String itemId, String token, int mode, String locale)
    {
        this.context = context;
        this.listener = checkOrderConnectionListener;
        this.retry = retry;
        this.contentId = contentId;
        this.info = info;
        this.handler = new Handler(Looper.getMainLooper());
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
            // An early return still reaches the finally block, so a missing id is reported to the
            // listener as -4.
            if (this.contentId == null) {
                return;
            }
            if (this.userId == null) {
                return;
            }
            if (this.itemId == null) {
                return;
            }
            try {
                // The one-second pause happens only when retry is true.
                if (this.retry) {
                    Thread.sleep(1000L);
                }
                ret = MGConnectionManager.getContentsByParams(MGConnectionManager.LOOK_INSIDE_URL, this.context, this.contentId, this.userId, this.itemId, this.token, this.mode, this.locale);
            }
            catch (InterruptedException localInterruptedException)
            {
                // On interrupt, the content id is logged and ret stays null, which the listener
                // receives as -4.
                Log.e("PUBLIS", "LookInsideOrderConnectionTask::receive exception, ret=null cid=" + this.contentId);
            }
        } finally {
            // The result is always delivered on the main thread.
            final MGConnectionManager$MGResponse result = ret;
            this.handler.post(new Runnable()
            {
                @Override
                public void run() {
                    if (result != null) {
                        // The code is parsed on the main thread. The body becomes the order bytes,
                        // and the date is always null.
                        int resultCode = MGConnectionManager.parseResultCode(result.resultCode);
                        if (MGTaskManager$LookInsideOrderConnectionRunnable.this.listener != null) {
                            MGTaskManager$LookInsideOrderConnectionRunnable.this.listener.onCheckOrderResult(resultCode, result.body, null, MGTaskManager$LookInsideOrderConnectionRunnable.this.contentId, MGTaskManager$LookInsideOrderConnectionRunnable.this.info);
                        }
                    } else if (MGTaskManager$LookInsideOrderConnectionRunnable.this.listener != null) {
                        MGTaskManager$LookInsideOrderConnectionRunnable.this.listener.onCheckOrderResult(-4, null, null, MGTaskManager$LookInsideOrderConnectionRunnable.this.contentId, MGTaskManager$LookInsideOrderConnectionRunnable.this.info);
                    }
                }
            });
        }
    }
}
