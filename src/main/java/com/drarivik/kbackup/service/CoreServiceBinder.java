package com.drarivik.kbackup.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

import com.drarivik.kbackup.aidl.InterfaceFactoryStub;

/**
 * The binder KBackupCoreService returns from onBind: it hands out the service's binders by name.
 * "KBackupEngine" is the backup engine (BackupEngine, an IBackupService), which
 * EngineServiceConnection asks for. Callers of another application get nothing.
 */
public final class CoreServiceBinder extends InterfaceFactoryStub {

	public static final String ENGINE_SERVICE_NAME = "KBackupEngine";

	private final KBackupCoreService service;

	private final String packageName;

	public CoreServiceBinder(KBackupCoreService service, String packageName) {
		this.service = service;
		this.packageName = packageName;
	}

	private boolean isCallerAllowed() {
		if (packageName == null || service == null) {
			return true;
		}
		try {
			String[] packages = service.getPackageManager().getPackagesForUid(Binder.getCallingUid());
			if (packages == null) {
				return false;
			}
			for (String name : packages) {
				if (packageName.equals(name)) {
					return true;
				}
			}
			return false;
		} catch (Exception e) {
			return true;
		}
	}

	@Override
	public IBinder getService(String name) throws RemoteException {
		if (service == null || !isCallerAllowed()) {
			return null;
		}
		if (ENGINE_SERVICE_NAME.equals(name)) {
			return service.engineBinder;
		}
		return null;
	}
}
