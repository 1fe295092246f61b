/*
 * Client-side TaskManager that turns each method into one binder transaction on the held binder.
 * Each method follows the same pattern: it obtains an input parcel and a reply parcel from the
 * pool, writes the interface token and then the arguments in a fixed order, and transacts with a
 * method-specific code. It then rethrows any remote exception, reads the result, and recycles both
 * parcels in finally. Codes and argument order must match TaskManagerStub.onTransact, because a
 * different code runs a different method and a different order misreads arguments. Booleans travel
 * as int 1 or 0.
 */
package com.drarivik.kbackup.aidl;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

final class TaskManagerProxy implements TaskManager {
    /**
     * The remote object that every call goes through. It is set once in the constructor and
     * returned by asBinder, so the proxy can be passed on or compared as a binder.
     */
    private IBinder binder;

    TaskManagerProxy(IBinder binder) {

        this.binder = binder;

    }

    @Override
    public final IBinder asBinder() {
        return this.binder;
    }

    @Override
    public final boolean isRunning() throws RemoteException {

        boolean isRunning = false;
        Parcel in = Parcel.obtain();
        Parcel out = Parcel.obtain();
        try {
            // The token goes first so that the stub's enforceInterface can check it before reading
            // anything else.
            in.writeInterfaceToken("com.drarivik.kbackup.aidl.ITaskManager");
            // The stub dispatches code 1 to isRunning, and flag 0 makes the call block until the
            // reply arrives.
            this.binder.transact(1, in, out, 0);
            // Rethrows an exception that the remote side recorded in the reply. After
            // writeNoException it only consumes that header, so the result can be read next.
            out.readException();
            // Any nonzero int decodes to true; the stub writes 1 or 0.
            isRunning = out.readInt() != 0;
        } finally {
            // Recycling in finally returns both parcels to the pool even when transact or
            // readException throws. The reply is recycled only after its result has been copied
            // into a local.
            out.recycle();
            in.recycle();
        }

        return isRunning;

    }

    @Override
    public final int startTask(boolean restart) throws RemoteException {

        int state = 0;
        Parcel in = Parcel.obtain();
        Parcel out = Parcel.obtain();
        try {
            in.writeInterfaceToken("com.drarivik.kbackup.aidl.ITaskManager");
            // startTask(true) sends the token and then 1 under code 2, and the stub turns that 1
            // back into true with != 0.
            in.writeInt(restart ? 1 : 0);
            this.binder.transact(2, in, out, 0);
            out.readException();
            state = out.readInt();
        } finally {
            out.recycle();
            in.recycle();
        }

        return state;

    }

    @Override
    public final int getTaskState() throws RemoteException {

        int state = 0;
        Parcel in = Parcel.obtain();
        Parcel out = Parcel.obtain();
        try {
            in.writeInterfaceToken("com.drarivik.kbackup.aidl.ITaskManager");
            this.binder.transact(3, in, out, 0);
            out.readException();
            state = out.readInt();
        } finally {
            out.recycle();
            in.recycle();
        }

        return state;

    }

    @Override
    public final long getTotalBytes() throws RemoteException {

        long totalBytes = 0;
        Parcel in = Parcel.obtain();
        Parcel out = Parcel.obtain();
        try {
            in.writeInterfaceToken("com.drarivik.kbackup.aidl.ITaskManager");
            this.binder.transact(4, in, out, 0);
            out.readException();
            // Read as a long because the stub writes this field with writeLong under code 4; the
            // write type and the read type must match.
            totalBytes = out.readLong();
        } finally {
            out.recycle();
            in.recycle();
        }

        return totalBytes;

    }

    @Override
    public final boolean isPaused() throws RemoteException {

        boolean isPaused = false;
        Parcel in = Parcel.obtain();
        Parcel out = Parcel.obtain();
        try {
            in.writeInterfaceToken("com.drarivik.kbackup.aidl.ITaskManager");
            this.binder.transact(5, in, out, 0);
            out.readException();
            isPaused = out.readInt() != 0;
        } finally {
            out.recycle();
            in.recycle();
        }

        return isPaused;

    }

    @Override
    public final boolean isCompleted() throws RemoteException {

        boolean isCompleted = false;
        Parcel in = Parcel.obtain();
        Parcel out = Parcel.obtain();
        try {
            in.writeInterfaceToken("com.drarivik.kbackup.aidl.ITaskManager");
            this.binder.transact(6, in, out, 0);
            out.readException();
            isCompleted = out.readInt() != 0;
        } finally {
            out.recycle();
            in.recycle();
        }

        return isCompleted;

    }

    @Override
    public final boolean hasFailed() throws RemoteException {

        boolean hasFailed = false;
        Parcel in = Parcel.obtain();
        Parcel out = Parcel.obtain();
        try {
            in.writeInterfaceToken("com.drarivik.kbackup.aidl.ITaskManager");
            this.binder.transact(7, in, out, 0);
            out.readException();
            hasFailed = out.readInt() != 0;
        } finally {
            out.recycle();
            in.recycle();
        }

        return hasFailed;

    }

    @Override
    public final List<TaskDetail> getTaskDetails(int page, int size) throws RemoteException {

        List<TaskDetail> details = null;
        Parcel in = Parcel.obtain();
        Parcel out = Parcel.obtain();
        try {
            in.writeInterfaceToken("com.drarivik.kbackup.aidl.ITaskManager");
            // page and size are written in this order, and the stub reads them back in the same
            // order as the getTaskDetails arguments.
            in.writeInt(page);
            in.writeInt(size);
            this.binder.transact(8, in, out, 0);
            out.readException();
            // Rebuilds each element with TaskDetail.CREATOR from the list that the stub wrote with
            // writeTypedList; a null list from the service comes back as null.
            details = out.createTypedArrayList(TaskDetail.CREATOR);
        } finally {
            out.recycle();
            in.recycle();
        }

        return details;

    }

