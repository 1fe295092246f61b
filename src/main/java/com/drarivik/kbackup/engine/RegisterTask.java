/*
 * Submits a registration to the engine service through addBackupTaskWithOptions and reports the
 * result to the UI handler as message 7006 with errCode, name and key. errCode stays -1 when the
 * engine is missing or the call throws.
 */
package com.drarivik.kbackup.engine;

import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;

import com.drarivik.common.utils.Log.KLog;

final class RegisterTask implements Runnable {

	final BackupEngineClient client;
	String name = null, key = null, secret = null;
	
	public RegisterTask(BackupEngineClient client, String name, String key, String secret) {
		this.client = client;
		this.name = name;
		this.key = key;
		this.secret = secret;
	}
	
	@Override
	public final void run() {
		int errCode = -1;
		try {
			if(client.engineService != null) {
				// Only name, key and secret come from the caller; the remaining arguments are
				// fixed at null, an empty string and 6.
				errCode = client.engineService.addBackupTaskWithOptions(name, key, secret, null, "", 6);
				KLog.info(KLog.KLogFeature.regist,"errCode = "+ errCode);
			} else {
    			KLog.info(KLog.KLogFeature.regist,"mEngine == null");
			}
		} catch (RemoteException e) {
			KLog.info(KLog.KLogFeature.regist,"RemoteException = "+ e.getMessage());
		} catch(Exception e) {
			e.printStackTrace();
		}
		Message msg = Message.obtain();
		
		msg.what = 7006;

		Bundle data = new Bundle();
		data.putInt("errCode", errCode);
		data.putString("name", name);
		data.putString("key", key);
		msg.setData(data);		
		client.uiHandler.sendMessage(msg);
	}
}
