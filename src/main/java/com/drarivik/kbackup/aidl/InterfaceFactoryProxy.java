/*
 * Client side of a factory that returns binders by name: getService writes the token and the name,
 * sends transaction 1 through the held binder, and returns the binder that the remote side wrote.
 */
package com.drarivik.kbackup.aidl;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

final class InterfaceFactoryProxy implements InterfaceFactory {
    private IBinder binder;

    InterfaceFactoryProxy(IBinder binder) {

        this.binder = binder;

    }

    @Override
    public final IBinder asBinder() {

        return this.binder;

    }

    @Override
    public final IBinder getService(String name) throws RemoteException {

        IBinder binder = null;
        Parcel in = Parcel.obtain();
        Parcel out = Parcel.obtain();
        try {

            in.writeInterfaceToken("com.drarivik.kbackup.aidl.IInterfaceFactory");
            in.writeString(name);
            this.binder.transact(1, in, out, 0);
            out.readException();
            // The reply carries an IBinder rather than a plain value, so the result is null when
            // the remote side wrote none.
            binder = out.readStrongBinder();

        } finally {

            out.recycle();
            in.recycle();

        }

        return binder;

    }

    
}
