package com.drarivik.kbackup.engine;

import android.content.Context;
import android.os.Handler;

import com.drarivik.kbackup.aidl.DataManagerStub;
import com.drarivik.kbackup.aidl.EngineConfigStub;

/**
 * For tests: joins the engine's settings or data side to the screens' client in this process,
 * as the service connection does when the engine is bound, and parts them again so that later
 * tests start unbound.
 */
public final class ScreenClientLink {
    public static void connectSettings(Context context, Handler engineHandler) {
        BackupEngineClient.getInstance().cloudService =
                EngineConfigStub.asInterface(new EngineServiceStub(context, engineHandler));
    }

    public static void connectData() {
        BackupEngineClient.getInstance().mediaService = DataManagerStub.asInterface(new BackupDataStub());
    }

    public static void disconnect() {
        BackupEngineClient.getInstance().cloudService = null;
        BackupEngineClient.getInstance().mediaService = null;
    }
}
