/*
 * Runs a login through the client's engine service and reports the outcome to the UI handler as
 * message 7005. The bundle carries errCode, the account type and the name, so the handler can tell
 * which login finished. errCode stays -1 when the engine is not connected or the call throws.
 */
package com.drarivik.kbackup.engine;

import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;

import com.drarivik.common.utils.Log.KLog;

final class LoginTask implements Runnable {
    final BackupEngineClient client;
    String name = null, account = null, password = null;
    int accountType = 0;
    String token = null;

    public LoginTask(BackupEngineClient client, String name, String account, String password, String token, int accountType) {
	    this.client = client;
	    this.name = name;
	    this.account = account;
	    this.password = password;
	    this.accountType = accountType;
	    this.token = token;
    }
    
	@Override
	public final void run() {
		int errCode = -1;
		
		if(client.engineService != null) {
			try {
				errCode = client.engineService.addBackupTask(name,account,password,token,accountType);
				KLog.info(KLog.KLogFeature.login,"errCode = "+ errCode);
			} catch (RemoteException e) {
    			KLog.info(KLog.KLogFeature.login,"e="+ e.getMessage());
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			KLog.info(KLog.KLogFeature.login, "mEngine == null");
		}
		        
        // A pooled Message gets its what value set directly; Handler.sendMessage sets this handler
        // as its target.
        Message msg = Message.obtain();
		
		msg.what = 7005;

		Bundle data = new Bundle();
		data.putInt("errCode", errCode);
		data.putInt("accountType", accountType);
		data.putString("name", name);
		msg.setData(data);		
		client.uiHandler.sendMessage(msg);
	}
}
