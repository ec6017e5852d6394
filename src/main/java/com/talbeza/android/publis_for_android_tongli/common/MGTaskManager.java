/*
 * Starts the app's network and file tasks and routes their results to caller listeners. Auth,
 * add-user, nonce, receipt, download and jar work each run on an AsyncTask subclass. Cover images
 * go through one lazily created loader thread. Order and look-inside checks are posted to a
 * HandlerThread per TaskType, which a proxy listener tries to release after each result.
 * setManagers has to run before tasks that touch the file, download or database managers, since
 * those fields start null.
 */
package com.talbeza.android.publis_for_android_tongli.common;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class MGTaskManager {
    final Context context;
    /**
     * Sent with every auth request and as the last argument of nonce and receipt requests. Both
     * order checks pass it in their token slot.
     */
    final String clientId;
    final String clientKey;

    /**
     * The auth, download and jar tasks are kept so cancelAllTasks can reach them. Each new call
     * replaces the stored reference without cancelling the old task.
     */
    private MGTaskManager$AuthConnectionTask  authTask = null;
    private MGTaskManager$DownloadConnectionTask  downloadTask = null;
    /**
     * Guarded by lock. getCoverImage creates it, and the loader sets it back to null when its
     * queue empties.
     */
    MGTaskManager$CoverImageLoader  coverImageLoader = null;
    private MGTaskManager$LoadJarContentsTask  loadJarTask = null;
    MGDownloadManager  downloadManager = null;
    MGFileManager  fileManager = null;
    MGDatabaseManager  databaseManager = null;

    /**
     * handlers and threads map each TaskType to its Handler and HandlerThread. Both maps change
     * only inside synchronized methods of this object.
     */
    private final Map handlers;
    private final Map threads;
    final Object lock;

    /**
     * Lazily creates and caches one named worker thread per task type. 10 is Android's background
     * thread priority, and setPriority(1) sets the minimum Java priority.
     */
    private synchronized Handler getHandler(MGTaskManager$TaskType type)
    {
        Handler ret = (Handler)this.handlers.get(type);
        if (ret == null) {
            HandlerThread thread = new HandlerThread(type.name(), 10);
            thread.setPriority(1);
            thread.start();
            // getLooper blocks until the started thread has prepared its looper, so the Handler is
            // never given a null looper.
            ret = new Handler(thread.getLooper());
            this.handlers.put(type, ret);
            this.threads.put(type, thread);
        }
        return ret;
    }

    public MGTaskManager(Context context, String id, String secret) {
        this.lock = new Object();
        this.handlers = new HashMap(MGTaskManager$TaskType.values().length);
        this.threads = new HashMap(MGTaskManager$TaskType.values().length);

        this.context = context;
        this.clientId = id;
        this.clientKey = secret;
    }
    public static void doNothing() {
    }

    // Stops the worker thread of the given type once it has no pending work.
    final synchronized void releaseHandler(MGTaskManager$TaskType type)
    {
        Handler ret = getHandler(type);
        // Posted runnables carry message code 0, so hasMessages(0) is true while another job of
        // this type is still queued. In that case the thread is kept for that job.
        if ((ret != null) && (!ret.hasMessages(0))) {
            ((HandlerThread)this.threads.get(type)).quit();
            this.handlers.remove(type);
            this.threads.remove(type);
        }
    }

    /**
     * cancel(false) lets a running doInBackground finish without an interrupt, and each task then
     * reports through onCancelled. Clearing the references stops a second call from cancelling the
     * same tasks again.
     */
    public final void cancelAllTasks()
    {
        if (this.authTask != null) {
            this.authTask.cancel(false);
            this.authTask = null;
        }

        if (this.downloadTask != null) {
            this.downloadTask.cancel(false);
            this.downloadTask = null;
        }

        if (this.loadJarTask != null) {
            this.loadJarTask.cancel(false);
            this.loadJarTask = null;
        }
    }

    public final void setManagers(MGFileManager fileManager, MGDownloadManager downloadManager, MGDatabaseManager databaseManager)
    {
        this.fileManager = fileManager;
        this.downloadManager = downloadManager;
        this.databaseManager = databaseManager;
    }

    public final void createNonce(String clientId, String packageName, MGTaskManager$CreateNonceListener listener)
    {
        // The String array becomes the varargs array itself, which is why the task can cast its
        // parameters back to String[].
        new MGTaskManager$CreateNonceTask(this, listener).execute(new String[] { clientId, packageName });
    }

    public final void getCoverImage(String baseUrl, String coverId, MGTaskManager$GetCoverImageListener listener) {
        boolean isNew = true;

        // Creation, enqueue and start all happen under lock. The new loader therefore cannot find
        // an empty queue and exit before this request is added.
        synchronized (this.lock) {
            if (this.coverImageLoader == null) {
                this.coverImageLoader = new MGTaskManager$CoverImageLoader(this);
                this.coverImageLoader.setPriority(1);
            } else {
                isNew = false;
            }

            this.coverImageLoader.enqueueRequest(baseUrl, coverId, listener);

            if (isNew)
                this.coverImageLoader.start();
        }
    }

    public final void loadJarContents(String tempPath, String jarPath, MGTaskManager$LoadJarContentsListener listener, MGFileManager$FileCopyNotifycationListener notifyListener)
    {
        this.loadJarTask = new MGTaskManager$LoadJarContentsTask(this, listener, notifyListener);

        this.loadJarTask.execute(new String[] { tempPath, jarPath });
    }

    final void addUser(String deviceId, String contractId, String mailAddress, MGTaskManager$AuthConnectionListener listener) {
        // Reuses the auth task with action "ADD" and a null second slot, keeping the
        // five-parameter layout the task requires. This task is not stored for cancellation.
        new MGTaskManager$AuthConnectionTask(this, listener).execute(new String[] { "ADD", null, deviceId, contractId, mailAddress });
    }

    public final void verifyReceipt(String userId, String packageName, String signedData, MGTaskManager$VerifyReceiptListener verifyReceiptListener)
    {
        new MGTaskManager$VerifyReceiptTask(this, verifyReceiptListener).execute(new String[] { userId, packageName, signedData });
    }

    public final void authenticate(String deviceId, String contractId, String packageName, String androidId, MGTaskManager$AuthConnectionListener listener)
    {
        this.authTask = new MGTaskManager$AuthConnectionTask(this, listener);

        this.authTask.execute(new String[] { "AUTH", deviceId, contractId, packageName, androidId });
    }

    public final void download(String contentId, String bookshelfId, String userId, String signature, MGTaskManager$DownloadConnectionListener listener, MGConnectionManager$DownloadProgressNotifycationListener notifyListener)
    {
        this.downloadTask = new MGTaskManager$DownloadConnectionTask(this, listener, notifyListener);

        this.downloadTask.execute(new String[] { contentId, bookshelfId, userId, signature });
    }

    public final void checkOrder(String contentId, String userId, String userId2, boolean retry, final MGTaskManager$CheckOrderConnectionListener listener, MGDownloadManager$DlReqInfo info, int mode, String locale)
    {
        // Forwards the result, then lets the worker thread go.
        MGTaskManager$CheckOrderConnectionListener proxyListener = new MGTaskManager$CheckOrderConnectionListener() {
            @Override
            public final void onCheckOrderResult(int result, byte[] returnValue, Date date, String contentId, MGDownloadManager$DlReqInfo dlReq) {
                listener.onCheckOrderResult(result, returnValue, date, contentId, dlReq);
                // Runs after the caller's listener returns, on the thread that delivered the
                // result, which is the CHECK_ORDER worker itself.
                MGTaskManager.this.releaseHandler(MGTaskManager$TaskType.CHECK_ORDER);
            }
        };
        // Holding this monitor stops releaseHandler from quitting the thread between getHandler
        // and post.
        synchronized (this) {
            Handler handler = getHandler(MGTaskManager$TaskType.CHECK_ORDER);
            // userId2 fills the runnable's itemId slot, and the client id fills its token slot.
            handler.post(new MGTaskManager$CheckOrderConnectionRunnable(this, this.context, proxyListener, retry, contentId, info, userId, userId2, this.clientId, mode, locale));
        }
    }

    public final void lookInsideOrder(String contentId, String userId, String userId2, boolean retry, final MGTaskManager$CheckOrderConnectionListener listener, MGDownloadManager$DlReqInfo info, int mode, String locale)
    {
        // Forwards the result, then lets the worker thread go.
        MGTaskManager$CheckOrderConnectionListener proxyListener = new MGTaskManager$CheckOrderConnectionListener() {
            @Override
            public final void onCheckOrderResult(int result, byte[] returnValue, Date date, String contentId, MGDownloadManager$DlReqInfo dlReq) {
                listener.onCheckOrderResult(result, returnValue, date, contentId, dlReq);
                // Here the release runs on the main thread, because the look-inside runnable posts
                // its result to the main looper.
                MGTaskManager.this.releaseHandler(MGTaskManager$TaskType.LOOK_INSIDE_ORDER);
            }
        };
        synchronized (this) {
            Handler handler = getHandler(MGTaskManager$TaskType.LOOK_INSIDE_ORDER);
            handler.post(new MGTaskManager$LookInsideOrderConnectionRunnable(this.context, contentId, retry, proxyListener, info, userId, userId2, this.clientId, mode, locale));
        }
    }
}
