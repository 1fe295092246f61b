/*
 * Declares the all-int interface that IEngineConfig$Stub serves: twelve getters with no arguments,
 * twelve query methods that take one int, and setBackupMode, which takes two ints.
 */
package com.drarivik.kbackup.aidl;

import android.os.IInterface;
import android.os.RemoteException;

public interface IEngineConfig extends IInterface {
    int getBackupMode() throws RemoteException;

    int getBufferSize() throws RemoteException;

    int getChunkSize() throws RemoteException;

    int getCompressLevel() throws RemoteException;

    int getMaxFileSize() throws RemoteException;

    int getNetworkType() throws RemoteException;

    int getPriority() throws RemoteException;

    int getRetention() throws RemoteException;

    int getRetryCount() throws RemoteException;

    int getSyncInterval() throws RemoteException;

    int getThreadCount() throws RemoteException;

    int getTimeout() throws RemoteException;

    /**
     * The int argument of each query method is whatever the caller wrote after the interface
     * token; its meaning is left to the implementation.
     */
    int queryBackupMode(int i) throws RemoteException;

    int queryBufferSize(int i) throws RemoteException;

    int queryChunkSize(int i) throws RemoteException;

    int queryCompressLevel(int i) throws RemoteException;

    int queryMaxFileSize(int i) throws RemoteException;

    int queryNetworkType(int i) throws RemoteException;

    int queryPriority(int i) throws RemoteException;

    int queryRetention(int i) throws RemoteException;

    int queryRetryCount(int i) throws RemoteException;

    int querySyncInterval(int i) throws RemoteException;

    int queryThreadCount(int i) throws RemoteException;

    int queryTimeout(int i) throws RemoteException;

    /**
     * Returns an int to the caller, like every other method in this interface.
     */
    int setBackupMode(int i, int i2) throws RemoteException;
}
