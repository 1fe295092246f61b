/*
 * Binder interface with a single call that returns an IBinder looked up by a string name.
 */
package com.drarivik.kbackup.aidl;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public abstract interface InterfaceFactory extends IInterface
{
  public abstract IBinder getService(String name)
    throws RemoteException;
}
