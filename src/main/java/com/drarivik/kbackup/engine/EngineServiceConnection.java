/*
 * Links the client to the remote backup engine. When the connection comes up, it resolves the
 * engine through the factory interface, fills the client's four sub-service fields from the
 * engine's binders and registers the client. When the connection drops, it restarts the core
 * service and posts message 7003. Each remote step catches its own exceptions, so a failure leaves
 * the fields that come after it as they were instead of propagating.
 */
package com.drarivik.kbackup.engine;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.drarivik.kbackup.aidl.BackupEngineStub;
import com.drarivik.kbackup.aidl.DataManagerStub;
import com.drarivik.kbackup.aidl.EngineConfigStub;
import com.drarivik.kbackup.aidl.InterfaceFactoryStub;
import com.drarivik.kbackup.aidl.TaskManagerStub;
import com.drarivik.kbackup.aidl.UserInfoStub;
import com.drarivik.kbackup.service.KBackupCoreService;

final class EngineServiceConnection implements ServiceConnection {
    final BackupEngineClient client;

    private EngineServiceConnection(BackupEngineClient client) {
        this.client = client;
    }

    EngineServiceConnection(BackupEngineClient client, byte unused) {
        this(client);
    }
    
	@Override
	public final void onServiceDisconnected(ComponentName name) {
		KBackupCoreService.startCoreService();
		client.sendMessage(7003);
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		client.remoteCallback = InterfaceFactoryStub.asInterface(service);
		
		if (client.remoteCallback != null) {

			try {
				// The engine is looked up by name; if this throws, binder keeps its previous
				// value, and the null check below decides whether to go on.
				client.binder = client.remoteCallback.getService("KBackupEngine");
			} catch (RemoteException e1) {
				e1.printStackTrace();
			}catch(Exception e){
				e.printStackTrace();
			}
				
			if(client.binder != null)  {
				client.engineService = BackupEngineStub.asInterface(client.binder);
				
				if(client.engineService != null) {				
					try {
						// Message 7011 is posted before the sub-services are fetched, so the
						// handler can see it while userInfoService and the others are still unset.
						client.sendMessage(7011);
						
						IBinder b = client.engineService.getServiceBinder();
						
						if(b != null) {
							client.userInfoService = UserInfoStub.asInterface(b);
						}
						
						b = client.engineService.getCallbackBinder();
						
						if(b != null) {
							client.cloudService = EngineConfigStub.asInterface(b);
						}
						
						b = client.engineService.getMonitorBinder();
						
						if(b != null) {
							client.mediaService = DataManagerStub.asInterface(b);
						}
						
						b = client.engineService.getDataBinder();
						
						if(b != null) {
							client.taskService = TaskManagerStub.asInterface(b);
						}
						
						// The client is registered only after the four sub-interfaces are
						// assigned; an exception in any earlier call in this block skips the
						// registration.
						client.engineService.addItem(client);
						client.engineService.getNetworkType();
						
					} catch (RemoteException e) {
						e.printStackTrace();
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}
		}
	}

}
