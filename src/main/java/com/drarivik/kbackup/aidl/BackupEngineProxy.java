/*
 * Forwards each call on IBackupService to another process by packing its arguments into a Parcel,
 * sending it through the held IBinder under a fixed transaction code, and unpacking the reply.
 * Every method follows the same sequence: obtain a request and a reply parcel, write the interface
 * token, write the arguments in parameter order, call transact synchronously, rethrow any
 * exception the remote wrote, read the result, and recycle both parcels in a finally block. The
 * only shared state is the IBinder given to the constructor. Codes run from 1 to 80, one per
 * method, and both the codes and the argument order must match what the receiving side reads.
 */
package com.drarivik.kbackup.aidl;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.drarivik.user.core.sdk.ssologin.SSOLoginInfoItem;

import java.util.List;
import java.util.Map;

// Client-side binder proxy for the IBackupEngine remote interface.
final class BackupEngineProxy implements IBackupService
{
    /**
     * Handle to the remote object that receives every transaction. It is set once in the
     * constructor and never reassigned, so all calls from one proxy go to the same remote
     * endpoint.
     */
    private IBinder mRemote;
    
    /**
     * Wraps an already obtained binder. The argument is stored as given, so a null here only fails
     * later, when the first transaction calls transact on it.
     */
    BackupEngineProxy(IBinder remote)
    {
        mRemote = remote;
    }
    
    /**
     * Returns the wrapped remote binder rather than a local one. Code that passes this proxy on to
     * another process therefore hands over the original remote reference.
     */
    @Override
    public final IBinder asBinder()
    {
        return mRemote;
    }
    
    /**
     * Registers an engine-service object with the remote side and returns the int that the remote
     * writes back. The object travels as a binder reference, not as a copy, so the remote can
     * later call back into it.
     */
    @Override
    public final int addItem(IEngineService iengineservice)
        throws RemoteException
    {
        // The first parcel carries the request and the second receives the reply. Both come from
        // the platform's parcel pool and must be returned to it with recycle, which the finally
        // block does even when transact or readException throws.
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try
        {
            // The token goes first in every request. The receiving side checks it before reading
            // anything else, so the same string has to appear here and on the remote side for the
            // call to be accepted.
            parcel.writeInterfaceToken("com.drarivik.kbackup.aidl.IBackupEngine");
            IBinder ibinder;
            // A null service is sent as a null binder rather than skipped. This keeps the request
            // layout fixed: the remote always reads one binder slot at this position.
            if(iengineservice != null)
                ibinder = iengineservice.asBinder();
            else
                ibinder = null;
            // Writing the binder, not the object, lets the remote hold a live reference that
            // routes its calls back into this process.
            parcel.writeStrongBinder(ibinder);
            // Code 1 selects this method on the remote side. Flags 0 make the call synchronous, so
            // this thread blocks until the remote has filled the reply parcel.
            mRemote.transact(1, parcel, parcel1, 0);
            // This must be read before the result. If the remote method threw, the reply begins
            // with that exception and it is rethrown here, so the int below is read only after a
            // normal return.
            parcel1.readException();
            int i = parcel1.readInt();
            return i;
        }
        finally
        {
            // The reply is recycled before the request. Both recycle calls run whether the call
            // returned normally or threw, so no pooled parcel is kept after the method ends.
            parcel1.recycle();
            parcel.recycle();
        }
    }
    
    /**
     * Fetches a binder that the remote hands out under code 2. It takes no arguments, so the
     * request holds only the interface token.
     */
    @Override
    public final IBinder getServiceBinder()
        throws RemoteException
    {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try
        {
            parcel.writeInterfaceToken("com.drarivik.kbackup.aidl.IBackupEngine");
            mRemote.transact(2, parcel, parcel1, 0);
            parcel1.readException();
            // The reply holds a binder reference rather than data. The result may be null if the
            // remote wrote a null binder, so callers check it before wrapping it in an interface.
            IBinder ibinder = parcel1.readStrongBinder();
            return ibinder;
        }
        finally
        {
            parcel1.recycle();
            parcel.recycle();
        }
    }
    
    /**
     * Fetches a second remote binder under code 3. Its layout is the same as getServiceBinder and
     * only the code differs, so mixing up the two codes would return the wrong object without any
     * error.
     */
    @Override
    public final IBinder getCallbackBinder()
        throws RemoteException
    {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try
        {
            parcel.writeInterfaceToken("com.drarivik.kbackup.aidl.IBackupEngine");
            mRemote.transact(3, parcel, parcel1, 0);
            parcel1.readException();
            IBinder ibinder = parcel1.readStrongBinder();
            return ibinder;
        }
        finally
        {
            parcel1.recycle();
            parcel.recycle();
        }
    }
    
    /**
     * Fetches the binder the remote exposes under code 4. The request carries no arguments and the
     * reply is a single binder slot.
     */
    @Override
    public final IBinder getNotifyBinder()
        throws RemoteException
    {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try
        {
            parcel.writeInterfaceToken("com.drarivik.kbackup.aidl.IBackupEngine");
            mRemote.transact(4, parcel, parcel1, 0);
            parcel1.readException();
            IBinder ibinder = parcel1.readStrongBinder();
            return ibinder;
        }
        finally
        {
            parcel1.recycle();
            parcel.recycle();
        }
    }
    
    /**
     * Fetches the binder the remote exposes under code 5. Apart from the code, it follows the same
     * layout as the other binder getters above.
     */
    @Override
    public final IBinder getMonitorBinder()
        throws RemoteException
    {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try
        {
            parcel.writeInterfaceToken("com.drarivik.kbackup.aidl.IBackupEngine");
            mRemote.transact(5, parcel, parcel1, 0);
            parcel1.readException();
            IBinder ibinder = parcel1.readStrongBinder();
            return ibinder;
        }
        finally
        {
            parcel1.recycle();
            parcel.recycle();
        }
    }
    
    /**
     * Fetches the binder the remote exposes under code 6, which is the last of the argument-free
     * binder getters in this class.
     */
    @Override
    public final IBinder getDataBinder()
        throws RemoteException
    {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try
        {
            parcel.writeInterfaceToken("com.drarivik.kbackup.aidl.IBackupEngine");
            mRemote.transact(6, parcel, parcel1, 0);
            parcel1.readException();
            IBinder ibinder = parcel1.readStrongBinder();
            return ibinder;
        }
        finally
        {
            parcel1.recycle();
            parcel.recycle();
        }
    }
    
