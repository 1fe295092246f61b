/*
 * Client-side DataChangeCallback for another process: onDataChanged writes the token and state
 * into a pooled parcel, sends transaction 1 through the held binder, and returns the int reply.
 */
package com.drarivik.kbackup.aidl;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

final class DataChangeCallbackProxy implements DataChangeCallback {
    private IBinder binder;

    DataChangeCallbackProxy(IBinder binder) {

        this.binder = binder;

    }

    @Override
    public final IBinder asBinder() {

        return this.binder;

    }

    @Override
    public final int onDataChanged(int state) throws RemoteException {

        int result = 0;
        Parcel in = Parcel.obtain();
        Parcel out = Parcel.obtain();
        try {

            in.writeInterfaceToken("com.drarivik.kbackup.aidl.IOnDataChangeCallback");
            in.writeInt(state);
            // Flag 0 makes the call synchronous, so the caller blocks until the remote side writes
            // its reply.
            this.binder.transact(1, in, out, 0);
            out.readException();
            result = out.readInt();

        } finally {

            out.recycle();
            in.recycle();

        }

        return result;

    }

    
}
