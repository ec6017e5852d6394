/*
 * Connects the app to the download service and tracks how many downloads are active.
 * downloadLicense and downloadProgressUpdate bind the service, count one download, and either call
 * the service at once or, while the binder is not yet connected, queue the call on a
 * DownloadRequestThread. Service replies arrive through ServiceCallback. The callback and this
 * class post observer events through one low-priority executor thread, which also decides when to
 * stop the service. serviceLock guards service and activeCount, listLock guards the
 * downloading-file list, and init must run before any download call because it sets the managers
 * every path uses.
 */
package com.talbeza.android.publis_for_android_tongli.common;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.util.Pair;

import com.talbeza.android.publis_for_android_tongli.IMGDownloadManager;
import com.talbeza.android.publis_for_android_tongli.IMGDownloadService;
import com.talbeza.android.publis_for_android_tongli.IMGDownloadService$Stub;
import com.talbeza.android.publis_for_android_tongli.IMGDownloadManager$Stub;
import com.talbeza.android.publis_for_android_tongli.R;
import com.talbeza.android.util.CompressUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Observable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MGDownloadServiceManager extends Observable implements ServiceConnection {
    /**
     * Guards service and activeCount; the tasks and callback in this package lock it too.
     */
    final Object serviceLock;
    /**
     * Binder for the service: null until onServiceConnected stores it, and null again after
     * unbindDownloadService.
     */
    IMGDownloadService service;
    /**
     * Set by queueDownloadRequest and cleared by onServiceConnected; DownloadRequestThread waits
     * while it is true, and onServiceConnected ignores a binder that arrives while it is false.
     */
    volatile boolean connecting;
    /**
     * Downloads believed to be running: raised once per request, lowered by immediate results in
     * startDownload and startDownloadWithItems or later by DownloadErrorCleanupTask, and
     * overwritten by DownloadListOperation; at zero the service may be stopped.
     */
    int activeCount;
    /**
     * These three managers are null until init sets them.
     */
    MGContentsManager contentsManager;
    MGDatabaseManager databaseManager;
    MGFileManager fileManager;
    final String userId;
    private Intent serviceIntent;
    private final Context context;
    /**
     * The pending-request thread, or null when none is running; set and cleared under this
     * object's monitor.
     */
    private DownloadRequestThread reqThread;
    /**
     * Guards downloadServiceInfo.downloadingFiles, whose entries are a contentsId followed
     * directly by a file name.
     */
    final Object listLock;
    final ObserverNotificationInfo$DownloadServiceInfo downloadServiceInfo;
    /**
     * Last path passed to startFileDownload, used to drop an immediate repeat; empty means nothing
     * is remembered.
     */
    private volatile String lastPath;
    /**
     * One thread runs every task and notification in submission order, so observers see events in
     * the order they were posted.
     */
    final ExecutorService executor;
    /**
     * Content id whose status last triggered requestContentsUpdate in DownloadStatusUpdateTask.
     */
    volatile String lastDownloadingId;
    /**
     * Passed to every start call and to listDownloads so the service can report back to this
     * manager.
     */
    final IMGDownloadManager$Stub downloadCallback;

    public MGDownloadServiceManager(Context context, String userId) {
        this.serviceLock = new Object();
        this.service = null;
        this.connecting = false;
        this.activeCount = 0;
        this.contentsManager = null;
        this.databaseManager = null;
        this.fileManager = null;
        this.serviceIntent = null;
        this.reqThread = null;
        this.listLock = new Object();
        this.lastPath = "";
        this.executor = Executors.newSingleThreadExecutor(new ServiceThreadFactory(this));
        this.lastDownloadingId = "";
        this.downloadCallback = new ServiceCallback(this);
        this.context = context;
        this.userId = userId;
        // Explicit intent for MGDownloadService, reused for start, bind and stop.
        this.serviceIntent = new Intent(context, MGDownloadService.class);
        this.downloadServiceInfo = new ObserverNotificationInfo$DownloadServiceInfo();
    }

    final void decrementActiveCount() {
        --this.activeCount;
    }

    /**
     * Schedules the idle check before the -2 result event; both run on the same executor thread in
     * that order.
     */
    private void onDownloadError(final String cid) {
        this.executor.execute(new IdleStopRunnable(this));
        this.notifyDownloaded(cid, -2);
    }

    /**
     * As onDownloadError, but with IdleStopAfterFailureRunnable and result -11.
     */
    private void onDownloadFailed(final String cid) {
        this.executor.execute(new IdleStopAfterFailureRunnable(this));
        this.notifyDownloaded(cid, -11);
    }

    final synchronized void clearReqThread() {
        this.reqThread = null;
    }

    private void incrementActiveCount() {
        ++this.activeCount;
    }

    /**
     * connecting is set first so the thread waits for onServiceConnected, and a new thread is
     * started only after its first request is queued, so its run finds a request to take.
     */
    private synchronized void queueDownloadRequest(final int operationType, final MGContentsManager$MGLicense licenseInfo, final boolean downloadFullVersion, final boolean forceReDownload) {
        this.connecting = true;
        boolean b = false;
        if (this.reqThread == null) {
            this.reqThread = new DownloadRequestThread(this);
            b = true;
        }
        this.reqThread.enqueueRequest(new DownloadRequestParam(this, licenseInfo, operationType, downloadFullVersion, forceReDownload));
        if (b) {
            this.reqThread.start();
        }
    }

    /**
     * Builds the title and flag sent to the service. With no item, the title is the unknown-title
     * string and the flag is 0. An item matching status mask 24 gets the CMN_0029 string appended
     * and flag 1. Any other item gets its plain title and 0. The Pair holds a String and an
     * Integer.
     */
    Pair getNotifyTitle(final MGOnlineContentsListItem content) {
        int n = 0;
        String s = this.context.getString(R.string.purchasecontents_string_unknown_title);
        if (content != null) {
            if (content.matchesStatusMask(24)) {
                n = 1;
                s = content.getTitle() + this.context.getString(R.string.CMN_0029);
            }
            else {
                s = content.getTitle();
            }
        }
        return new Pair(s, Integer.valueOf(n));
    }

    /**
     * startService keeps the service running apart from the binding, and flag 1 (BIND_AUTO_CREATE)
     * creates it if needed; the binder arrives later in onServiceConnected, so service is still
     * null right after a first bind.
     */
    private void bindDownloadService() {
        this.context.startService(this.serviceIntent);
        this.context.bindService(this.serviceIntent, this, 1);
    }

    /**
     * The caller has already counted this download in activeCount. prepareItems and buildItemsData
     * run first because the call sends itemsData and itemsCount. service must be non-null here,
     * since a NullPointerException is not caught below.
     */
    final void startDownload(final MGContentsManager$MGLicense licenseInfo, final boolean currentVersion, final boolean forceReDownload, final String contentsTitle, final int isAdult) {
        licenseInfo.prepareItems();
        licenseInfo.buildItemsData();
        synchronized (this.serviceLock) {
            try {
                // Passes 0 in the position where startDownloadWithItems passes the number of files
                // already present.
                final int startDownload2 = this.service.startEncryptedDownload(licenseInfo.key, licenseInfo.itemsData, licenseInfo.itemsCount, licenseInfo.contentsId, contentsTitle, currentVersion, this.downloadCallback, forceReDownload, 0, isAdult);
                // Codes 1, 2 and 5 release the count. Codes 3 and 9 release it and report -2. Code
                // 6 releases it and reports -11. Code 8 reports -11 but keeps the count. Any other
                // code keeps the count held until ServiceCallback.notifyError schedules
                // DownloadErrorCleanupTask.
                switch (startDownload2) {
                    case 2:
                    case 5: {
                        this.decrementActiveCount();
                        break;
                    }
                    case 9:
                    case 3: {
                        this.decrementActiveCount();
                        this.onDownloadError(licenseInfo.contentsId);
                        break;
                    }
                    case 6:
                        this.decrementActiveCount();
                        this.onDownloadFailed(licenseInfo.contentsId);
                        break;
                    case 1: {
                        this.decrementActiveCount();
                        break;
                    }
                    case 8: {
                        this.onDownloadFailed(licenseInfo.contentsId);
                        break;
                    }
                }
            }
            catch (RemoteException ex) {
                // A failed remote call is handled like codes 3 and 9.
                ex.printStackTrace();
                this.decrementActiveCount();
                this.onDownloadError(licenseInfo.contentsId);
            }
        }
    }

    /**
     * Posts a DOWNLOADING event with the given rate and no file name.
     */
    final void notifyDownloadProgress(final String contentsId, final int progressRate) {
        final ObserverNotificationInfo o = new ObserverNotificationInfo();
        o.type = ObserverNotificationInfo$ObserverType.DOWNLOADING_OBSERVER;
        o.downloadingInfo = new ObserverNotificationInfo$DownloadingInfo();
        o.downloadingInfo.notifyType = ObserverNotificationInfo$DownloadingInfo$NotifyType.DOWNLOADINGINFO_DOWNLOADING;
        o.downloadingInfo.contentsId = contentsId;
        o.downloadingInfo.progress = progressRate;
        o.downloadingInfo.fileName = null;
        this.postNotification(o);
    }

    /**
     * Observers are notified on the executor thread, not on the caller's.
     */
    void postNotification(final ObserverNotificationInfo o) {
        this.executor.execute(new NotifyObserversTask(this, o));
    }

    // 同一パッケージの通知タスクから呼び出せるようにする
    @Override
    protected synchronized void setChanged() {
        super.setChanged();
    }

    /**
     * Java-serializes the list, then compresses the bytes with CompressUtils. It returns null if
     * writing fails, for example when an element is not Serializable. flush before toByteArray
     * moves the stream's buffered bytes into the array.
     */
    static byte[] serializeAndCompress(final ArrayList list) {
        byte[] compress = null;
        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        ObjectOutputStream objectOutputStream = null;
        try {
            objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
            objectOutputStream.writeObject(list);
            objectOutputStream.flush();
            compress = CompressUtils.compress(byteArrayOutputStream.toByteArray());
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
        finally {
            if (objectOutputStream != null) {
                try {
                    objectOutputStream.close();
                }
                catch (IOException obj) {
                    obj.printStackTrace();
                }
            }
        }
        return compress;
    }

    /**
     * Resumes a partly downloaded content by sending only missingItems. The title and flag follow
     * the same rule as getNotifyTitle, and the result switch matches startDownload's. A missing
     * list item releases the count and reports -2 without calling the service.
     */
    final void startDownloadWithItems(final MGContentsManager$MGLicense mgLicense, final boolean currentVersion, final boolean forceReDownload) {
        int n = 0;
        final MGOnlineContentsListItem contentsItem = this.contentsManager.getOnlineContentsItem(mgLicense.contentsId);
        if (contentsItem == null) {
            this.decrementActiveCount();
            this.onDownloadError(mgLicense.contentsId);
            return;
        }
        final String s;
        if (contentsItem.matchesStatusMask(24)) {
            s = contentsItem.getTitle() + this.context.getString(R.string.CMN_0029);
            n = 1;
        }
        else {
            s = contentsItem.getTitle();
        }
        // Counted before prepareItems runs, using the lists as they stood on entry; for example 10
        // fileItems with 4 missing gives 6.
        final int n2 = mgLicense.fileItems.size() - mgLicense.missingItems.size();
        mgLicense.prepareItems();
        final int length = mgLicense.missingItems.size();
        // The service receives this compressed list of missing items, not itemsData, together with
        // their count.
        final byte[] serializeAndCompress = serializeAndCompress(mgLicense.missingItems);
        mgLicense.buildItemsData();
        synchronized (this.serviceLock) {
            try {
                final int startEncryptedDownload = this.service.startEncryptedDownload(mgLicense.key, serializeAndCompress, length, mgLicense.contentsId, s, currentVersion, this.downloadCallback, forceReDownload, n2, n);
                switch (startEncryptedDownload) {
                    case 2:
                    case 5: {
                        this.decrementActiveCount();
                        break;
                    }
                    case 3:
                    case 9: {
                        this.decrementActiveCount();
                        this.onDownloadError(mgLicense.contentsId);
                        break;
                    }
                    case 6: {
                        this.decrementActiveCount();
                        this.onDownloadFailed(mgLicense.contentsId);
                        break;
                    }
                    case 8: {
                        this.onDownloadFailed(mgLicense.contentsId);
                        break;
                    }
                    case 1: {
                        this.decrementActiveCount();
                        break;
                    }
                }
            }
            catch (RemoteException ex) {
                ex.printStackTrace();
                this.decrementActiveCount();
                this.onDownloadError(mgLicense.contentsId);
            }
        }
    }

    /**
     * Unbinds only while a binder is held, so repeat calls do nothing; with service null, the
     * query methods return their defaults.
     */
    final void unbindDownloadService() {
        synchronized (this.serviceLock) {
            if (this.service != null) {
                this.context.unbindService(this);
                this.service = null;
            }
        }
    }

    /**
     * Unbinds first, then stops the service, all under serviceLock.
     */
    final void stopDownloadService() {
        synchronized (this.serviceLock) {
            this.unbindDownloadService();
            this.context.stopService(this.serviceIntent);
        }
    }

    /**
     * Stores the managers, then, only if the IS_DOWNLOADING preference is "T", counts one active
     * download and reconnects so DownloadListOperation can restore the service's real count and
     * item states. A missing or other value leaves the service alone.
     */
    public final void init(final MGContentsManager contentsManager, final MGDatabaseManager databaseManager, final MGFileManager fileManager) {
        this.contentsManager = contentsManager;
        this.databaseManager = databaseManager;
        this.fileManager = fileManager;
        final String duplicatePreference = databaseManager.getPreference("IS_DOWNLOADING");
        if (duplicatePreference == null || !duplicatePreference.equals("T")) {
            return;
        }
        synchronized (this.serviceLock) {
            this.activeCount = 1;
        }
        synchronized (this.serviceLock) {
            if (this.activeCount > 0) {
                synchronized (this.serviceLock) {
                    this.bindDownloadService();
                    // Right after a first bind the binder is not yet connected, so the restore
                    // goes through the request thread as type 3; if a binder is already held, it
                    // runs at once.
                    if (this.service == null) {
                        this.queueDownloadRequest(3, null, false, false);
                    }
                    else {
                        this.restoreDownloadingItems();
                    }
                }
            }
        }
    }

    /**
     * Posts a DOWNLOADED event with the result code: -2 from onDownloadError, -11 from
     * onDownloadFailed, or the code ServiceCallback.notifyError received.
     */
    final void notifyDownloaded(final String s, final int downloadingInfo_DOWNLOADED_START_FILE) {
        final ObserverNotificationInfo o = new ObserverNotificationInfo();
        o.type = ObserverNotificationInfo$ObserverType.DOWNLOADING_OBSERVER;
        o.downloadingInfo = new ObserverNotificationInfo$DownloadingInfo();
        o.downloadingInfo.notifyType = ObserverNotificationInfo$DownloadingInfo$NotifyType.DOWNLOADINGINFO_DOWNLOADED;
        o.downloadingInfo.contentsId = s;
        o.downloadingInfo.result = downloadingInfo_DOWNLOADED_START_FILE;
        this.postNotification(o);
    }

    /**
     * Returns the service's removeDownload result for the content; false when no binder is held or
     * the call fails.
     */
    public final boolean isDownloaded(final String s) {
        boolean removeDownload = false;
        synchronized (this.serviceLock) {
            if (this.service != null) {
                try {
                    removeDownload = this.service.removeDownload(s);
                }
                catch (RemoteException ex) {
                    ex.printStackTrace();
                }
            }
            return removeDownload;
        }
    }

    final void restoreDownloadingItems() {
        this.contentsManager.runContentsListRead(new DownloadListOperation(this));
    }

    /**
     * Returns false when no binder is held or the remote call fails.
     */
    public final boolean isDownloading(final String s) {
        boolean isDownloading = false;
        synchronized (this.serviceLock) {
            if (this.service != null) {
                try {
                    isDownloading = this.service.isDownloading(s);
                }
                catch (RemoteException ex) {
                    ex.printStackTrace();
                }
            }
            return isDownloading;
        }
    }

    /**
     * Posts progress 0 and moves the list item before taking serviceLock, then binds, counts the
     * download, and either calls startDownload directly or queues a type 1 request when the binder
     * is not yet connected. Both paths hand forceReDownload and then downloadFullVersion to
     * startDownload's two flag parameters.
     */
    final void downloadLicense(final MGContentsManager$MGLicense licenseInfo, final boolean downloadFullVersion, final boolean forceReDownload) {
        this.notifyDownloadProgress(licenseInfo.contentsId, 0);
        final MGOnlineContentsListItem contentsItem = this.contentsManager.getOnlineContentsItem(licenseInfo.contentsId);
        if (contentsItem != null) {
            contentsItem.applyActionEvent(ContentsListStatus$ActionEventType.RECEIVE_DOWNLOAD_NOTIFICATION);
        }
        final Pair notifyTitle = this.getNotifyTitle(contentsItem);
        synchronized (this.serviceLock) {
            this.bindDownloadService();
            this.incrementActiveCount();
            if (this.service == null) {
                this.queueDownloadRequest(1, licenseInfo, downloadFullVersion, forceReDownload);
            }
            else {
                this.startDownload(licenseInfo, forceReDownload, downloadFullVersion, (String)notifyTitle.first, (int)notifyTitle.second);
            }
        }
    }

    /**
     * forceReDownload is always false on this path.
     */
    final void requestDownload(final MGContentsManager$MGLicense mgLicense, final boolean b) {
        this.downloadLicense(mgLicense, b, false);
    }

    /**
     * Returns false without asking the service when the path is null, nothing is bound, no
     * download is active, or the path equals the last one asked. Unless b is set, only the part
     * after the last '/' (char 47) is kept, so "a/b/001.jpg" becomes "001.jpg". A file already
     * listed as downloading returns true without a service call.
     */
    final boolean startFileDownload(final String ownerContentsId, String substring, final boolean b) {
        if (substring == null) {
            return false;
        }
        final Object serviceLock = this.serviceLock;
        synchronized (serviceLock) {
            if (this.service == null) {
                return false;
            }
            if (this.activeCount == 0) {
                return false;
            }
            final int lastIndex = substring.lastIndexOf(47);
            if (lastIndex != -1 && !b) {
                substring = substring.substring(lastIndex + 1);
            }
            if (this.lastPath.equals(substring)) {
                return false;
            }
            // Set before the list check, so a true from the list also makes an immediate repeat
            // return false.
            this.lastPath = substring;
            synchronized (this.listLock) {
                final Iterator<String> iterator = this.downloadServiceInfo.downloadingFiles.iterator();
                while (iterator.hasNext()) {
                    if (iterator.next().contains(ownerContentsId + substring)) {
                        return true;
                    }
                }
            }
            final boolean started;
            try {
                started = this.service.isDownloaded(ownerContentsId, substring);
            }
            catch (RemoteException ex) {
                ex.printStackTrace();
                this.lastPath = "";
                return false;
            }
            catch (Throwable ex) {
                this.lastPath = "";
                throw ex;
            }
            // Clearing on false lets the same path be asked again; a true answer keeps it, so an
            // immediate repeat returns false.
            if (!started) {
                this.lastPath = "";
            }
            return started;
        }
    }

    /**
     * Lets the next startFileDownload call with the same path reach the service again.
     */
    public final void clearLastPath() {
        this.lastPath = "";
    }

    /**
     * Progress starts at the share of files already present, (1 - missing/total) × 100 truncated;
     * for example 10 files with 4 missing gives 60. When every file is missing, including 0 of 0,
     * progress is 0 and no division happens. The rest mirrors downloadLicense with
     * startDownloadWithItems and request type 2.
     */
    final void downloadProgressUpdate(final MGContentsManager$MGLicense licenseInfo, final boolean downloadFullVersion, final boolean forceReDownload) {
        final int size = licenseInfo.fileItems.size();
        int notifyDownloadProgress;
        if (size != licenseInfo.missingItems.size()) {
            notifyDownloadProgress = (int)((1.0f - licenseInfo.missingItems.size() / (float)size) * 100.0f);
        }
        else {
            notifyDownloadProgress = 0;
        }
        this.notifyDownloadProgress(licenseInfo.contentsId, notifyDownloadProgress);
        final MGOnlineContentsListItem contentsItem = this.contentsManager.getOnlineContentsItem(licenseInfo.contentsId);
        if (contentsItem != null) {
            contentsItem.applyActionEvent(ContentsListStatus$ActionEventType.RECEIVE_DOWNLOAD_NOTIFICATION);
        }
        synchronized (this.serviceLock) {
            this.bindDownloadService();
            this.incrementActiveCount();
            if (this.service == null) {
                this.queueDownloadRequest(2, licenseInfo, downloadFullVersion, forceReDownload);
            }
            else {
                this.startDownloadWithItems(licenseInfo, forceReDownload, downloadFullVersion);
            }
        }
    }

    /**
     * Returns service.queryStatus for the content and flag b, or -1 when no binder is held or the
     * call fails. Only after a successful call does it stop the service if no download remains
     * active.
     */
    final int cancelDownload(final String s, final boolean b) {
        int queryStatus = -1;
        final Object serviceLock = this.serviceLock;
        synchronized (serviceLock) {
            if (this.service == null) {
                Log.e("PUBLIS", "MGDownloadServiceManager::cancelDownload end binder=null cid=" + s + ", ret=-1");
            }
            else {
                try {
                    queryStatus = this.service.queryStatus(s, b);
                }
                catch (RemoteException ex) {
                    ex.printStackTrace();
                    Log.e("PUBLIS", "MGDownloadServiceManager::cancelDownload receive exception error cid=" + s);
                    return queryStatus;
                }
                if (this.activeCount == 0) {
                    this.stopDownloadService();
                }
                Log.i("PUBLIS", "MGDownloadServiceManager::cancelDownload ret = " + queryStatus);
            }
        }
        return queryStatus;
    }

    @Override
    public void onServiceConnected(final ComponentName componentName, final IBinder binder) {
        if (this.connecting) {
            synchronized (this.serviceLock) {
                this.service = IMGDownloadService$Stub.asInterface(binder);
            }
            this.connecting = false;
        }
    }

    @Override
    public void onServiceDisconnected(final ComponentName componentName) {
    }
}