    @Override
    public final int scheduleTasks(long[] taskIds, boolean force, boolean wiFi, boolean charging) throws RemoteException {

        int state = 0;
        Parcel in = Parcel.obtain();
        Parcel out = Parcel.obtain();
        try {
            in.writeInterfaceToken("com.drarivik.kbackup.aidl.ITaskManager");
            // writeLongArray writes the length and then each element, and a null array is sent as
            // length -1 and arrives as null. For example, ids {5, 9} with force true, wiFi false
            // and charging true give the token, then 2, 5, 9, 1, 0, 1 under code 9.
            in.writeLongArray(taskIds);
            in.writeInt(force ? 1 : 0);
            in.writeInt(wiFi ? 1 : 0);
            in.writeInt(charging ? 1 : 0);
            this.binder.transact(9, in, out, 0);
            out.readException();
            state = out.readInt();
        } finally {
            out.recycle();
            in.recycle();
        }

        return state;

    }

    @Override
    public final int configureTask(boolean autoStart, boolean goodWiFi) throws RemoteException {

        int state = 0;
        Parcel in = Parcel.obtain();
        Parcel out = Parcel.obtain();
        try {
            in.writeInterfaceToken("com.drarivik.kbackup.aidl.ITaskManager");
            // autoStart goes first and goodWiFi second, matching the left-to-right reads in the
            // stub.
            in.writeInt(autoStart ? 1 : 0);
            in.writeInt(goodWiFi ? 1 : 0);
            this.binder.transact(10, in, out, 0);
            out.readException();
            state = out.readInt();
        } finally {
            out.recycle();
            in.recycle();
        }

        return state;

    }

    @Override
    public final int setPaused(boolean pause) throws RemoteException {
	int state = 0;
	Parcel in = Parcel.obtain();
	Parcel out = Parcel.obtain();
	try {
		in.writeInterfaceToken("com.drarivik.kbackup.aidl.ITaskManager");
		in.writeInt(pause ? 1 : 0);
		this.binder.transact(11, in, out, 0);
		out.readException();
		state = out.readInt();
	} finally {
		out.recycle();
		in.recycle();
	}

    return state;
    }

    @Override
    public final int setCancelled(boolean cancel) throws RemoteException {

        int state = 0;
        Parcel in = Parcel.obtain();
        Parcel out = Parcel.obtain();
        try {
            in.writeInterfaceToken("com.drarivik.kbackup.aidl.ITaskManager");
            in.writeInt(cancel ? 1 : 0);
            this.binder.transact(12, in, out, 0);
            out.readException();
            state = out.readInt();
        } finally {
            out.recycle();
            in.recycle();
        }

        return state;

    }

    @Override
    public final int getProgress() throws RemoteException {

        int progress = 0;
        Parcel in = Parcel.obtain();
        Parcel out = Parcel.obtain();
        try {
            in.writeInterfaceToken("com.drarivik.kbackup.aidl.ITaskManager");
            // Codes 13 and 14 send only the token, and the whole result is one int.
            this.binder.transact(13, in, out, 0);
            out.readException();
            progress = out.readInt();
        } finally {
            out.recycle();
            in.recycle();
        }

        return progress;

    }

    @Override
    public final int getErrorCode() throws RemoteException {

        int errorCode = 0;
        Parcel in = Parcel.obtain();
        Parcel out = Parcel.obtain();
        try {
            in.writeInterfaceToken("com.drarivik.kbackup.aidl.ITaskManager");
            this.binder.transact(14, in, out, 0);
            out.readException();
            errorCode = out.readInt();
        } finally {
            out.recycle();
            in.recycle();
        }

        return errorCode;

    }

    @Override
    public final List<TaskHistoryItem> getTaskHistory(int page, int size) throws RemoteException {

        List<TaskHistoryItem> taskHistory = null;
        Parcel in = Parcel.obtain();
        Parcel out = Parcel.obtain();
        try {
            in.writeInterfaceToken("com.drarivik.kbackup.aidl.ITaskManager");
            in.writeInt(page);
            in.writeInt(size);
            this.binder.transact(15, in, out, 0);
            out.readException();
            // Same typed-list decoding as getTaskDetails, using TaskHistoryItem.CREATOR, under
            // code 15.
            taskHistory = out.createTypedArrayList(TaskHistoryItem.CREATOR);
        } finally {
            out.recycle();
            in.recycle();
        }

        return taskHistory;

    }

    @Override
    public final boolean addTasks(List tasks) throws RemoteException {

        boolean addTasks = false;
        Parcel in = Parcel.obtain();
        Parcel out = Parcel.obtain();
        try {
            in.writeInterfaceToken("com.drarivik.kbackup.aidl.ITaskManager");
            // writeList passes each element through Parcel.writeValue, so every element must be a
            // type that Parcel can write; otherwise it throws before any transaction is sent.
            in.writeList(tasks);
            this.binder.transact(16, in, out, 0);
            out.readException();
            addTasks = out.readInt() != 0;
        } finally {
            out.recycle();
            in.recycle();
        }

        return addTasks;

    }

    @Override
    public final int getTaskCount() throws RemoteException {

        int taskCount = 0;
        Parcel in = Parcel.obtain();
        Parcel out = Parcel.obtain();
        try {
            in.writeInterfaceToken("com.drarivik.kbackup.aidl.ITaskManager");
            // Code 17 is the highest code the stub dispatches; higher codes fall through to
            // Binder.onTransact.
            this.binder.transact(17, in, out, 0);
            out.readException();
            taskCount = out.readInt();
        } finally {
            out.recycle();
            in.recycle();
        }

        return taskCount;

    }

}