    /**
     * Sends one int key and returns the count the remote reports for it under code 7. The key's
     * meaning is decided entirely by the remote side.
     */
    @Override
    public final int countByType(int i)
        throws RemoteException
    {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try
        {
            parcel.writeInterfaceToken("com.drarivik.kbackup.aidl.IBackupEngine");
            // The key is written after the token, which is the order the remote reads them in.
            // Swapping these two writes would make the token check fail.
            parcel.writeInt(i);
            mRemote.transact(7, parcel, parcel1, 0);
            parcel1.readException();
            int j = parcel1.readInt();
            return j;
        }
        finally
        {
            parcel1.recycle();
            parcel.recycle();
        }
    }
    
    /**
     * Returns the remote's current state as a raw int from code 8. No mapping to named states is
     * done here.
     */
    @Override
    public final int getCurrentState()
        throws RemoteException
    {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try
        {
            parcel.writeInterfaceToken("com.drarivik.kbackup.aidl.IBackupEngine");
            mRemote.transact(8, parcel, parcel1, 0);
            parcel1.readException();
            int i = parcel1.readInt();
            return i;
        }
        finally
        {
            parcel1.recycle();
            parcel.recycle();
        }
    }
    
    /**
     * Returns the remote's error count from code 9, passed through unchanged from the reply.
     */
    @Override
    public final int getErrorCount()
        throws RemoteException
    {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try
        {
            parcel.writeInterfaceToken("com.drarivik.kbackup.aidl.IBackupEngine");
            mRemote.transact(9, parcel, parcel1, 0);
            parcel1.readException();
            int i = parcel1.readInt();
            return i;
        }
        finally
        {
            parcel1.recycle();
            parcel.recycle();
        }
    }
    
    /**
     * Returns the remote's total count from code 10, passed through unchanged.
     */
    @Override
    public final int getTotalCount()
        throws RemoteException
    {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try
        {
            parcel.writeInterfaceToken("com.drarivik.kbackup.aidl.IBackupEngine");
            mRemote.transact(10, parcel, parcel1, 0);
            parcel1.readException();
            int i = parcel1.readInt();
            return i;
        }
        finally
        {
            parcel1.recycle();
            parcel.recycle();
        }
    }
    
    /**
     * Asks the remote under code 11 whether it is running. The answer travels as an int, because
     * the reply holds no boolean slot.
     */
    @Override
    public final boolean isRunning()
        throws RemoteException
    {
        // Starts at false so that only a nonzero reply turns it true. For example, a reply of 0
        // gives false, while 1 or -1 gives true.
        boolean flag = false;
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try
        {
            parcel.writeInterfaceToken("com.drarivik.kbackup.aidl.IBackupEngine");
            mRemote.transact(11, parcel, parcel1, 0);
            parcel1.readException();
            int i = parcel1.readInt();
            if(i != 0)
                flag = true;
            return flag;
        }
        finally
        {
            parcel1.recycle();
            parcel.recycle();
        }
    }
    
    /**
     * Triggers an action on the remote under code 12 and waits for it to finish. There is no
     * result, but readException still surfaces any failure on the remote side.
     */
    @Override
    public final void refresh()
        throws RemoteException
    {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try
        {
            parcel.writeInterfaceToken("com.drarivik.kbackup.aidl.IBackupEngine");
            mRemote.transact(12, parcel, parcel1, 0);
            parcel1.readException();
        }
        finally
        {
            parcel1.recycle();
            parcel.recycle();
        }
    }
    
    /**
     * Sends four strings and an int under code 13 and returns the remote's int result.
     */
    @Override
    public final int addBackupTask(String s, String s1, String s2, String s3, int i)
        throws RemoteException
    {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try
        {
            parcel.writeInterfaceToken("com.drarivik.kbackup.aidl.IBackupEngine");
            // The strings go out in parameter order, each one length-prefixed by Parcel. A null
            // string is encoded distinctly from an empty one, so the remote can tell them apart.
            // The int comes last, matching the remote's read order.
            parcel.writeString(s);
            parcel.writeString(s1);
            parcel.writeString(s2);
            parcel.writeString(s3);
            parcel.writeInt(i);
            mRemote.transact(13, parcel, parcel1, 0);
            parcel1.readException();
            int j = parcel1.readInt();
            return j;
        }
        finally
        {
            parcel1.recycle();
            parcel.recycle();
        }
    }
    
    /**
     * Same layout as addBackupTask, with one extra string placed before the trailing int. It uses
     * code 14, so the remote has to read five strings here rather than four.
     */
    @Override
    public final int addBackupTaskWithOptions(String s, String s1, String s2, String s3, String s4, int i)
        throws RemoteException
    {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try
        {
            parcel.writeInterfaceToken("com.drarivik.kbackup.aidl.IBackupEngine");
            parcel.writeString(s);
            parcel.writeString(s1);
            parcel.writeString(s2);
            parcel.writeString(s3);
            parcel.writeString(s4);
            parcel.writeInt(i);
            mRemote.transact(14, parcel, parcel1, 0);
            parcel1.readException();
            int j = parcel1.readInt();
            return j;
        }
        finally
        {
            parcel1.recycle();
            parcel.recycle();
        }
    }
    
    /**
     * Returns the network type the remote reports under code 15, as a raw int.
     */
    @Override
    public final int getNetworkType()
        throws RemoteException
    {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try
        {
            parcel.writeInterfaceToken("com.drarivik.kbackup.aidl.IBackupEngine");
            mRemote.transact(15, parcel, parcel1, 0);
            parcel1.readException();
            int i = parcel1.readInt();
            return i;
        }
        finally
        {
            parcel1.recycle();
            parcel.recycle();
        }
    }
    
    /**
     * Sends one int key under code 16 and returns the remote's int state for it.
     */
    @Override
    public final int getCategoryState(int i)
        throws RemoteException
    {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try
        {
            parcel.writeInterfaceToken("com.drarivik.kbackup.aidl.IBackupEngine");
            parcel.writeInt(i);
            mRemote.transact(16, parcel, parcel1, 0);
            parcel1.readException();
            int j = parcel1.readInt();
            return j;
        }
        finally
        {
            parcel1.recycle();
            parcel.recycle();
        }
    }
    
