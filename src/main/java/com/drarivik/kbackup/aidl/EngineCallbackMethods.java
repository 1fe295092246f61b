package com.drarivik.kbackup.aidl;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder contract of the engine's config binder (descriptor IEngineConfig). Settings come in
 * pairs: a setter taking the new value and returning 0, and a getter returning the stored value.
 * The transaction codes are set by EngineConfigStub and EngineConfigProxy, in this order.
 */
public interface EngineCallbackMethods extends IInterface {
	int queryCount(int value) throws RemoteException;

	int queryTotal() throws RemoteException;

	int queryMode(int value) throws RemoteException;

	int queryStatus() throws RemoteException;

	int setLimit(int value) throws RemoteException;

	int cancelAll() throws RemoteException;

	int getProgressAt(int value) throws RemoteException;

	int getError() throws RemoteException;

	int setRetryCount(int value) throws RemoteException;

	int resetState() throws RemoteException;

	int setTimeout(int value) throws RemoteException;

	int getDetails() throws RemoteException;

	int setChunk(int value) throws RemoteException;

	int getSize() throws RemoteException;

	int setOffset(int value) throws RemoteException;

	int getOffset() throws RemoteException;

	int setLength(int value) throws RemoteException;

	int getLength() throws RemoteException;

	int setCount(int value) throws RemoteException;

	int getCount() throws RemoteException;

	int setIndex(int value) throws RemoteException;

	int getIndex() throws RemoteException;

	int setFlags(int value) throws RemoteException;

	int getFlags() throws RemoteException;

	/**
	 * Sets the auto backup window, both values in milliseconds of the day.
	 */
	int queryRange(int first, int second) throws RemoteException;
}
