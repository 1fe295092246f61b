/*
 * Forwards each onReceive event to the engine callback as onStateChanged; it does nothing when no
 * callback is set, and a RemoteException from the callback is only printed.
 */
package com.drarivik.kbackup.engine;

import android.os.RemoteException;

import com.drarivik.kbackup.receiver.ReceiverListener;

class KEngineStateChangeForwarder implements ReceiverListener {

	final /* synthetic */ KBackupEngine engine;

	KEngineStateChangeForwarder(KBackupEngine kbackupengine) {

		this.engine = kbackupengine;

	}

	@Override
	public void onReceive() {

		if (this.engine.engineCallback != null) {

			try {

				this.engine.engineCallback.onStateChanged();

			}
			catch (RemoteException remoteexception) {

				remoteexception.printStackTrace();

			}

		}

	}

}
