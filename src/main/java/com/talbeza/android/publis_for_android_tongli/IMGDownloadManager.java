/*
 * Callback contract passed into IMGDownloadService calls; the Stub and Proxy carry its four void
 * notify methods across Binder, each with a leading string and int.
 */
package com.talbeza.android.publis_for_android_tongli;

import android.os.IInterface;
import android.os.RemoteException;

public interface IMGDownloadManager extends IInterface
{
    void notifyStatus(String id, int status) throws RemoteException;

    void notifyProgress(String id, int progress, int total, String user) throws RemoteException;

    void notifyError(String id, int error, String message) throws RemoteException;

    void notifyComplete(String id, int error, String message) throws RemoteException;
}
