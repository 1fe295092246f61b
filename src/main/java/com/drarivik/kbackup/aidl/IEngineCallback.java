/*
 * Declares the operations that IEngineCallback$Stub dispatches by transaction code. It is also the
 * type that asInterface returns, so callers use one interface whether the object is local or a
 * proxy for a remote binder.
 */
package com.drarivik.kbackup.aidl;

import android.os.IInterface;
import android.os.RemoteException;

import com.drarivik.kbackup.engineevent.EngineEventBase;

public interface IEngineCallback extends IInterface {
    /**
     * On the stub side, resultInfo is null whenever the sender set its presence flag to 0; the
     * same holds for handleResult and retryResult.
     */
    int finishResult(int i, ResultInfo resultInfo) throws RemoteException;

    int getErrorCode() throws RemoteException;

    int getResultCode(String str) throws RemoteException;

    int getStatus() throws RemoteException;

    int getTaskStatus(int i) throws RemoteException;

    int handleResult(int i, ResultInfo resultInfo) throws RemoteException;

    /**
     * Every EngineEventBase parameter in this interface can likewise arrive as null through the
     * stub.
     */
    void handleEngineEvent(EngineEventBase engineEventBase) throws RemoteException;

    /**
     * The third parameter is the only long among the progress callbacks; the stub reads it with
     * readLong.
     */
    void onBytesProgress(int i, int i2, long j) throws RemoteException;

    void onComplete() throws RemoteException;

    void onError(int i) throws RemoteException;

    void onFileProgress(int i, int i2, int i3) throws RemoteException;

    void onItemChanged(int i, int i2) throws RemoteException;

    void onProgressChanged(int i, int i2) throws RemoteException;

    void onStart() throws RemoteException;

    void onStateChanged(int i) throws RemoteException;

    void onWarning(int i) throws RemoteException;

    int retryResult(int i, ResultInfo resultInfo) throws RemoteException;

    void setCancelled(boolean z) throws RemoteException;

    void setPaused(boolean z) throws RemoteException;

    void setPausedWithReason(boolean z, int i) throws RemoteException;

    void onFinish() throws RemoteException;

    void onEngineEvent(EngineEventBase engineEventBase) throws RemoteException;

    void onStop() throws RemoteException;

    void publishEngineEvent(EngineEventBase engineEventBase) throws RemoteException;

    void notifyEngineEvent(EngineEventBase engineEventBase) throws RemoteException;

    void dispatchEngineEvent(EngineEventBase engineEventBase) throws RemoteException;

    void postEngineEvent(EngineEventBase engineEventBase) throws RemoteException;
}
