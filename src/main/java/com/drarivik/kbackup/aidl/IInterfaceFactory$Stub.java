/*
 * Serves a single binder call that takes a string and returns an IBinder, so a caller can obtain
 * further binder objects through this one. asInterface gives either the local object or an
 * InterfaceFactoryProxy around a remote binder.
 */
package com.drarivik.kbackup.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class IInterfaceFactory$Stub extends Binder implements IInterfaceFactory {
    public IInterfaceFactory$Stub() {
        attachInterface(this, "com.drarivik.kbackup.aidl.IInterfaceFactory");
    }

    public static IInterfaceFactory asInterface(IBinder obj) {
        if (obj == null) {
            return null;
        }
        IInterface iin = obj.queryLocalInterface("com.drarivik.kbackup.aidl.IInterfaceFactory");
        if (iin == null || !(iin instanceof IInterfaceFactory)) {
            return new InterfaceFactoryProxy(obj);
        }
        return (IInterfaceFactory) iin;
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            case 1:
                data.enforceInterface("com.drarivik.kbackup.aidl.IInterfaceFactory");
                IBinder _result = getService(data.readString());
                reply.writeNoException();
                // writeStrongBinder passes the binder object itself, so the caller receives a live
                // reference it can wrap with the matching asInterface; a null result is allowed
                // and arrives as null.
                reply.writeStrongBinder(_result);
                return true;
            case 1598968902:
                // INTERFACE_TRANSACTION: reply with the interface descriptor
                reply.writeString("com.drarivik.kbackup.aidl.IInterfaceFactory");
                return true;
            default:
                return super.onTransact(code, data, reply, flags);
        }
    }
}