    /**
     * Sends one int key under code 17 and turns the reply into a boolean, where any nonzero value
     * means true. For example, key 3 with a reply of 2 yields true.
     */
    @Override
    public final boolean isTypeEnabled(int i)
        throws RemoteException
    {
        boolean flag = false;
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try
        {
            parcel.writeInterfaceToken("com.drarivik.kbackup.aidl.IBackupEngine");
            parcel.writeInt(i);
            mRemote.transact(17, parcel, parcel1, 0);
            parcel1.readException();
            int j = parcel1.readInt();
            if(j != 0)
                flag = true;
            return flag;
        }
        finally
        {
            parcel1.recycle();
            parcel.recycle();
        }
    }
    
    /**
     * Sends one int key under code 18 and returns true when the remote replies with any nonzero
     * int.
     */
    @Override
    public final boolean isItemSelected(int i)
        throws RemoteException
    {
        boolean flag = false;
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try
        {
            parcel.writeInterfaceToken("com.drarivik.kbackup.aidl.IBackupEngine");
            parcel.writeInt(i);
            mRemote.transact(18, parcel, parcel1, 0);
            parcel1.readException();
            int j = parcel1.readInt();
            if(j != 0)
                flag = true;
            return flag;
        }
        finally
        {
            parcel1.recycle();
            parcel.recycle();
        }
    }
    
    /**
     * Reads a flag under code 19. As with the other boolean getters here, false is the default and
     * only a nonzero reply sets it.
     */
    @Override
    public final boolean isWifiOnly()
        throws RemoteException
    {
        boolean flag = false;
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try
        {
            parcel.writeInterfaceToken("com.drarivik.kbackup.aidl.IBackupEngine");
            mRemote.transact(19, parcel, parcel1, 0);
            parcel1.readException();
            int i = parcel1.readInt();
            if(i != 0)
                flag = true;
            return flag;
        }
        finally
        {
            parcel1.recycle();
            parcel.recycle();
        }
    }
    
    /**
     * Sends an int filter and a callback under code 20 and returns the remote's int result. The
     * callback is sent as a binder reference, so the remote can invoke it later from its own
     * process.
     */
    @Override
    public final int queryByFilter(int i, DataChangeCallback datachangecallback)
        throws RemoteException
    {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try
        {
            parcel.writeInterfaceToken("com.drarivik.kbackup.aidl.IBackupEngine");
            parcel.writeInt(i);
            IBinder ibinder;
            // As in addItem, a null callback becomes a null binder, so the remote always finds a
            // binder slot after the int.
            if(datachangecallback != null)
                ibinder = datachangecallback.asBinder();
            else
                ibinder = null;
            parcel.writeStrongBinder(ibinder);
            mRemote.transact(20, parcel, parcel1, 0);
            parcel1.readException();
            int j = parcel1.readInt();
            return j;
        }
        finally
        {
            parcel1.recycle();
            parcel.recycle();
        }
    }
    
    /**
     * Sends one int key under code 21 and returns the remote's int status for it.
     */
    @Override
    public final int getItemStatus(int i)
        throws RemoteException
    {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try
        {
            parcel.writeInterfaceToken("com.drarivik.kbackup.aidl.IBackupEngine");
            parcel.writeInt(i);
            mRemote.transact(21, parcel, parcel1, 0);
            parcel1.readException();
            int j = parcel1.readInt();
            return j;
        }
        finally
        {
            parcel1.recycle();
            parcel.recycle();
        }
    }
    
    /**
     * Reads a flag under code 22, where any nonzero reply means true.
     */
    @Override
    public final boolean isChargingOnly()
        throws RemoteException
    {
        boolean flag = false;
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try
        {
            parcel.writeInterfaceToken("com.drarivik.kbackup.aidl.IBackupEngine");
            mRemote.transact(22, parcel, parcel1, 0);
            parcel1.readException();
            int i = parcel1.readInt();
            if(i != 0)
                flag = true;
            return flag;
        }
        finally
        {
            parcel1.recycle();
            parcel.recycle();
        }
    }
    
    /**
     * Reads a flag under code 23, where any nonzero reply means true.
     */
    @Override
    public final boolean isAutoStart()
        throws RemoteException
    {
        boolean flag = false;
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try
        {
            parcel.writeInterfaceToken("com.drarivik.kbackup.aidl.IBackupEngine");
            mRemote.transact(23, parcel, parcel1, 0);
            parcel1.readException();
            int i = parcel1.readInt();
            if(i != 0)
                flag = true;
            return flag;
        }
        finally
        {
            parcel1.recycle();
            parcel.recycle();
        }
    }
    
    /**
     * Reads a flag under code 24, where any nonzero reply means true.
     */
    @Override
    public final boolean isNotifyEnabled()
        throws RemoteException
    {
        boolean flag = false;
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try
        {
            parcel.writeInterfaceToken("com.drarivik.kbackup.aidl.IBackupEngine");
            mRemote.transact(24, parcel, parcel1, 0);
            parcel1.readException();
            int i = parcel1.readInt();
            if(i != 0)
                flag = true;
            return flag;
        }
        finally
        {
            parcel1.recycle();
            parcel.recycle();
        }
    }
    
    /**
     * Sends an int and a CategoryInfo under code 25, returns the remote's int, and may copy
     * changes made by the remote back into the same CategoryInfo object. The caller's object is
     * therefore both input and output.
     */
    @Override
    public final int addCategory(int i, CategoryInfo categoryinfo)
        throws RemoteException
    {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        // The result is declared outside the try block because it is returned only after the
        // finally block has recycled both parcels.
        int j;
        try
        {
            parcel.writeInterfaceToken("com.drarivik.kbackup.aidl.IBackupEngine");
            parcel.writeInt(i);
            // A Parcelable is preceded by a presence marker: 1 followed by the object's fields, or
            // 0 alone for null. The remote reads the marker first to decide whether any fields
            // follow.
            if(categoryinfo != null)
            {
                parcel.writeInt(1);
                categoryinfo.writeToParcel(parcel, 0);
            }
            else
            {
                parcel.writeInt(0);
            }
            mRemote.transact(25, parcel, parcel1, 0);
            parcel1.readException();
            // The reply holds the int result first, then a marker, then the updated object's
            // fields when the marker is nonzero. The reads must follow that order.
            j = parcel1.readInt();
            // A nonzero marker means the remote wrote the object back. Its fields are read into
            // the caller's existing instance, so the caller sees the remote's changes without a
            // new object being created.
            if(parcel1.readInt() != 0)
                categoryinfo.readFromParcel(parcel1);
        }
        finally
        {
            parcel1.recycle();
            parcel.recycle();
        }
        return j;
    }
    
