/*
 * Binder interface for two string lists kept per int type, an ignore list and an exclude list:
 * whole lists can be read or replaced, single ignore entries added or removed, and either list
 * checked for one entry. IgnoreManagerStub dispatches incoming calls to an implementation of it.
 */
package com.drarivik.kbackup.aidl;

import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

public abstract interface IgnoreManager extends IInterface
{
  public abstract void addIgnore(int type, String entry)
    throws RemoteException;

  public abstract List<String> getExcludeList(int type)
    throws RemoteException;

  public abstract List<String> getIgnoreList(int type)
    throws RemoteException;

  public abstract boolean isExcluded(int type, String entry)
    throws RemoteException;

  public abstract boolean isIgnored(int type, String entry)
    throws RemoteException;

  public abstract void removeIgnore(int type, String entry)
    throws RemoteException;

  public abstract void setExcludeList(int type, List<String> entries)
    throws RemoteException;

  public abstract void setIgnoreList(int type, List<String> entries)
    throws RemoteException;
}
