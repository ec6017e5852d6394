/*
 * Client-side marshalling for the download service: each method writes the interface token and its
 * arguments into a pooled Parcel, runs a blocking transact on the remote binder, rethrows any
 * remote exception, then reads the result. Argument order and encoding form a wire contract with
 * IMGDownloadService$Stub.onTransact, which reads the same sequence. Codes run 1 listDownloads, 2
 * startDownload2, 3 startEncryptedDownload, 4 listPendingDownloads, 5 queryStatus, 6 isDownloaded,
 * 7 isDownloading, 8 removeDownload. A callback object, where one is passed, travels as its binder
 * so the service can call back into it.
 */
package com.talbeza.android.publis_for_android_tongli;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

class IMGDownloadService$Stub$Proxy implements IMGDownloadService
{
    /**
     * Binder of the service; set only in the constructor, and every transaction goes through it.
     */
    private IBinder remote;

    IMGDownloadService$Stub$Proxy(final IBinder remote) {
        this.remote = remote;
    }

    public IBinder asBinder() {
        return this.remote;
    }

    @Override
    public final int startDownload2(final String s, final String s2, final long n, final String s3, final String s4, final boolean b, final IMGDownloadManager imgDownloadManager, final boolean b2, final int i) throws RemoteException {
        // Holds the wire value of b2: it starts at 1 and drops to 0 when b2 is false, so true is
        // sent as 1.
        int n2 = 1;
        final Parcel obtain = Parcel.obtain();
        final Parcel obtain2 = Parcel.obtain();
        try {
            obtain.writeInterfaceToken("com.talbeza.android.publis_for_android_tongli.IMGDownloadService");
            obtain.writeString(s);
            obtain.writeString(s2);
            obtain.writeLong(n);
            obtain.writeString(s3);
            obtain.writeString(s4);
            // Booleans travel as ints, 1 for true and 0 for false, because the Stub decodes them
            // with readInt() != 0.
            obtain.writeInt((int)(b ? 1 : 0));
            IBinder binder;
            // A null callback is written as a null binder, and the Stub's asInterface then hands
            // the implementation null rather than a Proxy.
            if (imgDownloadManager != null) {
                binder = imgDownloadManager.asBinder();
            }
            else {
                binder = null;
            }
            obtain.writeStrongBinder(binder);
            if (!b2) {
                n2 = 0;
            }
            obtain.writeInt(n2);
            // i is written last and read last by the Stub, which passes it straight into the call.
            obtain.writeInt(i);
            this.remote.transact(2, obtain, obtain2, 0);
            obtain2.readException();
            // The reply carries only the exception header and this one int.
            return obtain2.readInt();
        }
        finally {
            obtain2.recycle();
            obtain.recycle();
        }
    }

    @Override
    public final int listDownloads(final IMGDownloadManager imgDownloadManager, final List list) throws RemoteException {
        final Parcel obtain = Parcel.obtain();
        final Parcel obtain2 = Parcel.obtain();
        try {
            obtain.writeInterfaceToken("com.talbeza.android.publis_for_android_tongli.IMGDownloadService");
            IBinder binder;
            if (imgDownloadManager != null) {
                binder = imgDownloadManager.asBinder();
            }
            else {
                binder = null;
            }
            obtain.writeStrongBinder(binder);
            this.remote.transact(1, obtain, obtain2, 0);
            obtain2.readException();
            // Reply layout is the count int first, then the list, matching the Stub's writeInt
            // before writeList.
            final int int1 = obtain2.readInt();
            // readList adds the reply's entries to whatever the caller's list already holds,
            // resolving classes with this class's loader.
            obtain2.readList(list, this.getClass().getClassLoader());
            return int1;
        }
        finally {
            obtain2.recycle();
            obtain.recycle();
        }
    }

