/*
 * Service side of the download Binder link: a concrete service subclasses this Stub, and
 * onTransact turns each incoming Parcel back into a call on the abstract IMGDownloadService
 * methods, then writes the exception header and the result into the reply. asInterface returns the
 * same-process object directly or wraps a remote binder in IMGDownloadService$Stub$Proxy. Callback
 * arguments arrive as binders and are rebuilt through IMGDownloadManager$Stub.asInterface, so the
 * implementation can call notify methods back on the client. Every case must read fields in
 * exactly the order the Proxy writes them.
 */
package com.talbeza.android.publis_for_android_tongli;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.ArrayList;

public abstract class IMGDownloadService$Stub extends Binder implements IMGDownloadService
{
    public IMGDownloadService$Stub() {
        // attachInterface ties this object to the descriptor so queryLocalInterface finds it for
        // in-process callers.
        this.attachInterface((IInterface)this, "com.talbeza.android.publis_for_android_tongli.IMGDownloadService");
    }

    /**
     * A null binder gives null; a local match is returned as is, avoiding marshalling; any other
     * binder gets a new Proxy.
     */
    public static IMGDownloadService asInterface(final IBinder binder) {
        IMGDownloadService imgDownloadService;
        if (binder == null) {
            imgDownloadService = null;
        }
        else {
            final IInterface queryLocalInterface = binder.queryLocalInterface("com.talbeza.android.publis_for_android_tongli.IMGDownloadService");
            if (queryLocalInterface != null && queryLocalInterface instanceof IMGDownloadService) {
                return (IMGDownloadService)queryLocalInterface;
            }
            imgDownloadService = new IMGDownloadService$Stub$Proxy(binder);
        }
        return imgDownloadService;
    }

    public IBinder asBinder() {
        return (IBinder)this;
    }

    public boolean onTransact(final int n, final Parcel parcel, final Parcel parcel2, final int n2) throws RemoteException {
        boolean b = true;
        switch (n) {
            // Code 1, since FIRST_CALL_TRANSACTION is 1: listDownloads.
            case IBinder.FIRST_CALL_TRANSACTION: {
                parcel.enforceInterface("com.talbeza.android.publis_for_android_tongli.IMGDownloadService");
                final IMGDownloadManager translateInterface = IMGDownloadManager$Stub.asInterface(parcel.readStrongBinder());
                // A fresh list is passed in for the implementation to fill; it is sent back after
                // the count int, the order the Proxy reads.
                final ArrayList list = new ArrayList();
                final int downloads = this.listDownloads(translateInterface, list);
                parcel2.writeNoException();
                parcel2.writeInt(downloads);
                parcel2.writeList(list);
                break;
            }

            case IBinder.FIRST_CALL_TRANSACTION+1: {
                parcel.enforceInterface("com.talbeza.android.publis_for_android_tongli.IMGDownloadService");
                final String string = parcel.readString();
                final String string2 = parcel.readString();
                final long long1 = parcel.readLong();
                final String string3 = parcel.readString();
                final String string4 = parcel.readString();
                // Any nonzero int decodes as true; b3 below uses the same rule written out
                // longhand.
                final boolean b2 = parcel.readInt() != 0;
                final IMGDownloadManager translateInterface2 = IMGDownloadManager$Stub.asInterface(parcel.readStrongBinder());
                boolean b3;
                if (parcel.readInt() != 0) {
                    b3 = true;
                }
                else {
                    b3 = false;
                }
                // The trailing readInt() runs after all the earlier reads because Java evaluates
                // arguments left to right, so it takes the last int the Proxy wrote.
                final int download2 = this.startDownload2(string, string2, long1, string3, string4, b2, translateInterface2, b3, parcel.readInt());
                parcel2.writeNoException();
                parcel2.writeInt(download2);
                break;
            }

            case IBinder.FIRST_CALL_TRANSACTION+2: {
                parcel.enforceInterface("com.talbeza.android.publis_for_android_tongli.IMGDownloadService");
                final String string5 = parcel.readString();
                // createByteArray reads the length that the Proxy's writeByteArray put first, and
                // yields null when the Proxy sent null.
                final byte[] byteArray = parcel.createByteArray();
                final int int1 = parcel.readInt();
                final String string6 = parcel.readString();
                final String string7 = parcel.readString();
                final boolean b4 = parcel.readInt() != 0;
                final IMGDownloadManager translateInterface3 = IMGDownloadManager$Stub.asInterface(parcel.readStrongBinder());
                boolean b5;
                if (parcel.readInt() != 0) {
                    b5 = true;
                }
                else {
                    b5 = false;
                }
                // The two readInt() calls fill the last two parameters in order, j then k,
                // matching the Proxy.
                final int encryptedDownload = this.startEncryptedDownload(string5, byteArray, int1, string6, string7, b4, translateInterface3, b5, parcel.readInt(), parcel.readInt());
                parcel2.writeNoException();
                parcel2.writeInt(encryptedDownload);
                break;
            }

            case IBinder.FIRST_CALL_TRANSACTION+3: {
                parcel.enforceInterface("com.talbeza.android.publis_for_android_tongli.IMGDownloadService");
                final IMGDownloadManager translateInterface4 = IMGDownloadManager$Stub.asInterface(parcel.readStrongBinder());
                final ArrayList list2 = new ArrayList();
                // Same pattern as code 1: a fresh list filled by the implementation, then the
                // count followed by the list.
                final int pendingDownloads = this.listPendingDownloads(translateInterface4, list2);
                parcel2.writeNoException();
                parcel2.writeInt(pendingDownloads);
                parcel2.writeList(list2);
                break;
            }

            case IBinder.FIRST_CALL_TRANSACTION+4: {
                parcel.enforceInterface("com.talbeza.android.publis_for_android_tongli.IMGDownloadService");
                final int status = this.queryStatus(parcel.readString(), parcel.readInt() != 0);
                parcel2.writeNoException();
                parcel2.writeInt(status);
                break;
            }

            case IBinder.FIRST_CALL_TRANSACTION+5: {
                parcel.enforceInterface("com.talbeza.android.publis_for_android_tongli.IMGDownloadService");
                final boolean downloaded = this.isDownloaded(parcel.readString(), parcel.readString());
                parcel2.writeNoException();
                // Booleans go back as 1 or 0.
                parcel2.writeInt((int)(downloaded ? 1 : 0));
                break;
            }

            case IBinder.FIRST_CALL_TRANSACTION+6: {
                parcel.enforceInterface("com.talbeza.android.publis_for_android_tongli.IMGDownloadService");
                final boolean downloading = this.isDownloading(parcel.readString());
                parcel2.writeNoException();
                parcel2.writeInt((int)(downloading ? 1 : 0));
                break;
            }

            case IBinder.FIRST_CALL_TRANSACTION+7: {
                parcel.enforceInterface("com.talbeza.android.publis_for_android_tongli.IMGDownloadService");
                final boolean removeDownload = this.removeDownload(parcel.readString());
                parcel2.writeNoException();
                parcel2.writeInt((int)(removeDownload ? 1 : 0));
                break;
            }

            // Descriptor query: it replies with the name only, checks no interface token and
            // writes no exception header.
            case IBinder.INTERFACE_TRANSACTION: {
                parcel2.writeString("com.talbeza.android.publis_for_android_tongli.IMGDownloadService");
                break;
            }

            default: {
                // Codes outside 1 to 8 fall through to Binder's default handling.
                b = super.onTransact(n, parcel, parcel2, n2);
                break;
            }
        }
        return b;
    }
}
