/*
 * Declares the one call that maps a string to an IBinder, which IInterfaceFactory$Stub serves.
 */
package com.drarivik.kbackup.aidl;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IInterfaceFactory extends IInterface {
    IBinder getService(String str) throws RemoteException;
}