    /**
     * Same layout as addCategory under code 26: int, marked CategoryInfo, then an int result
     * followed by an optional write-back into the caller's object.
     */
    @Override
    public final int updateCategory(int i, CategoryInfo categoryinfo)
        throws RemoteException
    {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        int j;
        try
        {
            parcel.writeInterfaceToken("com.drarivik.kbackup.aidl.IBackupEngine");
            parcel.writeInt(i);
            if(categoryinfo != null)
            {
                parcel.writeInt(1);
                categoryinfo.writeToParcel(parcel, 0);
            }
            else
            {
                parcel.writeInt(0);
            }
            mRemote.transact(26, parcel, parcel1, 0);
            parcel1.readException();
            // The result int comes before the write-back marker in the reply, so reading them in
            // the other order would mix up the two values.
            j = parcel1.readInt();
            if(parcel1.readInt() != 0)
                categoryinfo.readFromParcel(parcel1);
        }
        finally
        {
            parcel1.recycle();
            parcel.recycle();
        }
        return j;
    }
    
    /**
     * Reads a completion flag under code 27, where any nonzero reply means true.
     */
    @Override
    public final boolean isCompleted()
        throws RemoteException
    {
        boolean flag = false;
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try
        {
            parcel.writeInterfaceToken("com.drarivik.kbackup.aidl.IBackupEngine");
            mRemote.transact(27, parcel, parcel1, 0);
            parcel1.readException();
            int i = parcel1.readInt();
            if(i != 0)
                flag = true;
            return flag;
        }
        finally
        {
            parcel1.recycle();
            parcel.recycle();
        }
    }
    
    /**
     * Reads a paused flag under code 28, where any nonzero reply means true.
     */
    @Override
    public final boolean isPaused()
        throws RemoteException
    {
        boolean flag = false;
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try
        {
            parcel.writeInterfaceToken("com.drarivik.kbackup.aidl.IBackupEngine");
            mRemote.transact(28, parcel, parcel1, 0);
            parcel1.readException();
            int i = parcel1.readInt();
            if(i != 0)
                flag = true;
            return flag;
        }
        finally
        {
            parcel1.recycle();
            parcel.recycle();
        }
    }
    
    /**
     * Sends two ints under code 29 and returns the remote's count. The first parameter is written
     * first, so swapping the arguments would change the query.
     */
    @Override
    public final int countByCategory(int i, int j)
        throws RemoteException
    {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try
        {
            parcel.writeInterfaceToken("com.drarivik.kbackup.aidl.IBackupEngine");
            parcel.writeInt(i);
            parcel.writeInt(j);
            mRemote.transact(29, parcel, parcel1, 0);
            parcel1.readException();
            int k = parcel1.readInt();
            return k;
        }
        finally
        {
            parcel1.recycle();
            parcel.recycle();
        }
    }
    
    /**
     * Returns the remote's priority value under code 30, as a raw int.
     */
    @Override
    public final int getPriority()
        throws RemoteException
    {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try
        {
            parcel.writeInterfaceToken("com.drarivik.kbackup.aidl.IBackupEngine");
            mRemote.transact(30, parcel, parcel1, 0);
            parcel1.readException();
            int i = parcel1.readInt();
            return i;
        }
        finally
        {
            parcel1.recycle();
            parcel.recycle();
        }
    }
    
    /**
     * Returns the remote's maximum retry value under code 31, as a raw int.
     */
    @Override
    public final int getMaxRetry()
        throws RemoteException
    {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try
        {
            parcel.writeInterfaceToken("com.drarivik.kbackup.aidl.IBackupEngine");
            mRemote.transact(31, parcel, parcel1, 0);
            parcel1.readException();
            int i = parcel1.readInt();
            return i;
        }
        finally
        {
            parcel1.recycle();
            parcel.recycle();
        }
    }
    
    /**
     * Returns the remote's queue length under code 32, as a raw int.
     */
    @Override
    public final int getQueueLength()
        throws RemoteException
    {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try
        {
            parcel.writeInterfaceToken("com.drarivik.kbackup.aidl.IBackupEngine");
            mRemote.transact(32, parcel, parcel1, 0);
            parcel1.readException();
            int i = parcel1.readInt();
            return i;
        }
        finally
        {
            parcel1.recycle();
            parcel.recycle();
        }
    }
    
    /**
     * Asks the remote to save under code 33 and blocks until it replies. There is no result;
     * failures arrive through readException.
     */
    @Override
    public final void saveState()
        throws RemoteException
    {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try
        {
            parcel.writeInterfaceToken("com.drarivik.kbackup.aidl.IBackupEngine");
            mRemote.transact(33, parcel, parcel1, 0);
            parcel1.readException();
        }
        finally
        {
            parcel1.recycle();
            parcel.recycle();
        }
    }
    
    /**
     * Asks the remote to load under code 34. Like saveState, it returns nothing and waits for the
     * reply.
     */
    @Override
    public final void loadState()
        throws RemoteException
    {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try
        {
            parcel.writeInterfaceToken("com.drarivik.kbackup.aidl.IBackupEngine");
            mRemote.transact(34, parcel, parcel1, 0);
            parcel1.readException();
        }
        finally
        {
            parcel1.recycle();
            parcel.recycle();
        }
    }
    
    /**
     * Returns the remote's waiting count under code 35.
     */
    @Override
    public final int getWaitingCount()
        throws RemoteException
    {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try
        {
            parcel.writeInterfaceToken("com.drarivik.kbackup.aidl.IBackupEngine");
            mRemote.transact(35, parcel, parcel1, 0);
            parcel1.readException();
            int i = parcel1.readInt();
            return i;
        }
        finally
        {
            parcel1.recycle();
            parcel.recycle();
        }
    }
    
    /**
     * Same layout as addCategory under code 36. The int result is followed by an optional
     * write-back into the caller's CategoryInfo.
     */
    @Override
    public final int removeCategory(int i, CategoryInfo categoryinfo)
        throws RemoteException
    {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        int j;
        try
        {
            parcel.writeInterfaceToken("com.drarivik.kbackup.aidl.IBackupEngine");
            parcel.writeInt(i);
            if(categoryinfo != null)
            {
                parcel.writeInt(1);
                categoryinfo.writeToParcel(parcel, 0);
            }
            else
            {
                parcel.writeInt(0);
            }
            mRemote.transact(36, parcel, parcel1, 0);
            parcel1.readException();
            j = parcel1.readInt();
            // The caller's CategoryInfo is overwritten only when the remote sets the marker. When
            // the marker is 0, the object is left as it was sent.
            if(parcel1.readInt() != 0)
                categoryinfo.readFromParcel(parcel1);
        }
        finally
        {
            parcel1.recycle();
            parcel.recycle();
        }
        return j;
    }
    
