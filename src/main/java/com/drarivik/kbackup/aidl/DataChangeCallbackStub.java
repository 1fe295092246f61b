/*
 * Receiving side of DataChangeCallback: a subclass supplies onDataChanged, and onTransact decodes
 * transaction 1, calls it and writes the int result back. Its descriptor string must match the
 * token the proxy writes.
 */
package com.drarivik.kbackup.aidl;

import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class DataChangeCallbackStub extends Binder implements DataChangeCallback {

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {

        boolean handled = true;
        switch (code) {
        
        case INTERFACE_TRANSACTION: {

            reply.writeString("com.drarivik.kbackup.aidl.IOnDataChangeCallback");
            break;

        }
        case 1: {

            // Rejects a parcel whose leading token differs from this descriptor, before its int
            // argument is read.
            data.enforceInterface("com.drarivik.kbackup.aidl.IOnDataChangeCallback");
            int state = this.onDataChanged(data.readInt());
            reply.writeNoException();
            reply.writeInt(state);
            break;

        }
        default: {

            handled = super.onTransact(code, data, reply, flags);
            break;

        }
        
        }

        return handled;

    }

    
}
