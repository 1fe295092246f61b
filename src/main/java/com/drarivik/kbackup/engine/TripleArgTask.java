/*
 * Passes the three strings in order to the user-info service's registerEntry call and posts
 * message 15001 with the result in errCode. The task reports -1 when userInfoService is null, for
 * example before the engine connection has filled it, or when the call throws.
 */
package com.drarivik.kbackup.engine;

import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;

final class TripleArgTask implements Runnable {
	final BackupEngineClient client;
	String first = null , second = null, third = null;
	
	public TripleArgTask(BackupEngineClient client, String a, String b, String c) {
		this.client = client;
		first = a;
		second = b;
		third = c;
	}
	
	@Override
	public final void run() {
		int errCode = -1;
		
		if(client.userInfoService != null) {
			try {
				errCode = client.userInfoService.registerEntry(first, second, third);
			} catch (RemoteException e) {
				e.printStackTrace();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
		Message msg = client.uiHandler.obtainMessage(15001);
		Bundle data = new Bundle();
		data.putInt("errCode", errCode);
		
		msg.setData(data);
		client.uiHandler.sendMessage(msg);
	}
}