    /**
     * Sends a path string, a flag and an array of long ids under code 37, and returns once the
     * remote has handled them.
     */
    @Override
    public final void backupFiles(String s, boolean flag, long al[])
        throws RemoteException
    {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        int i;
        try
        {
            parcel.writeInterfaceToken("com.drarivik.kbackup.aidl.IBackupEngine");
            parcel.writeString(s);
            // The boolean is encoded as 1 or 0 because it is written with writeInt. The remote has
            // to decode it the same way.
            if(flag)
                i = 1;
            else
                i = 0;
            parcel.writeInt(i);
            // The array is written with its length first, so an empty array and a null array reach
            // the remote as different values.
            parcel.writeLongArray(al);
            mRemote.transact(37, parcel, parcel1, 0);
            parcel1.readException();
        }
        finally
        {
            parcel1.recycle();
            parcel.recycle();
        }
    }
    
    /**
     * Returns the remote's running count under code 38.
     */
    @Override
    public final int getRunningCount()
        throws RemoteException
    {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try
        {
            parcel.writeInterfaceToken("com.drarivik.kbackup.aidl.IBackupEngine");
            mRemote.transact(38, parcel, parcel1, 0);
            parcel1.readException();
            int i = parcel1.readInt();
            return i;
        }
        finally
        {
            parcel1.recycle();
            parcel.recycle();
        }
    }
    
    /**
     * Returns the remote's finished count under code 39.
     */
    @Override
    public final int getFinishedCount()
        throws RemoteException
    {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try
        {
            parcel.writeInterfaceToken("com.drarivik.kbackup.aidl.IBackupEngine");
            mRemote.transact(39, parcel, parcel1, 0);
            parcel1.readException();
            int i = parcel1.readInt();
            return i;
        }
        finally
        {
            parcel1.recycle();
            parcel.recycle();
        }
    }
    
    /**
     * Sends a string and a CompressInfo under code 40. There is no int result, so the reply holds
     * only the write-back marker and, when it is nonzero, the updated object.
     */
    @Override
    public final void compressFile(String s, CompressInfo compressinfo)
        throws RemoteException
    {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try
        {
            parcel.writeInterfaceToken("com.drarivik.kbackup.aidl.IBackupEngine");
            parcel.writeString(s);
            if(compressinfo != null)
            {
                parcel.writeInt(1);
                compressinfo.writeToParcel(parcel, 0);
            }
            else
            {
                parcel.writeInt(0);
            }
            mRemote.transact(40, parcel, parcel1, 0);
            parcel1.readException();
            // With no result int ahead of it, the marker is the first value read after the
            // exception check. A nonzero marker refills the caller's CompressInfo in place.
            if(parcel1.readInt() != 0)
                compressinfo.readFromParcel(parcel1);
        }
        finally
        {
            parcel1.recycle();
            parcel.recycle();
        }
    }
    
    /**
     * Returns a map the remote builds under code 41, as a raw Map.
     */
    @Override
    public final Map getStatusMap()
        throws RemoteException
    {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try
        {
            parcel.writeInterfaceToken("com.drarivik.kbackup.aidl.IBackupEngine");
            mRemote.transact(41, parcel, parcel1, 0);
            parcel1.readException();
            // This class's loader is passed so that any Parcelable values in the map can be
            // recreated in this process. A loader that cannot see those classes would make the
            // read fail.
            Map hashmap = parcel1.readHashMap(getClass().getClassLoader());
            return hashmap;
        }
        finally
        {
            parcel1.recycle();
            parcel.recycle();
        }
    }
    
    /**
     * Returns a 64-bit size from code 42. It is read with readLong, so the remote has to write a
     * long and not an int.
     */
    @Override
    public final long queryTotalSize()
        throws RemoteException
    {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try
        {
            parcel.writeInterfaceToken("com.drarivik.kbackup.aidl.IBackupEngine");
            mRemote.transact(42, parcel, parcel1, 0);
            parcel1.readException();
            long l = parcel1.readLong();
            return l;
        }
        finally
        {
            parcel1.recycle();
            parcel.recycle();
        }
    }
    
    /**
     * Sends a long timestamp under code 43 and waits for the remote to accept it.
     */
    @Override
    public final void setLastBackupTime(long l)
        throws RemoteException
    {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try
        {
            parcel.writeInterfaceToken("com.drarivik.kbackup.aidl.IBackupEngine");
            parcel.writeLong(l);
            mRemote.transact(43, parcel, parcel1, 0);
            parcel1.readException();
        }
        finally
        {
            parcel1.recycle();
            parcel.recycle();
        }
    }
    
    /**
     * Sends a long value under code 44. It has the same layout as setLastBackupTime, and only the
     * code differs.
     */
    @Override
    public final void setLastTime(long l)
        throws RemoteException
    {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try
        {
            parcel.writeInterfaceToken("com.drarivik.kbackup.aidl.IBackupEngine");
            parcel.writeLong(l);
            mRemote.transact(44, parcel, parcel1, 0);
            parcel1.readException();
        }
        finally
        {
            parcel1.recycle();
            parcel.recycle();
        }
    }
    
    /**
     * Sends a long id and an int under code 45 and returns the remote's int. The long is written
     * first, which is the order the remote reads them in.
     */
    @Override
    public final int deleteItem(long l, int i)
        throws RemoteException
    {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try
        {
            parcel.writeInterfaceToken("com.drarivik.kbackup.aidl.IBackupEngine");
            parcel.writeLong(l);
            parcel.writeInt(i);
            mRemote.transact(45, parcel, parcel1, 0);
            parcel1.readException();
            int j = parcel1.readInt();
            return j;
        }
        finally
        {
            parcel1.recycle();
            parcel.recycle();
        }
    }
    
