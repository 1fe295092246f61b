/*
 * Passes the stored single-sign-on info item to the engine's login call and posts the result as
 * message 7017 to the UI handler. If the engine is not yet connected or the call throws, errCode
 * -1 is sent instead, so the handler gets a reply either way.
 */
package com.drarivik.kbackup.engine;

import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;

import com.drarivik.user.core.sdk.ssologin.SSOLoginInfoItem;

final class SsoLoginTask implements Runnable {
	final BackupEngineClient client;
	private SSOLoginInfoItem loginInfo;
	
	public SsoLoginTask(BackupEngineClient client, SSOLoginInfoItem loginInfo) {
		this.client = client;
		this.loginInfo = loginInfo;
	}

	@Override
	public final void run() {
		int errCode = -1;
		
		if(client.engineService != null ){
			try {
				errCode = client.engineService.login(this.loginInfo);
			} catch (RemoteException e) {
				e.printStackTrace();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
		Message msg = client.uiHandler.obtainMessage(7017);
		Bundle data = new Bundle();
		data.putInt("errCode", errCode);
		msg.setData(data);
		client.uiHandler.sendMessage(msg);
	
	}
}
