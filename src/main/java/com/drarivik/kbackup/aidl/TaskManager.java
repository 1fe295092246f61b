/*
 * Contract for controlling and observing a remote task queue: start, pause, cancel, schedule and
 * configure, plus state, progress, byte total, count, and paged detail and history lists.
 * TaskManagerStub serves it and TaskManagerProxy calls it over binder, with a fixed transaction
 * code for each method.
 */
package com.drarivik.kbackup.aidl;

import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

public interface TaskManager extends IInterface {
    /**
     * Raw List: element types are not fixed here, and the stub rebuilds the elements with its own
     * class loader.
     */
    boolean addTasks(List tasks) throws RemoteException;
    int configureTask(boolean autoStart, boolean goodWiFi) throws RemoteException;
    boolean hasFailed() throws RemoteException;
    int getErrorCode() throws RemoteException;
    List<TaskDetail> getTaskDetails(int page, int size) throws RemoteException;
    List<TaskHistoryItem> getTaskHistory(int page, int size) throws RemoteException;
    int getTaskCount() throws RemoteException;
    int getTaskState() throws RemoteException;
    boolean isCompleted() throws RemoteException;
    boolean isPaused() throws RemoteException;
    boolean isRunning() throws RemoteException;
    int scheduleTasks(long[] taskIds, boolean force, boolean wiFi, boolean charging) throws RemoteException;
    int setCancelled(boolean cancel) throws RemoteException;
    int setPaused(boolean pause) throws RemoteException;
    int getProgress() throws RemoteException;
    long getTotalBytes() throws RemoteException;
    int startTask(boolean restart) throws RemoteException;
}