    /**
     * Sends a Picture with its presence marker, then an int, under code 46, and returns the
     * remote's int. Unlike the CategoryInfo calls, the Picture is not read back.
     */
    @Override
    public final int addPicture(Picture picture, int i)
        throws RemoteException
    {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try
        {
            parcel.writeInterfaceToken("com.drarivik.kbackup.aidl.IBackupEngine");
            if(picture != null)
            {
                parcel.writeInt(1);
                picture.writeToParcel(parcel, 0);
            }
            else
            {
                parcel.writeInt(0);
            }
            // The int follows the Picture's fields, so the remote can reach it only after it has
            // fully read the marker and the object.
            parcel.writeInt(i);
            mRemote.transact(46, parcel, parcel1, 0);
            parcel1.readException();
            int j = parcel1.readInt();
            return j;
        }
        finally
        {
            parcel1.recycle();
            parcel.recycle();
        }
    }
    
    /**
     * Tells the remote to start under code 47 and waits for it to return. Nothing is returned
     * here.
     */
    @Override
    public final void startBackup()
        throws RemoteException
    {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try
        {
            parcel.writeInterfaceToken("com.drarivik.kbackup.aidl.IBackupEngine");
            mRemote.transact(47, parcel, parcel1, 0);
            parcel1.readException();
        }
        finally
        {
            parcel1.recycle();
            parcel.recycle();
        }
    }
    
    /**
     * Sends an array of long ids under code 48 and returns the remote's int, such as a count of
     * the items affected.
     */
    @Override
    public final int deleteItemsById(long al[])
        throws RemoteException
    {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try
        {
            parcel.writeInterfaceToken("com.drarivik.kbackup.aidl.IBackupEngine");
            parcel.writeLongArray(al);
            mRemote.transact(48, parcel, parcel1, 0);
            parcel1.readException();
            int i = parcel1.readInt();
            return i;
        }
        finally
        {
            parcel1.recycle();
            parcel.recycle();
        }
    }
    
    /**
     * Sends an array of strings under code 49 and returns the remote's int. The array is written
     * with its length and then each string.
     */
    @Override
    public final int deleteItemsByPath(String as[])
        throws RemoteException
    {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try
        {
            parcel.writeInterfaceToken("com.drarivik.kbackup.aidl.IBackupEngine");
            parcel.writeStringArray(as);
            mRemote.transact(49, parcel, parcel1, 0);
            parcel1.readException();
            int i = parcel1.readInt();
            return i;
        }
        finally
        {
            parcel1.recycle();
            parcel.recycle();
        }
    }
    
    /**
     * Sends a flag under code 50, encoded as 1 or 0.
     */
    @Override
    public final void setAutoBackup(boolean flag)
        throws RemoteException
    {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        int i;
        try
        {
            parcel.writeInterfaceToken("com.drarivik.kbackup.aidl.IBackupEngine");
            if(flag)
                i = 1;
            else
                i = 0;
            parcel.writeInt(i);
            mRemote.transact(50, parcel, parcel1, 0);
            parcel1.readException();
        }
        finally
        {
            parcel1.recycle();
            parcel.recycle();
        }
    }
    
    /**
     * Sends one int key under code 51 and returns the remote's int state for it. It has the same
     * layout as getItemStatus but goes to a different code.
     */
    @Override
    public final int getItemState(int i)
        throws RemoteException
    {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try
        {
            parcel.writeInterfaceToken("com.drarivik.kbackup.aidl.IBackupEngine");
            parcel.writeInt(i);
            mRemote.transact(51, parcel, parcel1, 0);
            parcel1.readException();
            int j = parcel1.readInt();
            return j;
        }
        finally
        {
            parcel1.recycle();
            parcel.recycle();
        }
    }
    
    /**
     * Sends a login record as a marked Parcelable under code 52 and returns the remote's int. The
     * record is sent only one way and is not read back.
     */
    @Override
    public final int login(SSOLoginInfoItem ssologininfoitem)
        throws RemoteException
    {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try
        {
            parcel.writeInterfaceToken("com.drarivik.kbackup.aidl.IBackupEngine");
            // A null record is sent as the 0 marker alone, so the remote receives a null and no
            // fields.
            if(ssologininfoitem != null)
            {
                parcel.writeInt(1);
                ssologininfoitem.writeToParcel(parcel, 0);
            }
            else
            {
                parcel.writeInt(0);
            }
            mRemote.transact(52, parcel, parcel1, 0);
            parcel1.readException();
            int i = parcel1.readInt();
            return i;
        }
        finally
        {
            parcel1.recycle();
            parcel.recycle();
        }
    }
    
    /**
     * Asks the remote under code 53 to resume. It has no arguments or result and blocks until the
     * remote replies.
     */
    @Override
    public final void resumeHeldBackup()
        throws RemoteException
    {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try
        {
            parcel.writeInterfaceToken("com.drarivik.kbackup.aidl.IBackupEngine");
            mRemote.transact(53, parcel, parcel1, 0);
            parcel1.readException();
        }
        finally
        {
            parcel1.recycle();
            parcel.recycle();
        }
    }
    
    /**
     * Asks the remote under code 54 to hold. Like resumeHeldBackup, it has no arguments or result.
     */
    @Override
    public final void holdBackupForWifi()
        throws RemoteException
    {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try
        {
            parcel.writeInterfaceToken("com.drarivik.kbackup.aidl.IBackupEngine");
            mRemote.transact(54, parcel, parcel1, 0);
            parcel1.readException();
        }
        finally
        {
            parcel1.recycle();
            parcel.recycle();
        }
    }
    
    /**
     * Reads a running flag under code 55, where any nonzero reply means true.
     */
    @Override
    public final boolean isBackupRunning()
        throws RemoteException
    {
        boolean flag = false;
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try
        {
            parcel.writeInterfaceToken("com.drarivik.kbackup.aidl.IBackupEngine");
            mRemote.transact(55, parcel, parcel1, 0);
            parcel1.readException();
            int i = parcel1.readInt();
            if(i != 0)
                flag = true;
            return flag;
        }
        finally
        {
            parcel1.recycle();
            parcel.recycle();
        }
    }
    
    /**
     * Sends the same argument layout as backupFiles under code 56, but returns a boolean answer
     * from the remote instead of nothing.
     */
    @Override
    public final boolean checkBackupFiles(String s, boolean flag, long al[])
        throws RemoteException
    {
        // The default here is true and only a zero reply clears it, which gives the same result as
        // the other boolean getters. For example, a reply of 0 gives false and a reply of 7 gives
        // true.
        boolean flag1 = true;
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try
        {
            parcel.writeInterfaceToken("com.drarivik.kbackup.aidl.IBackupEngine");
            parcel.writeString(s);
            int i;
            if(flag)
                i = 1;
            else
                i = 0;
            parcel.writeInt(i);
            parcel.writeLongArray(al);
            mRemote.transact(56, parcel, parcel1, 0);
            parcel1.readException();
            int j = parcel1.readInt();
            if(j == 0)
                flag1 = false;
            return flag1;
        }
        finally
        {
            parcel1.recycle();
            parcel.recycle();
        }
    }
    
