/*
 * Declares the Binder interface a client calls on a backup service to start or hold backups, add,
 * count and delete items, read state and counters, and change settings. Because it extends
 * IInterface, each call may go to another process, and every method declares RemoteException, so
 * callers must handle a failed remote side on each call. List and Map results are raw types, so
 * callers cast the elements themselves. Several methods return a bare IBinder rather than a typed
 * interface, so the caller must wrap it before use.
 */
package com.drarivik.kbackup.aidl;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.drarivik.user.core.sdk.ssologin.SSOLoginInfoItem;

import java.util.List;
import java.util.Map;

public interface IBackupService extends IInterface {
	abstract int getProgress() throws RemoteException;

	abstract long queryTotalSize() throws RemoteException;

	/**
	 * Takes a DataChangeCallback along with the int i; what the int result means is set by the
	 * implementing service.
	 */
	abstract int queryByFilter(int i, DataChangeCallback dataChangeCallback)
			throws RemoteException;

	abstract int getFinishedCount() throws RemoteException;

	abstract void holdBackupForWifi() throws RemoteException;

	abstract int getFailCount() throws RemoteException;

	abstract int getBackupState() throws RemoteException;

	/**
	 * Raw List with no declared element type, like the other List getters here, so each element
	 * must be cast by the caller.
	 */
	abstract List getVideoGroups() throws RemoteException;

	abstract int getPendingCount() throws RemoteException;

	/**
	 * Deletes by long ids, while deleteItemsByPath selects by path strings; what either int result
	 * means is set by the implementation.
	 */
	abstract int deleteItemsById(long[] ids) throws RemoteException;

	/**
	 * Returns a bare IBinder, as do getCallbackBinder, getNotifyBinder, getDataBinder and
	 * getMonitorBinder; the caller wraps it in the interface it expects.
	 */
	abstract IBinder getServiceBinder() throws RemoteException;

	abstract void setLastBackupTime(long time) throws RemoteException;

	abstract void resumeHeldBackup() throws RemoteException;

	abstract List getCompressedFiles() throws RemoteException;

	abstract void compressFile(String path, CompressInfo info)
			throws RemoteException;

	abstract int getVideoCount() throws RemoteException;

	/**
	 * Takes the same parameter list as checkBackupFiles, which returns a boolean, so both can be
	 * called with the same arguments.
	 */
	abstract void backupFiles(String type, boolean conditional, long[] ids)
			throws RemoteException;

	abstract IBinder getCallbackBinder() throws RemoteException;

	abstract void setAutoBackup(boolean enabled) throws RemoteException;

	abstract int getCategoryState(int category) throws RemoteException;

	abstract void setLastTime(long time) throws RemoteException;

	abstract int getErrorCount() throws RemoteException;

	abstract List getCategories() throws RemoteException;

	abstract int getTaskCount() throws RemoteException;

	abstract IBinder getNotifyBinder() throws RemoteException;

	abstract boolean isBackupRunning() throws RemoteException;

	abstract List getSubItemDetails() throws RemoteException;

	abstract int addVideo(Video video) throws RemoteException;

	abstract int deleteItemsByPath(String[] paths) throws RemoteException;

	/**
	 * The first four parameters are all Strings and easy to swap by mistake;
	 * addBackupTaskWithOptions takes the same ones plus an options String placed just before mode.
	 */
	abstract int addBackupTask(String name, String path, String target,
			String desc, int mode) throws RemoteException;

	abstract List getItemList() throws RemoteException;

	abstract int getItemStatus(int id) throws RemoteException;

	abstract int getPictureCount() throws RemoteException;

	abstract IBinder getDataBinder() throws RemoteException;

	abstract int getCurrentState() throws RemoteException;

	abstract int getItemState(int id) throws RemoteException;

	abstract int getGroupCount() throws RemoteException;

	abstract int getTotalCount() throws RemoteException;

	abstract boolean isRunning() throws RemoteException;

	abstract boolean isItemSelected(int id) throws RemoteException;

	abstract long getSizeOfItem(int id) throws RemoteException;

	abstract void refresh() throws RemoteException;

	abstract int getNetworkType() throws RemoteException;

	abstract boolean isWifiOnly() throws RemoteException;

	abstract boolean isChargingOnly() throws RemoteException;

	abstract void clearCache() throws RemoteException;

	abstract boolean isAutoStart() throws RemoteException;

	abstract boolean isNotifyEnabled() throws RemoteException;

	abstract int addPicture(Picture p, int flag) throws RemoteException;

	abstract boolean isCompleted() throws RemoteException;

	abstract boolean isPaused() throws RemoteException;

	abstract int getPriority() throws RemoteException;

	abstract int getTypeCount(int type) throws RemoteException;

	abstract int getMaxRetry() throws RemoteException;

	abstract int getQueueLength() throws RemoteException;

	/**
	 * The first int is named flag here, while addCategory and removeCategory take a category int
	 * with the same CategoryInfo argument.
	 */
	abstract int updateCategory(int flag, CategoryInfo info)
			throws RemoteException;

	abstract void resetState() throws RemoteException;

	/**
	 * Read side of setLastBackupTime; both carry the time as a long.
	 */
	abstract long getLastBackupTime() throws RemoteException;

	abstract int getRetryCount(int id) throws RemoteException;

	abstract void saveState() throws RemoteException;

	abstract void loadState() throws RemoteException;

	abstract List getPictures() throws RemoteException;

	abstract int getWaitingCount() throws RemoteException;

	abstract int getRunningCount() throws RemoteException;

	abstract long getTimeOfItem(int type) throws RemoteException;

	abstract IBinder getMonitorBinder() throws RemoteException;

	abstract int getSuccessCount() throws RemoteException;

	abstract List getPendingItems() throws RemoteException;

	abstract int addBackupTaskWithOptions(String name, String path,
			String target, String desc, String options, int mode)
			throws RemoteException;

	abstract int login(SSOLoginInfoItem loginInfo) throws RemoteException;

	abstract int addItem(IEngineService item) throws RemoteException;

	abstract void startBackup() throws RemoteException;

	abstract Map getStatusMap() throws RemoteException;

	abstract int countByType(int type) throws RemoteException;

	abstract int countByCategory(int flag, int category) throws RemoteException;

	abstract int addCategory(int category, CategoryInfo info)
			throws RemoteException;

	abstract int deleteItem(long id, int type) throws RemoteException;
	
	abstract int removeCategory(int category, CategoryInfo info)throws RemoteException;
	abstract boolean checkBackupFiles(String path, boolean conditional, long[] ids)throws RemoteException;
	abstract boolean isTypeEnabled(int type) throws RemoteException;
	
}
