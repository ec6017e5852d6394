/*
 * Client-side half of a Binder link for download callbacks: each method writes its arguments into
 * a pooled request Parcel, sends it through the held IBinder, and waits for the reply. The Stub's
 * onTransact reads the fields back in the same order, so the write order in each method is a wire
 * contract shared with it. Transaction codes are 1 for notifyError, 2 for notifyStatus, 3 for
 * notifyComplete and 4 for notifyProgress, which match FIRST_CALL_TRANSACTION plus 0 to 3 on the
 * Stub side.
 */
package com.talbeza.android.publis_for_android_tongli;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class IMGDownloadManager$Stub$Proxy implements IMGDownloadManager
{
    /**
     * Binder handle given at construction and only assigned there; every call goes through it.
     */
    private IBinder remote;

    IMGDownloadManager$Stub$Proxy(final IBinder remote) {
        this.remote = remote;
    }

    public IBinder asBinder() {
        return this.remote;
    }

    @Override
    public final void notifyStatus(final String s, final int i) throws RemoteException {
        final Parcel obtain = Parcel.obtain();
        final Parcel obtain2 = Parcel.obtain();
        // The interface token goes first so the receiving enforceInterface can reject a Parcel
        // written for a different descriptor.
        try {
            obtain.writeInterfaceToken("com.talbeza.android.publis_for_android_tongli.IMGDownloadManager");
            obtain.writeString(s);
            obtain.writeInt(i);
            // Flag 0 makes this a blocking two-way call; readException then rethrows any exception
            // the remote side wrote into the reply.
            this.remote.transact(2, obtain, obtain2, 0);
            obtain2.readException();
        }
        finally {
            // Both Parcels go back to the pool even when transact or readException throws.
            obtain2.recycle();
            obtain.recycle();
        }
    }

    @Override
    public final void notifyProgress(final String s, final int i, final int j, final String s2) throws RemoteException {
        final Parcel obtain = Parcel.obtain();
        final Parcel obtain2 = Parcel.obtain();
        try {
            obtain.writeInterfaceToken("com.talbeza.android.publis_for_android_tongli.IMGDownloadManager");
            obtain.writeString(s);
            obtain.writeInt(i);
            obtain.writeInt(j);
            obtain.writeString(s2);
            this.remote.transact(4, obtain, obtain2, 0);
            obtain2.readException();
        }
        finally {
            obtain2.recycle();
            obtain.recycle();
        }
    }

    @Override
    public final void notifyError(final String s, final int i, final String s2) throws RemoteException {
        final Parcel obtain = Parcel.obtain();
        final Parcel obtain2 = Parcel.obtain();
        try {
            obtain.writeInterfaceToken("com.talbeza.android.publis_for_android_tongli.IMGDownloadManager");
            obtain.writeString(s);
            obtain.writeInt(i);
            obtain.writeString(s2);
            this.remote.transact(1, obtain, obtain2, 0);
            obtain2.readException();
        }
        finally {
            obtain2.recycle();
            obtain.recycle();
        }
    }

    @Override
    public final void notifyComplete(final String s, final int i, final String s2) throws RemoteException {
        final Parcel obtain = Parcel.obtain();
        final Parcel obtain2 = Parcel.obtain();
        try {
            obtain.writeInterfaceToken("com.talbeza.android.publis_for_android_tongli.IMGDownloadManager");
            obtain.writeString(s);
            obtain.writeInt(i);
            obtain.writeString(s2);
            this.remote.transact(3, obtain, obtain2, 0);
            obtain2.readException();
        }
        finally {
            obtain2.recycle();
            obtain.recycle();
        }
    }
}
