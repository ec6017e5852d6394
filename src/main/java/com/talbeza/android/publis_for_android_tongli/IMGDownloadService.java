/*
 * Operations of the download service as called across Binder: starting a plain or encrypted
 * download, listing downloads or pending downloads into a caller's list, and querying or removing
 * an entry by id. Methods that take an IMGDownloadManager pass it so the service can send notify
 * callbacks. The Stub and Proxy encode every argument in declaration order.
 */
package com.talbeza.android.publis_for_android_tongli;

import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

public interface IMGDownloadService extends IInterface
{
    int startDownload2(String id, String url, long size, String details,
                       String tab, boolean distfrom, IMGDownloadManager manager, boolean mediaViewer,
                       int nouse) throws RemoteException;

    int listDownloads(IMGDownloadManager manager, List downloads) throws RemoteException;

    int startEncryptedDownload(String url, byte[] data, int size, String details,
                               String tab, boolean distfrom, IMGDownloadManager manager, boolean mediaViewer,
                               int resid, int nouse) throws RemoteException;

    int listPendingDownloads(IMGDownloadManager manager, List downloads) throws RemoteException;

    int queryStatus(String id, boolean distfrom) throws RemoteException;

    boolean isDownloaded(String id, String path) throws RemoteException;

    boolean isDownloading(String id) throws RemoteException;

    boolean removeDownload(String id) throws RemoteException;
}
