/*
 * Remote callback contract: one call sends an int state and returns an int.
 */
package com.drarivik.kbackup.aidl;

import android.os.IInterface;
import android.os.RemoteException;

public interface DataChangeCallback extends IInterface {
    int onDataChanged(int state) throws RemoteException;
}