    /**
     * Returns a long timestamp from code 57, read with readLong to match a long written by the
     * remote.
     */
    @Override
    public final long getLastBackupTime()
        throws RemoteException
    {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try
        {
            parcel.writeInterfaceToken("com.drarivik.kbackup.aidl.IBackupEngine");
            mRemote.transact(57, parcel, parcel1, 0);
            parcel1.readException();
            long l = parcel1.readLong();
            return l;
        }
        finally
        {
            parcel1.recycle();
            parcel.recycle();
        }
    }
    
    /**
     * Sends a Video as a marked Parcelable under code 58 and returns the remote's int. The object
     * is not read back.
     */
    @Override
    public final int addVideo(Video video)
        throws RemoteException
    {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try
        {
            parcel.writeInterfaceToken("com.drarivik.kbackup.aidl.IBackupEngine");
            if(video != null)
            {
                parcel.writeInt(1);
                video.writeToParcel(parcel, 0);
            }
            else
            {
                parcel.writeInt(0);
            }
            mRemote.transact(58, parcel, parcel1, 0);
            parcel1.readException();
            int i = parcel1.readInt();
            return i;
        }
        finally
        {
            parcel1.recycle();
            parcel.recycle();
        }
    }
    
    /**
     * Sends one int key under code 59 and returns the remote's retry count for it.
     */
    @Override
    public final int getRetryCount(int i)
        throws RemoteException
    {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try
        {
            parcel.writeInterfaceToken("com.drarivik.kbackup.aidl.IBackupEngine");
            parcel.writeInt(i);
            mRemote.transact(59, parcel, parcel1, 0);
            parcel1.readException();
            int j = parcel1.readInt();
            return j;
        }
        finally
        {
            parcel1.recycle();
            parcel.recycle();
        }
    }
    
    /**
     * Sends one int key under code 60 and returns the remote's count for it.
     */
    @Override
    public final int getTypeCount(int i)
        throws RemoteException
    {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try
        {
            parcel.writeInterfaceToken("com.drarivik.kbackup.aidl.IBackupEngine");
            parcel.writeInt(i);
            mRemote.transact(60, parcel, parcel1, 0);
            parcel1.readException();
            int j = parcel1.readInt();
            return j;
        }
        finally
        {
            parcel1.recycle();
            parcel.recycle();
        }
    }
    
    /**
     * Sends an int key under code 61 and returns a long size. The request holds an int and the
     * reply a long, so their widths must match the remote side.
     */
    @Override
    public final long getSizeOfItem(int i)
        throws RemoteException
    {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try
        {
            parcel.writeInterfaceToken("com.drarivik.kbackup.aidl.IBackupEngine");
            parcel.writeInt(i);
            mRemote.transact(61, parcel, parcel1, 0);
            parcel1.readException();
            long l = parcel1.readLong();
            return l;
        }
        finally
        {
            parcel1.recycle();
            parcel.recycle();
        }
    }
    
    /**
     * Sends an int key under code 62 and returns a long time value for that key.
     */
    @Override
    public final long getTimeOfItem(int i)
        throws RemoteException
    {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try
        {
            parcel.writeInterfaceToken("com.drarivik.kbackup.aidl.IBackupEngine");
            parcel.writeInt(i);
            mRemote.transact(62, parcel, parcel1, 0);
            parcel1.readException();
            long l = parcel1.readLong();
            return l;
        }
        finally
        {
            parcel1.recycle();
            parcel.recycle();
        }
    }
    
    /**
     * Returns the remote's state as a raw int under code 63.
     */
    @Override
    public final int getBackupState()
        throws RemoteException
    {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try
        {
            parcel.writeInterfaceToken("com.drarivik.kbackup.aidl.IBackupEngine");
            mRemote.transact(63, parcel, parcel1, 0);
            parcel1.readException();
            int i = parcel1.readInt();
            return i;
        }
        finally
        {
            parcel1.recycle();
            parcel.recycle();
        }
    }
    
    /**
     * Returns the remote's progress as a raw int under code 64. No range is checked here.
     */
    @Override
    public final int getProgress()
        throws RemoteException
    {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try
        {
            parcel.writeInterfaceToken("com.drarivik.kbackup.aidl.IBackupEngine");
            mRemote.transact(64, parcel, parcel1, 0);
            parcel1.readException();
            int i = parcel1.readInt();
            return i;
        }
        finally
        {
            parcel1.recycle();
            parcel.recycle();
        }
    }
    
    /**
     * Returns the remote's pending count under code 65.
     */
    @Override
    public final int getPendingCount()
        throws RemoteException
    {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try
        {
            parcel.writeInterfaceToken("com.drarivik.kbackup.aidl.IBackupEngine");
            mRemote.transact(65, parcel, parcel1, 0);
            parcel1.readException();
            int i = parcel1.readInt();
            return i;
        }
        finally
        {
            parcel1.recycle();
            parcel.recycle();
        }
    }
    
    /**
     * Returns the remote's success count under code 66.
     */
    @Override
    public final int getSuccessCount()
        throws RemoteException
    {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try
        {
            parcel.writeInterfaceToken("com.drarivik.kbackup.aidl.IBackupEngine");
            mRemote.transact(66, parcel, parcel1, 0);
            parcel1.readException();
            int i = parcel1.readInt();
            return i;
        }
        finally
        {
            parcel1.recycle();
            parcel.recycle();
        }
    }
    
    /**
     * Returns the remote's failure count under code 67.
     */
    @Override
    public final int getFailCount()
        throws RemoteException
    {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try
        {
            parcel.writeInterfaceToken("com.drarivik.kbackup.aidl.IBackupEngine");
            mRemote.transact(67, parcel, parcel1, 0);
            parcel1.readException();
            int i = parcel1.readInt();
            return i;
        }
        finally
        {
            parcel1.recycle();
            parcel.recycle();
        }
    }
    
    /**
     * Returns the remote's video count under code 68.
     */
    @Override
    public final int getVideoCount()
        throws RemoteException
    {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try
        {
            parcel.writeInterfaceToken("com.drarivik.kbackup.aidl.IBackupEngine");
            mRemote.transact(68, parcel, parcel1, 0);
            parcel1.readException();
            int i = parcel1.readInt();
            return i;
        }
        finally
        {
            parcel1.recycle();
            parcel.recycle();
        }
    }
    
