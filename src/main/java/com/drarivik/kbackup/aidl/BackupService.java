/*
 * Declares the binder contract for a backup service, so every method is a remote call that may
 * throw RemoteException when the transaction fails or the hosting process dies. Queries for
 * counts, status, mode, quota, version, device and account sit beside calls that register, query,
 * resolve, delete and check entries keyed by account name and authority, or by file path. The
 * meaning of each int result is set by the implementing side.
 */
package com.drarivik.kbackup.aidl;

import android.net.Uri;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;
import java.util.Map;

public interface BackupService extends IInterface {
    int getTotalCount() throws RemoteException;
    int updateCloudSpace(CloudSpaceInfo info) throws RemoteException;
    int removeFile(String filePath) throws RemoteException;
    int registerUri(String accountName, String authority, Uri uri) throws RemoteException;
    int registerEntry(String accountName, String authority, String packageName) throws RemoteException;
    /**
     * Raw Map here and raw List below carry no element types, so callers must cast what they read
     * according to what the service puts in.
     */
    Map queryProperties(String accountName, String authority) throws RemoteException;
    void notifyChange(String accountName, String authority, String key, String value) throws RemoteException;
    int getErrorCode() throws RemoteException;
    int deleteItem(String filePath) throws RemoteException;
    int deleteEntry(String accountName, String authority) throws RemoteException;
    int deleteEntryInGroup(String packageName, String accountName, String authority) throws RemoteException;
    int getStatus() throws RemoteException;
    int checkPath(String filePath) throws RemoteException;
    int compareVersion(String localVersion, String cloudVersion) throws RemoteException;
    String resolveName(String accountName, String authority, String key) throws RemoteException;
    int getMode() throws RemoteException;
    int[] getCodes(String errorMessage) throws RemoteException;
    int getState() throws RemoteException;
    String getVersion() throws RemoteException;
    int getRetryCount() throws RemoteException;
    int getQuota() throws RemoteException;
    String getDeviceId() throws RemoteException;
    String getAccountName() throws RemoteException;
    DeviceCoverInfo getDeviceCover() throws RemoteException;
    boolean isEnabled() throws RemoteException;
    boolean isConnected() throws RemoteException;
    List listBackups() throws RemoteException;
    boolean isSyncing() throws RemoteException;
}
