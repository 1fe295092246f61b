/*
 * Unpacks binder transactions into calls on an IIgnoreManager implementation supplied by a
 * subclass. Codes 1 and 5 pass an int and a string list, codes 2 and 6 pass an int and one string
 * with no result, codes 3 and 7 return a string list for an int, and codes 4 and 8 return a
 * boolean for an int and a string. Each handled code checks the interface token, reads the int
 * before the other argument, and writes the no-exception header before any result.
 */
package com.drarivik.kbackup.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public abstract class IIgnoreManager$Stub extends Binder implements IIgnoreManager {
    public IIgnoreManager$Stub() {
        // Registers the object under its descriptor so that a same-process queryLocalInterface
        // call can find it.
        attachInterface(this, "com.drarivik.kbackup.aidl.IIgnoreManager");
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Starts at 0 on every transaction, so the boolean replies send 0 unless the result is
        // true, in which case they send 1.
        int i = 0;
        List<String> _result;
        switch (code) {
            case 1:
                data.enforceInterface("com.drarivik.kbackup.aidl.IIgnoreManager");
                // createStringArrayList reads a list written with writeStringList and returns null
                // if the sender wrote a null list, so setIgnoreList and setExcludeList must accept
                // null.
                setIgnoreList(data.readInt(), data.createStringArrayList());
                reply.writeNoException();
                return true;
            case 2:
                data.enforceInterface("com.drarivik.kbackup.aidl.IIgnoreManager");
                addIgnorePath(data.readInt(), data.readString());
                reply.writeNoException();
                return true;
            case 3:
                data.enforceInterface("com.drarivik.kbackup.aidl.IIgnoreManager");
                _result = getIgnoreList(data.readInt());
                reply.writeNoException();
                // writeStringList also accepts a null list, which the reader then receives as
                // null.
                reply.writeStringList(_result);
                return true;
            case 4:
                data.enforceInterface("com.drarivik.kbackup.aidl.IIgnoreManager");
                boolean _result2 = containsIgnorePath(data.readInt(), data.readString());
                reply.writeNoException();
                if (_result2) {
                    i = 1;
                }
                reply.writeInt(i);
                return true;
            case 5:
                data.enforceInterface("com.drarivik.kbackup.aidl.IIgnoreManager");
                setExcludeList(data.readInt(), data.createStringArrayList());
                reply.writeNoException();
                return true;
            case 6:
                data.enforceInterface("com.drarivik.kbackup.aidl.IIgnoreManager");
                removeIgnorePath(data.readInt(), data.readString());
                reply.writeNoException();
                return true;
            case 7:
                data.enforceInterface("com.drarivik.kbackup.aidl.IIgnoreManager");
                _result = getExcludeList(data.readInt());
                reply.writeNoException();
                reply.writeStringList(_result);
                return true;
            case 8:
                data.enforceInterface("com.drarivik.kbackup.aidl.IIgnoreManager");
                boolean _result3 = isIgnored(data.readInt(), data.readString());
                reply.writeNoException();
                if (_result3) {
                    i = 1;
                }
                reply.writeInt(i);
                return true;
            case 1598968902:
                // INTERFACE_TRANSACTION: reply with the interface descriptor
                reply.writeString("com.drarivik.kbackup.aidl.IIgnoreManager");
                return true;
            default:
                return super.onTransact(code, data, reply, flags);
        }
    }
}
