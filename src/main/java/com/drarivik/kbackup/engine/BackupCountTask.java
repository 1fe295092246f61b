/*
 * Asks the user-info service for its state and posts the answer to the client's UI handler as
 * message 15005 in the errCode extra.
 */
package com.drarivik.kbackup.engine;

import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;

final class BackupCountTask implements Runnable {
	final BackupEngineClient client;

	private BackupCountTask(BackupEngineClient client) {
		this.client = client;
	}

	BackupCountTask(BackupEngineClient client, byte unused) {
		this(client);
	}

	@Override
	public final void run() {
		// Stays -1 when userInfoService is still null or the remote call throws, so the handler
		// gets a reply either way.
		int errCode = -1;
		
		if(client.userInfoService != null) {
			try {
				errCode = client.userInfoService.getState();
			} catch (RemoteException e) {
				e.printStackTrace();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
		Message msg = client.uiHandler.obtainMessage(15005);
		Bundle data = new Bundle();
		data.putInt("errCode", errCode);
		msg.setData(data);
		client.uiHandler.sendMessage(msg);
	}	
}
