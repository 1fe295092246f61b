package com.drarivik.kbackup.engine;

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
}
