/*
 * Turns incoming binder transactions into calls on an IEngineCallback implementation. A subclass
 * supplies the methods, and onTransact picks one by transaction code, unpacks its arguments from
 * the request parcel and writes any result to the reply. asInterface works in the other direction:
 * it gives a caller either the same-process object that the constructor registered or a proxy
 * around a remote binder. Each handled code checks the interface token, then reads its arguments
 * in a fixed order, then writes a no-exception header before any return value, so whatever writes
 * and reads these parcels on the other side must use the same layout.
 */
package com.drarivik.kbackup.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.drarivik.kbackup.engineevent.EngineEventBase;

/**
 * Stays abstract because it holds only the binder plumbing; a concrete subclass must supply every
 * IEngineCallback method that onTransact calls.
 */
public abstract class IEngineCallback$Stub extends Binder implements IEngineCallback {
    public IEngineCallback$Stub() {
        // Registers this object under the descriptor so that queryLocalInterface on this binder
        // returns it, which lets asInterface skip marshalling for callers in the same process.
        attachInterface(this, "com.drarivik.kbackup.aidl.IEngineCallback");
    }

    /**
     * Returns null for a null binder. It returns the local object when the binder was registered
     * in this process under the same descriptor, and otherwise a new EngineCallbackProxy wrapping
     * the binder, with a fresh proxy made on each call.
     */
    public static IEngineCallback asInterface(IBinder obj) {
        if (obj == null) {
            return null;
        }
        IInterface iin = obj.queryLocalInterface("com.drarivik.kbackup.aidl.IEngineCallback");
        // The instanceof check covers a local object registered under this descriptor that does
        // not implement IEngineCallback; such a binder is wrapped like a remote one instead of
        // being cast.
        if (iin == null || !(iin instanceof IEngineCallback)) {
            return new EngineCallbackProxy(obj);
        }
        return (IEngineCallback) iin;
    }

    @Override
    public IBinder asBinder() {
        // The stub is itself the Binder, so it hands itself out as the transport object.
        return this;
    }

