/*
 * Receiving half of the download-callback Binder link: an implementation subclasses it, and
 * onTransact decodes each incoming Parcel and calls the matching abstract method on itself.
 * asInterface chooses between the in-process object and a Proxy, so callers see one
 * IMGDownloadManager type whether the peer is local or remote. The field order read in each case
 * mirrors what the Proxy writes, and changing one side alone misaligns every later read.
 */
package com.talbeza.android.publis_for_android_tongli;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class IMGDownloadManager$Stub extends Binder implements IMGDownloadManager
{
    public IMGDownloadManager$Stub() {
        // Registering this object under the descriptor lets queryLocalInterface find it, which is
        // how asInterface skips the Proxy for same-process callers.
        this.attachInterface((IInterface)this, "com.talbeza.android.publis_for_android_tongli.IMGDownloadManager");
    }

    /**
     * Returns null for a null binder, the local object when the binder lives in this process, and
     * otherwise a new Proxy wrapping it.
     */
    public static IMGDownloadManager asInterface(final IBinder binder) {
        IMGDownloadManager imgDownloadManager;
        if (binder == null) {
            imgDownloadManager = null;
        }
        else {
            final IInterface queryLocalInterface = binder.queryLocalInterface("com.talbeza.android.publis_for_android_tongli.IMGDownloadManager");
            if (queryLocalInterface != null && queryLocalInterface instanceof IMGDownloadManager) {
                return (IMGDownloadManager)queryLocalInterface;
            }
            imgDownloadManager = new IMGDownloadManager$Stub$Proxy(binder);
        }
        return imgDownloadManager;
    }

    public IBinder asBinder() {
        return (IBinder)this;
    }

    public boolean onTransact(final int n, final Parcel parcel, final Parcel parcel2, final int n2) throws RemoteException {
        boolean b = true;
        switch (n) {
            // FIRST_CALL_TRANSACTION is 1, so these cases handle codes 1 to 4; for example, a
            // Proxy sending 3 lands in notifyComplete.
            case IBinder.FIRST_CALL_TRANSACTION:
                parcel.enforceInterface("com.talbeza.android.publis_for_android_tongli.IMGDownloadManager");
                // Java evaluates arguments left to right, so the string, int, string reads follow
                // the Proxy's write order.
                this.notifyError(parcel.readString(), parcel.readInt(), parcel.readString());
                parcel2.writeNoException();
                break;

            case IBinder.FIRST_CALL_TRANSACTION+1:
                parcel.enforceInterface("com.talbeza.android.publis_for_android_tongli.IMGDownloadManager");
                this.notifyStatus(parcel.readString(), parcel.readInt());
                parcel2.writeNoException();
                break;

            case IBinder.FIRST_CALL_TRANSACTION+2:
                parcel.enforceInterface("com.talbeza.android.publis_for_android_tongli.IMGDownloadManager");
                this.notifyComplete(parcel.readString(), parcel.readInt(), parcel.readString());
                parcel2.writeNoException();
                break;

            case IBinder.FIRST_CALL_TRANSACTION+3:
                parcel.enforceInterface("com.talbeza.android.publis_for_android_tongli.IMGDownloadManager");
                this.notifyProgress(parcel.readString(), parcel.readInt(), parcel.readInt(), parcel.readString());
                parcel2.writeNoException();
                break;

            // Descriptor query: it replies with the interface name only, with no enforceInterface
            // check and no exception header.
            case IBinder.INTERFACE_TRANSACTION:
                parcel2.writeString("com.talbeza.android.publis_for_android_tongli.IMGDownloadManager");
                break;

            default:
                // Unknown codes go to Binder's default handling, which also decides the return
                // value.
                b = super.onTransact(n, parcel, parcel2, n2);
                break;
        }
        return b;
    }
}