    /**
     * Returns the remote's picture count under code 69.
     */
    @Override
    public final int getPictureCount()
        throws RemoteException
    {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try
        {
            parcel.writeInterfaceToken("com.drarivik.kbackup.aidl.IBackupEngine");
            mRemote.transact(69, parcel, parcel1, 0);
            parcel1.readException();
            int i = parcel1.readInt();
            return i;
        }
        finally
        {
            parcel1.recycle();
            parcel.recycle();
        }
    }
    
    /**
     * Returns the remote's group count under code 70.
     */
    @Override
    public final int getGroupCount()
        throws RemoteException
    {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try
        {
            parcel.writeInterfaceToken("com.drarivik.kbackup.aidl.IBackupEngine");
            mRemote.transact(70, parcel, parcel1, 0);
            parcel1.readException();
            int i = parcel1.readInt();
            return i;
        }
        finally
        {
            parcel1.recycle();
            parcel.recycle();
        }
    }
    
    /**
     * Returns the remote's task count under code 71.
     */
    @Override
    public final int getTaskCount()
        throws RemoteException
    {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try
        {
            parcel.writeInterfaceToken("com.drarivik.kbackup.aidl.IBackupEngine");
            mRemote.transact(71, parcel, parcel1, 0);
            parcel1.readException();
            int i = parcel1.readInt();
            return i;
        }
        finally
        {
            parcel1.recycle();
            parcel.recycle();
        }
    }
    
    /**
     * Returns a list from code 72 as a raw List. Its element types depend on what the remote
     * wrote.
     */
    @Override
    public final List getVideoGroups()
        throws RemoteException
    {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try
        {
            parcel.writeInterfaceToken("com.drarivik.kbackup.aidl.IBackupEngine");
            mRemote.transact(72, parcel, parcel1, 0);
            parcel1.readException();
            // This class's loader lets Parcelable elements be recreated in this process. The same
            // approach is used by each list getter that follows.
            List arraylist = parcel1.readArrayList(getClass().getClassLoader());
            return arraylist;
        }
        finally
        {
            parcel1.recycle();
            parcel.recycle();
        }
    }
    
    /**
     * Returns a list from code 73, read with this class's loader.
     */
    @Override
    public final List getPictures()
        throws RemoteException
    {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try
        {
            parcel.writeInterfaceToken("com.drarivik.kbackup.aidl.IBackupEngine");
            mRemote.transact(73, parcel, parcel1, 0);
            parcel1.readException();
            List arraylist = parcel1.readArrayList(getClass().getClassLoader());
            return arraylist;
        }
        finally
        {
            parcel1.recycle();
            parcel.recycle();
        }
    }
    
    /**
     * Returns a list from code 74, read with this class's loader.
     */
    @Override
    public final List getItemList()
        throws RemoteException
    {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try
        {
            parcel.writeInterfaceToken("com.drarivik.kbackup.aidl.IBackupEngine");
            mRemote.transact(74, parcel, parcel1, 0);
            parcel1.readException();
            List arraylist = parcel1.readArrayList(getClass().getClassLoader());
            return arraylist;
        }
        finally
        {
            parcel1.recycle();
            parcel.recycle();
        }
    }
    
    /**
     * Returns a list from code 75, read with this class's loader.
     */
    @Override
    public final List getSubItemDetails()
        throws RemoteException
    {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try
        {
            parcel.writeInterfaceToken("com.drarivik.kbackup.aidl.IBackupEngine");
            mRemote.transact(75, parcel, parcel1, 0);
            parcel1.readException();
            List arraylist = parcel1.readArrayList(getClass().getClassLoader());
            return arraylist;
        }
        finally
        {
            parcel1.recycle();
            parcel.recycle();
        }
    }
    
    /**
     * Returns a list from code 76, read with this class's loader.
     */
    @Override
    public final List getCategories()
        throws RemoteException
    {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try
        {
            parcel.writeInterfaceToken("com.drarivik.kbackup.aidl.IBackupEngine");
            mRemote.transact(76, parcel, parcel1, 0);
            parcel1.readException();
            List arraylist = parcel1.readArrayList(getClass().getClassLoader());
            return arraylist;
        }
        finally
        {
            parcel1.recycle();
            parcel.recycle();
        }
    }
    
    /**
     * Returns a list from code 77, read with this class's loader.
     */
    @Override
    public final List getCompressedFiles()
        throws RemoteException
    {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try
        {
            parcel.writeInterfaceToken("com.drarivik.kbackup.aidl.IBackupEngine");
            mRemote.transact(77, parcel, parcel1, 0);
            parcel1.readException();
            List arraylist = parcel1.readArrayList(getClass().getClassLoader());
            return arraylist;
        }
        finally
        {
            parcel1.recycle();
            parcel.recycle();
        }
    }
    
    /**
     * Returns a list from code 78, read with this class's loader, and is the last list getter in
     * the class.
     */
    @Override
    public final List getPendingItems()
        throws RemoteException
    {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try
        {
            parcel.writeInterfaceToken("com.drarivik.kbackup.aidl.IBackupEngine");
            mRemote.transact(78, parcel, parcel1, 0);
            parcel1.readException();
            List arraylist = parcel1.readArrayList(getClass().getClassLoader());
            return arraylist;
        }
        finally
        {
            parcel1.recycle();
            parcel.recycle();
        }
    }
    
    /**
     * Asks the remote to clear under code 79. It has no arguments or result, and any failure
     * arrives through readException.
     */
    @Override
    public final void clearCache()
        throws RemoteException
    {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try
        {
            parcel.writeInterfaceToken("com.drarivik.kbackup.aidl.IBackupEngine");
            mRemote.transact(79, parcel, parcel1, 0);
            parcel1.readException();
        }
        finally
        {
            parcel1.recycle();
            parcel.recycle();
        }
    }
    
    /**
     * Asks the remote to reset under code 80, the highest code used here. Any method added later
     * needs a code that matches the remote side's dispatch.
     */
    @Override
    public final void resetState()
        throws RemoteException
    {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try
        {
            parcel.writeInterfaceToken("com.drarivik.kbackup.aidl.IBackupEngine");
            mRemote.transact(80, parcel, parcel1, 0);
            parcel1.readException();
        }
        finally
        {
            parcel1.recycle();
            parcel.recycle();
        }
    }
}
