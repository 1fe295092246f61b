package com.drarivik.kbackup.engine;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.drarivik.kbackup.aidl.DataManagerStub;

/**
 * For tests: scans the phone's videos into the engine's table and joins the engine's data side to
 * the screens' client in this process, as the service connection does when the engine is bound.
 */
public final class EngineConnection {
    public static void scanVideosAndConnect() throws Exception {
        EngineServiceLocator.getInstance().getShareManager().scanVideos(0x2000000);
        BackupEngineClient.getInstance().mediaService = DataManagerStub.asInterface(new BackupDataStub());
    }

    /**
     * The engine runs in a process of its own: the client's calls on the engine's data side then
     * cross it as parcels, so what the client reads is a copy and not the engine's own maps.
     */
    public static void acrossProcesses() {
        final IBinder engine = BackupEngineClient.getInstance().mediaService.asBinder();
        BackupEngineClient.getInstance().mediaService = DataManagerStub.asInterface(new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return engine.transact(code, data, reply, flags);
            }
        });
    }
}