    /**
     * Returns true for each code listed below and passes any other code to Binder; exceptions
     * thrown by the subclass methods are not caught in this method.
     */
    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // These scratch variables are reused across cases: _result holds a decoded boolean, _arg0
        // an optional event, and _result2 an int return value.
        boolean _result;
        EngineEventBase _arg0;
        int _result2;
        switch (code) {
            case 1:
                // Reads and checks the interface token at the head of the parcel. It must come
                // before the argument reads, which would otherwise start at the wrong position,
                // and a mismatched descriptor makes it throw SecurityException before the
                // implementation runs.
                data.enforceInterface("com.drarivik.kbackup.aidl.IEngineCallback");
                _result2 = getTaskStatus(data.readInt());
                // The no-exception header goes before the int result because the reading side
                // consumes the header first and only then the value.
                reply.writeNoException();
                reply.writeInt(_result2);
                return true;
            case 2:
                data.enforceInterface("com.drarivik.kbackup.aidl.IEngineCallback");
                _result2 = getStatus();
                reply.writeNoException();
                reply.writeInt(_result2);
                return true;
            case 3:
                data.enforceInterface("com.drarivik.kbackup.aidl.IEngineCallback");
                _result2 = getResultCode(data.readString());
                reply.writeNoException();
                reply.writeInt(_result2);
                return true;
            case 4:
                data.enforceInterface("com.drarivik.kbackup.aidl.IEngineCallback");
                _result2 = getErrorCode();
                reply.writeNoException();
                reply.writeInt(_result2);
                return true;
            case 5:
                data.enforceInterface("com.drarivik.kbackup.aidl.IEngineCallback");
                // onStart, onStop, onComplete and onFinish take no arguments, so their cases read
                // only the token and reply with only the header.
                onStart();
                reply.writeNoException();
                return true;
            case 6:
                data.enforceInterface("com.drarivik.kbackup.aidl.IEngineCallback");
                // Arguments are read in call order because Java evaluates them left to right, so
                // the sender must write the three ints in that same order.
                onFileProgress(data.readInt(), data.readInt(), data.readInt());
                reply.writeNoException();
                return true;
            case 7:
                data.enforceInterface("com.drarivik.kbackup.aidl.IEngineCallback");
                onStateChanged(data.readInt());
                reply.writeNoException();
                return true;
            case 8:
                data.enforceInterface("com.drarivik.kbackup.aidl.IEngineCallback");
                // Booleans travel as ints: any nonzero value becomes true, so 1 and 7 both arrive
                // as true, and only 0 means false.
                if (data.readInt() != 0) {
                    _result = true;
                } else {
                    _result = false;
                }
                setPaused(_result);
                reply.writeNoException();
                return true;
            case 9:
                data.enforceInterface("com.drarivik.kbackup.aidl.IEngineCallback");
                if (data.readInt() != 0) {
                    _result = true;
                } else {
                    _result = false;
                }
                setCancelled(_result);
                reply.writeNoException();
                return true;
            case 10:
                ResultInfo _arg1;
                data.enforceInterface("com.drarivik.kbackup.aidl.IEngineCallback");
                // _arg02 is declared here but lives in the scope of the whole switch block, so
                // cases 11 and 12 assign it instead of declaring it again; each case assigns it
                // before reading it.
                int _arg02 = data.readInt();
                // A ResultInfo arrives behind an int presence flag. 0 means the sender passed null
                // and nothing more is read; any other value means CREATOR rebuilds a ResultInfo
                // from the rest of the parcel. handleResult can therefore receive null.
                if (data.readInt() != 0) {
                    _arg1 = ResultInfo.CREATOR.createFromParcel(data);
                } else {
                    _arg1 = null;
                }
                _result2 = handleResult(_arg02, _arg1);
                reply.writeNoException();
                reply.writeInt(_result2);
                return true;
            case 11:
                ResultInfo _arg12;
                data.enforceInterface("com.drarivik.kbackup.aidl.IEngineCallback");
                // Uses the same layout as code 10, an int followed by a flagged ResultInfo, but
                // the pair goes to retryResult.
                _arg02 = data.readInt();
                if (data.readInt() != 0) {
                    _arg12 = ResultInfo.CREATOR.createFromParcel(data);
                } else {
                    _arg12 = null;
                }
                _result2 = retryResult(_arg02, _arg12);
                reply.writeNoException();
                reply.writeInt(_result2);
                return true;
            case 12:
                ResultInfo _arg13;
                data.enforceInterface("com.drarivik.kbackup.aidl.IEngineCallback");
                _arg02 = data.readInt();
                if (data.readInt() != 0) {
                    _arg13 = ResultInfo.CREATOR.createFromParcel(data);
                } else {
                    _arg13 = null;
                }
                _result2 = finishResult(_arg02, _arg13);
                reply.writeNoException();
                reply.writeInt(_result2);
                return true;
            case 13:
                data.enforceInterface("com.drarivik.kbackup.aidl.IEngineCallback");
                // EngineEventBase uses the same presence-flag layout as ResultInfo. Codes 13, 14,
                // 15, 18, 19 and 22 all read it this way and differ only in which method receives
                // the event, which may be null.
                if (data.readInt() != 0) {
                    _arg0 = EngineEventBase.CREATOR.createFromParcel(data);
                } else {
                    _arg0 = null;
                }
                onEngineEvent(_arg0);
                reply.writeNoException();
                return true;
            case 14:
                data.enforceInterface("com.drarivik.kbackup.aidl.IEngineCallback");
                if (data.readInt() != 0) {
                    _arg0 = EngineEventBase.CREATOR.createFromParcel(data);
                } else {
                    _arg0 = null;
                }
                postEngineEvent(_arg0);
                reply.writeNoException();
                return true;
            case 15:
                data.enforceInterface("com.drarivik.kbackup.aidl.IEngineCallback");
                if (data.readInt() != 0) {
                    _arg0 = EngineEventBase.CREATOR.createFromParcel(data);
                } else {
                    _arg0 = null;
                }
                dispatchEngineEvent(_arg0);
                reply.writeNoException();
                return true;
            case 16:
                data.enforceInterface("com.drarivik.kbackup.aidl.IEngineCallback");
                onError(data.readInt());
                reply.writeNoException();
                return true;
            case 17:
                data.enforceInterface("com.drarivik.kbackup.aidl.IEngineCallback");
                onWarning(data.readInt());
                reply.writeNoException();
                return true;
            case 18:
                data.enforceInterface("com.drarivik.kbackup.aidl.IEngineCallback");
                if (data.readInt() != 0) {
                    _arg0 = EngineEventBase.CREATOR.createFromParcel(data);
                } else {
                    _arg0 = null;
                }
                notifyEngineEvent(_arg0);
                reply.writeNoException();
                return true;
            case 19:
                data.enforceInterface("com.drarivik.kbackup.aidl.IEngineCallback");
                if (data.readInt() != 0) {
                    _arg0 = EngineEventBase.CREATOR.createFromParcel(data);
                } else {
                    _arg0 = null;
                }
                handleEngineEvent(_arg0);
                reply.writeNoException();
                return true;
            case 20:
                data.enforceInterface("com.drarivik.kbackup.aidl.IEngineCallback");
                onStop();
                reply.writeNoException();
                return true;
            case 21:
                data.enforceInterface("com.drarivik.kbackup.aidl.IEngineCallback");
                // Unlike onFileProgress, the third argument here is a 64-bit long, so the sender
                // must write it as a long; an int in that slot would misalign the read.
                onBytesProgress(data.readInt(), data.readInt(), data.readLong());
                reply.writeNoException();
                return true;
            case 22:
                data.enforceInterface("com.drarivik.kbackup.aidl.IEngineCallback");
                if (data.readInt() != 0) {
                    _arg0 = EngineEventBase.CREATOR.createFromParcel(data);
                } else {
                    _arg0 = null;
                }
                publishEngineEvent(_arg0);
                reply.writeNoException();
                return true;
            case 23:
                data.enforceInterface("com.drarivik.kbackup.aidl.IEngineCallback");
                onComplete();
                reply.writeNoException();
                return true;
            case 24:
                data.enforceInterface("com.drarivik.kbackup.aidl.IEngineCallback");
                onFinish();
                reply.writeNoException();
                return true;
            case 25:
                data.enforceInterface("com.drarivik.kbackup.aidl.IEngineCallback");
                if (data.readInt() != 0) {
                    _result = true;
                } else {
                    _result = false;
                }
                // The flag is read before the int because the if statement above runs first. A
                // sender that writes 1 and then 5 produces setPausedWithReason(true, 5).
                setPausedWithReason(_result, data.readInt());
                reply.writeNoException();
                return true;
            case 26:
                data.enforceInterface("com.drarivik.kbackup.aidl.IEngineCallback");
                // onProgressChanged and onItemChanged share the same two-int layout, so only the
                // transaction code decides which one runs.
                onProgressChanged(data.readInt(), data.readInt());
                reply.writeNoException();
                return true;
            case 27:
                data.enforceInterface("com.drarivik.kbackup.aidl.IEngineCallback");
                onItemChanged(data.readInt(), data.readInt());
                reply.writeNoException();
                return true;
            case 1598968902:
                // INTERFACE_TRANSACTION: reply with the interface descriptor
                reply.writeString("com.drarivik.kbackup.aidl.IEngineCallback");
                return true;
            default:
                // Any other code goes to Binder's default handling instead of to one of the
                // subclass methods.
                return super.onTransact(code, data, reply, flags);
        }
    }
}