    @Override
    public final int startEncryptedDownload(final String s, final byte[] array, final int i, final String s2, final String s3, final boolean b, final IMGDownloadManager imgDownloadManager, final boolean b2, final int j, final int k) throws RemoteException {
        int n = 1;
        final Parcel obtain = Parcel.obtain();
        final Parcel obtain2 = Parcel.obtain();
        try {
            obtain.writeInterfaceToken("com.talbeza.android.publis_for_android_tongli.IMGDownloadService");
            obtain.writeString(s);
            // writeByteArray records the length before the bytes, so a null array is sent as
            // absent and the Stub's createByteArray gives back null.
            obtain.writeByteArray(array);
            obtain.writeInt(i);
            obtain.writeString(s2);
            obtain.writeString(s3);
            obtain.writeInt((int)(b ? 1 : 0));
            IBinder binder;
            if (imgDownloadManager != null) {
                binder = imgDownloadManager.asBinder();
            }
            else {
                binder = null;
            }
            obtain.writeStrongBinder(binder);
            if (!b2) {
                n = 0;
            }
            obtain.writeInt(n);
            // j and k are written in this order, and the Stub reads them in the same order as the
            // last two arguments.
            obtain.writeInt(j);
            obtain.writeInt(k);
            this.remote.transact(3, obtain, obtain2, 0);
            obtain2.readException();
            return obtain2.readInt();
        }
        finally {
            obtain2.recycle();
            obtain.recycle();
        }
    }

    @Override
    public final int listPendingDownloads(final IMGDownloadManager imgDownloadManager, final List list) throws RemoteException {
        final Parcel obtain = Parcel.obtain();
        final Parcel obtain2 = Parcel.obtain();
        try {
            obtain.writeInterfaceToken("com.talbeza.android.publis_for_android_tongli.IMGDownloadService");
            IBinder binder;
            if (imgDownloadManager != null) {
                binder = imgDownloadManager.asBinder();
            }
            else {
                binder = null;
            }
            obtain.writeStrongBinder(binder);
            this.remote.transact(4, obtain, obtain2, 0);
            obtain2.readException();
            // Same reply layout as listDownloads: the count, then entries added to the caller's
            // list.
            final int int1 = obtain2.readInt();
            obtain2.readList(list, this.getClass().getClassLoader());
            return int1;
        }
        finally {
            obtain2.recycle();
            obtain.recycle();
        }
    }

    @Override
    public final int queryStatus(final String s, final boolean b) throws RemoteException {
        final Parcel obtain = Parcel.obtain();
        final Parcel obtain2 = Parcel.obtain();
        try {
            obtain.writeInterfaceToken("com.talbeza.android.publis_for_android_tongli.IMGDownloadService");
            obtain.writeString(s);
            // Same 1 or 0 encoding as the booleans in the start methods.
            obtain.writeInt((int)(b ? 1 : 0));
            this.remote.transact(5, obtain, obtain2, 0);
            obtain2.readException();
            return obtain2.readInt();
        }
        finally {
            obtain2.recycle();
            obtain.recycle();
        }
    }

    @Override
    public final boolean isDownloaded(final String s, final String s2) throws RemoteException {
        boolean b = false;
        final Parcel obtain = Parcel.obtain();
        final Parcel obtain2 = Parcel.obtain();
        try {
            obtain.writeInterfaceToken("com.talbeza.android.publis_for_android_tongli.IMGDownloadService");
            obtain.writeString(s);
            obtain.writeString(s2);
            this.remote.transact(6, obtain, obtain2, 0);
            obtain2.readException();
            // Any nonzero reply int counts as true; the Stub writes only 1 or 0 here.
            if (obtain2.readInt() != 0) {
                b = true;
            }
            return b;
        }
        finally {
            obtain2.recycle();
            obtain.recycle();
        }
    }

    @Override
    public final boolean isDownloading(final String s) throws RemoteException {
        boolean b = false;
        final Parcel obtain = Parcel.obtain();
        final Parcel obtain2 = Parcel.obtain();
        try {
            obtain.writeInterfaceToken("com.talbeza.android.publis_for_android_tongli.IMGDownloadService");
            obtain.writeString(s);
            this.remote.transact(7, obtain, obtain2, 0);
            obtain2.readException();
            if (obtain2.readInt() != 0) {
                b = true;
            }
            return b;
        }
        finally {
            obtain2.recycle();
            obtain.recycle();
        }
    }

    @Override
    public final boolean removeDownload(final String s) throws RemoteException {
        boolean b = false;
        final Parcel obtain = Parcel.obtain();
        final Parcel obtain2 = Parcel.obtain();
        try {
            obtain.writeInterfaceToken("com.talbeza.android.publis_for_android_tongli.IMGDownloadService");
            obtain.writeString(s);
            this.remote.transact(8, obtain, obtain2, 0);
            obtain2.readException();
            if (obtain2.readInt() != 0) {
                b = true;
            }
            return b;
        }
        finally {
            obtain2.recycle();
            obtain.recycle();
        }
    }
}
