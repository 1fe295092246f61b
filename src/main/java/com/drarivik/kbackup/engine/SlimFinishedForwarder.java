/*
 * Turns the SlimCallback finish notice into a pause() call on the engine's remote callback. That
 * field is read from the engine at each notice, so a callback set after this object is made is
 * still reached.
 */
package com.drarivik.kbackup.engine;

import android.os.RemoteException;

import com.drarivik.kbackup.receiver.SlimCallback;

final class SlimFinishedForwarder implements SlimCallback {

    final BackupEngine engine;

    SlimFinishedForwarder(BackupEngine backupEngine) {
        this.engine = backupEngine;
    }

    @Override
    public final void onSlimFinished() {
        // With no listener the notice is dropped; a RemoteException is only printed.
        if (this.engine.remoteCallback != null)
            try {
                this.engine.remoteCallback.pause();
            } catch (RemoteException localRemoteException) {
                localRemoteException.printStackTrace();
            }
    }
}
