/*
 * Asks the user-info service to remove the file at the given path and posts message 15004 to the
 * UI handler. errCode is -1 if the service is missing or the call throws.
 */
package com.drarivik.kbackup.engine;

import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;

final class PathArgTask implements Runnable {
	final BackupEngineClient client;
	String path = null;
	public PathArgTask(BackupEngineClient client, String o) {
		this.client = client;
		path = o;
	}
	
	@Override
	public final void run() {
		int errCode = -1;
		
		if(client.userInfoService != null) {
			try {
				errCode = client.userInfoService.removeFile(path);
			} catch (RemoteException e) {
				e.printStackTrace();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
		Message msg = client.uiHandler.obtainMessage(15004);
		Bundle data = new Bundle();
		data.putInt("errCode", errCode);
		msg.setData(data);
		client.uiHandler.sendMessage(msg);
	}
}
