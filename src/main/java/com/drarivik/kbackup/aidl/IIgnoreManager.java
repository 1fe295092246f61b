/*
 * Declares the path-list operations that IIgnoreManager$Stub dispatches. Each takes an int first,
 * and the stub marshals booleans as 0 or 1 and lists as string lists.
 */
package com.drarivik.kbackup.aidl;

import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

public interface IIgnoreManager extends IInterface {
    void addIgnorePath(int i, String str) throws RemoteException;

    boolean containsIgnorePath(int i, String str) throws RemoteException;

    List<String> getExcludeList(int i) throws RemoteException;

    List<String> getIgnoreList(int i) throws RemoteException;

    boolean isIgnored(int i, String str) throws RemoteException;

    void removeIgnorePath(int i, String str) throws RemoteException;

    void setExcludeList(int i, List<String> list) throws RemoteException;

    void setIgnoreList(int i, List<String> list) throws RemoteException;
}
