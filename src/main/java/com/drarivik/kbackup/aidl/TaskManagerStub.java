/*
 * Server-side base for TaskManager: a subclass implements the methods, and onTransact handles each
 * incoming parcel. It checks the token, calls the method matching the transaction code, and writes
 * writeNoException followed by the result. asInterface turns a binder into a TaskManager,
 * returning this object itself in the same process and a TaskManagerProxy otherwise. Codes 1 to 17
 * and the argument order must stay in step with TaskManagerProxy.
 */
package com.drarivik.kbackup.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public abstract class TaskManagerStub extends Binder implements TaskManager {

    public TaskManagerStub() {

        // Registers this object under the descriptor so that queryLocalInterface in asInterface
        // can find it locally; without this, in-process callers would also get a proxy.
        this.attachInterface(this, "com.drarivik.kbackup.aidl.ITaskManager");

    }

    public static TaskManager asInterface(IBinder binder) {

        TaskManager taskManager;
        // A null binder yields null rather than a proxy around nothing.
        if (binder == null) {

            taskManager = null;

        } else {

            IInterface interfaze = binder.queryLocalInterface("com.drarivik.kbackup.aidl.ITaskManager");
            // The instanceof check covers an object registered under this descriptor that does not
            // implement TaskManager; such a binder is wrapped in a proxy.
            if (interfaze == null || (!(interfaze instanceof TaskManager))) {

                taskManager = new TaskManagerProxy(binder);

            } else {

                // In the same process, calls run directly on the stub with no parceling.
                taskManager = (TaskManager) interfaze;

            }

        }

        return taskManager;

    }

    @Override
    public IBinder asBinder() {

        return this;

    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {

        boolean handled = true;
        switch (code) {
        // Answers a descriptor query with the same string that the proxy writes as its token.
        case INTERFACE_TRANSACTION: {

            reply.writeString("com.drarivik.kbackup.aidl.ITaskManager");
            break;

        }
        case 1: {

            // Throws if the caller's token differs, before any argument is read.
            data.enforceInterface("com.drarivik.kbackup.aidl.ITaskManager");
            boolean isRunning = isRunning();
            reply.writeNoException();
            reply.writeInt(isRunning ? 1 : 0);
            break;

        }
        case 2: {

            data.enforceInterface("com.drarivik.kbackup.aidl.ITaskManager");
            int state = startTask(data.readInt() != 0 ? true : false);
            reply.writeNoException();
            reply.writeInt(state);
            break;

        }
        case 3: {

            data.enforceInterface("com.drarivik.kbackup.aidl.ITaskManager");
            int state = getTaskState();
            reply.writeNoException();
            reply.writeInt(state);
            break;

        }
        case 4: {

            data.enforceInterface("com.drarivik.kbackup.aidl.ITaskManager");
            long totalBytes = getTotalBytes();
            reply.writeNoException();
            reply.writeLong(totalBytes);
            break;

        }
        case 5: {

            data.enforceInterface("com.drarivik.kbackup.aidl.ITaskManager");
            boolean isPaused = isPaused();
            reply.writeNoException();
            reply.writeInt(isPaused ? 1 : 0);
            break;

        }
        case 6: {

            data.enforceInterface("com.drarivik.kbackup.aidl.ITaskManager");
            boolean isCompleted = isCompleted();
            reply.writeNoException();
            reply.writeInt(isCompleted ? 1 : 0);
            break;

        }
        case 7: {

            data.enforceInterface("com.drarivik.kbackup.aidl.ITaskManager");
            boolean hasFailed = hasFailed();
            reply.writeNoException();
            reply.writeInt(hasFailed ? 1 : 0);
            break;

        }
        case 8: {

            data.enforceInterface("com.drarivik.kbackup.aidl.ITaskManager");
            // Java evaluates arguments left to right, so page is read before size, matching the
            // proxy's write order.
            List<TaskDetail> taskDetails = getTaskDetails(data.readInt(), data.readInt());
            reply.writeNoException();
            reply.writeTypedList(taskDetails);
            break;

        }
        case 9: {

            data.enforceInterface("com.drarivik.kbackup.aidl.ITaskManager");
            // Reads the long array first, then force, wiFi and charging in the order the proxy
            // wrote them. For example, the values 2, 5, 9, 1, 0, 1 become ids {5, 9}, true, false,
            // true.
            int state = scheduleTasks(data.createLongArray(),
                                      data.readInt() != 0 ? true : false,
                                      data.readInt() != 0 ? true : false,
                                      data.readInt() != 0 ? true : false);
            reply.writeNoException();
            reply.writeInt(state);
            break;

        }
        case 10: {

            data.enforceInterface("com.drarivik.kbackup.aidl.ITaskManager");
            // The first int is autoStart and the second is goodWiFi; both decode with != 0.
            int state = configureTask(data.readInt() != 0, data.readInt() != 0 ? true : false);
            reply.writeNoException();
            reply.writeInt(state);
            break;

        }
        case 11: {

            data.enforceInterface("com.drarivik.kbackup.aidl.ITaskManager");
            int state = setPaused(data.readInt() != 0);
            reply.writeNoException();
            reply.writeInt(state);
            break;

        }
        case 12: {

            data.enforceInterface("com.drarivik.kbackup.aidl.ITaskManager");
            int state = setCancelled(data.readInt() != 0 ? true : false);
            reply.writeNoException();
            reply.writeInt(state);
            break;

        }
        case 13: {

            data.enforceInterface("com.drarivik.kbackup.aidl.ITaskManager");
            int progress = getProgress();
            reply.writeNoException();
            reply.writeInt(progress);
            break;

        }
        case 14: {

            data.enforceInterface("com.drarivik.kbackup.aidl.ITaskManager");
            int errorCode = getErrorCode();
            reply.writeNoException();
            reply.writeInt(errorCode);
            break;

        }
        case 15: {

            data.enforceInterface("com.drarivik.kbackup.aidl.ITaskManager");
            List<TaskHistoryItem> taskHistory = getTaskHistory(data.readInt(), data.readInt());
            reply.writeNoException();
            // writeTypedList writes a null list as a null marker, which the proxy's
            // createTypedArrayList turns back into null.
            reply.writeTypedList(taskHistory);
            break;

        }
        case 16: {

            data.enforceInterface("com.drarivik.kbackup.aidl.ITaskManager");
            // Elements are rebuilt with the stub class's loader, so any custom element types must
            // be loadable from it.
            boolean addTasks = addTasks(data.readArrayList(getClass().getClassLoader()));
            reply.writeNoException();
            reply.writeInt(addTasks ? 1 : 0);
            break;

        }
        case 17: {

            data.enforceInterface("com.drarivik.kbackup.aidl.ITaskManager");
            int taskCount = getTaskCount();
            reply.writeNoException();
            reply.writeInt(taskCount);
            break;

        }
        // Unknown codes go to Binder.onTransact, which handles the framework's own codes and
        // returns false for the rest, marking the transaction as not handled.
        default: {

            handled = super.onTransact(code, data, reply, flags);
            break;

        }
        }

        return handled;

    }

}
