/*
 * Dispatches incoming binder transactions to an IEngineConfig implementation supplied by a
 * subclass. Through asInterface it gives callers either the local object or an EngineConfigProxy
 * around a remote binder. Codes 1 to 24 come in pairs: the odd code reads one int and passes it to
 * a query method, and the even code after it calls the matching getter with no arguments. Code 25
 * reads two ints for setBackupMode, and every method code checks the interface token first, then
 * replies with the no-exception header followed by exactly one int.
 */
package com.drarivik.kbackup.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Stays abstract because all twenty-five IEngineConfig methods are left to a subclass; this class
 * only routes calls to them.
 */
public abstract class IEngineConfig$Stub extends Binder implements IEngineConfig {
    public IEngineConfig$Stub() {
        // Registering under the descriptor lets queryLocalInterface return this object, so
        // same-process callers get it directly from asInterface.
        attachInterface(this, "com.drarivik.kbackup.aidl.IEngineConfig");
    }

    /**
     * A null binder yields null, and a binder whose local interface is an IEngineConfig is cast
     * and returned. Anything else, including a binder from another process, is wrapped in a new
     * EngineConfigProxy.
     */
    public static IEngineConfig asInterface(IBinder obj) {
        if (obj == null) {
            return null;
        }
        IInterface iin = obj.queryLocalInterface("com.drarivik.kbackup.aidl.IEngineConfig");
        if (iin == null || !(iin instanceof IEngineConfig)) {
            return new EngineConfigProxy(obj);
        }
        return (IEngineConfig) iin;
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    /**
     * Unlike the callback stub, each of codes 1 to 25 returns an int, so a reader of any of them
     * can expect one int after the header.
     */
    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // A single shared slot for the result is enough because every method this stub calls
        // returns int.
        int _result;
        switch (code) {
            case 1:
                // The token check must precede readInt because the token sits at the start of the
                // parcel; a wrong descriptor makes enforceInterface throw SecurityException before
                // the implementation runs.
                data.enforceInterface("com.drarivik.kbackup.aidl.IEngineConfig");
                // For example, a request holding the token and then 3 calls queryBackupMode(3),
                // and the value it returns becomes the single int in the reply.
                _result = queryBackupMode(data.readInt());
                // The header is written before the result because the reader takes the header
                // first and then the int.
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            case 2:
                data.enforceInterface("com.drarivik.kbackup.aidl.IEngineConfig");
                // Getter codes carry nothing after the token, so no reads follow the check.
                _result = getBackupMode();
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            case 3:
                data.enforceInterface("com.drarivik.kbackup.aidl.IEngineConfig");
                _result = queryRetryCount(data.readInt());
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            case 4:
                data.enforceInterface("com.drarivik.kbackup.aidl.IEngineConfig");
                _result = getRetryCount();
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            case 5:
                data.enforceInterface("com.drarivik.kbackup.aidl.IEngineConfig");
                _result = queryThreadCount(data.readInt());
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            case 6:
                data.enforceInterface("com.drarivik.kbackup.aidl.IEngineConfig");
                _result = getThreadCount();
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            case 7:
                data.enforceInterface("com.drarivik.kbackup.aidl.IEngineConfig");
                _result = queryBufferSize(data.readInt());
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            case 8:
                data.enforceInterface("com.drarivik.kbackup.aidl.IEngineConfig");
                _result = getBufferSize();
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            case 9:
                data.enforceInterface("com.drarivik.kbackup.aidl.IEngineConfig");
                _result = queryTimeout(data.readInt());
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            case 10:
                data.enforceInterface("com.drarivik.kbackup.aidl.IEngineConfig");
                _result = getTimeout();
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            case 11:
                data.enforceInterface("com.drarivik.kbackup.aidl.IEngineConfig");
                _result = queryMaxFileSize(data.readInt());
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            case 12:
                data.enforceInterface("com.drarivik.kbackup.aidl.IEngineConfig");
                _result = getMaxFileSize();
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            case 13:
                data.enforceInterface("com.drarivik.kbackup.aidl.IEngineConfig");
                _result = queryCompressLevel(data.readInt());
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            case 14:
                data.enforceInterface("com.drarivik.kbackup.aidl.IEngineConfig");
                _result = getCompressLevel();
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            case 15:
                data.enforceInterface("com.drarivik.kbackup.aidl.IEngineConfig");
                _result = queryNetworkType(data.readInt());
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            case 16:
                data.enforceInterface("com.drarivik.kbackup.aidl.IEngineConfig");
                _result = getNetworkType();
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            case 17:
                data.enforceInterface("com.drarivik.kbackup.aidl.IEngineConfig");
                _result = querySyncInterval(data.readInt());
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            case 18:
                data.enforceInterface("com.drarivik.kbackup.aidl.IEngineConfig");
                _result = getSyncInterval();
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            case 19:
                data.enforceInterface("com.drarivik.kbackup.aidl.IEngineConfig");
                _result = queryRetention(data.readInt());
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            case 20:
                data.enforceInterface("com.drarivik.kbackup.aidl.IEngineConfig");
                _result = getRetention();
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            case 21:
                data.enforceInterface("com.drarivik.kbackup.aidl.IEngineConfig");
                _result = queryChunkSize(data.readInt());
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            case 22:
                data.enforceInterface("com.drarivik.kbackup.aidl.IEngineConfig");
                _result = getChunkSize();
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            case 23:
                data.enforceInterface("com.drarivik.kbackup.aidl.IEngineConfig");
                _result = queryPriority(data.readInt());
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            case 24:
                data.enforceInterface("com.drarivik.kbackup.aidl.IEngineConfig");
                _result = getPriority();
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            case 25:
                data.enforceInterface("com.drarivik.kbackup.aidl.IEngineConfig");
                // Both ints are read left to right into setBackupMode's first and second
                // parameters, so a sender that writes 2 and then 1 produces setBackupMode(2, 1).
                _result = setBackupMode(data.readInt(), data.readInt());
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            case 1598968902:
                // INTERFACE_TRANSACTION: reply with the interface descriptor
                reply.writeString("com.drarivik.kbackup.aidl.IEngineConfig");
                return true;
            default:
                // Any code outside 1 to 25 and the descriptor query falls to Binder's default
                // handling.
                return super.onTransact(code, data, reply, flags);
        }
    }
}
