/*
 * Client-side half of a Binder interface: it wraps a remote IBinder and turns each BackupService
 * call into one blocking transaction. Every method takes a request parcel and a reply parcel from
 * the pool. It writes the interface token, then its arguments in a fixed order, and sends them
 * with the matching TRANSACTION_ code. It then checks the reply for a reported exception before
 * reading the result. Parcels carry no field names, so this write order and the read order in
 * UserInfoStub.onTransact must stay identical, and so must the codes. Both parcels are recycled in
 * a finally block on every path.
 */
package com.drarivik.kbackup.aidl;

import static com.drarivik.kbackup.aidl.UserInfoStub.*;

import android.net.Uri;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;
import java.util.Map;

/**
 * UserInfoStub.asInterface creates this when the binder is not a local BackupService. The static
 * import of UserInfoStub supplies the descriptor and transaction codes, so both sides read the
 * same constants.
 */
final class UserInfoProxy implements BackupService {
    /**
     * The binder that every transaction goes through; it is set in the constructor and not
     * reassigned in this class.
     */
    private IBinder remote;
    UserInfoProxy (IBinder in) {
        this.remote = in;
    }

    /**
     * Returns the wrapped remote binder rather than this proxy, so code that passes the service on
     * hands over the real Binder handle.
     */
    public final IBinder asBinder () {
        return remote;
    }

    /**
     * The CloudSpaceInfo is both input and output: it is sent to the service, and whatever the
     * service writes back is copied into the same object.
     */
    public final int updateCloudSpace (CloudSpaceInfo cloudSpaceInfo) throws RemoteException {
        // Parcel.obtain reuses pooled parcels, which is why each one must be recycled exactly once
        // in the finally block below.
        Parcel realData = Parcel.obtain();
        Parcel replyData = Parcel.obtain();

        try {
            // The stub checks this token with enforceInterface and rejects the call before reading
            // any argument if the token is missing or differs.
            realData.writeInterfaceToken(IUSERINFO);
            // A leading int marks presence: 1 followed by the object's fields, or 0 alone for
            // null. The stub mirrors this when it decides whether to build a CloudSpaceInfo.
            if(cloudSpaceInfo != null) {
                realData.writeInt(1);
                cloudSpaceInfo.writeToParcel(realData, 0);
            } else {
                realData.writeInt(0);
            }
            // Flag 0 makes this a blocking call that returns only after the service has filled the
            // reply parcel.
            remote.transact(TRANSACTION_updateCloudSpace, realData, replyData, 0);
            // This must be read before the result because the stub writes its no-exception header
            // first. If the service side reported an exception, this line throws it instead of
            // letting the code read a result that was never written.
            replyData.readException();
            int ret = replyData.readInt();
            // The reply holds the int result, then a marker and, when the marker is 1, the updated
            // object. For a null argument the stub writes 0, so readFromParcel is not reached with
            // a null target.
            if(replyData.readInt() != 0) {
                cloudSpaceInfo.readFromParcel(replyData);
            }
            return ret;
        } finally {
            replyData.recycle();
            realData.recycle();
        }
    }

    /**
     * No-argument getter: only the token goes out, and one int comes back after the exception
     * header.
     */
    public final int getTotalCount ()  throws RemoteException {
        Parcel realData = Parcel.obtain();
        Parcel replyData = Parcel.obtain();

        try {
            realData.writeInterfaceToken(IUSERINFO);
            remote.transact(TRANSACTION_getTotalCount, realData, replyData, 0);
            replyData.readException();
            return replyData.readInt();
        } finally {
            replyData.recycle();
            realData.recycle();
        }
    }

    public final int getErrorCode ()  throws RemoteException {
        Parcel realData = Parcel.obtain();
        Parcel replyData = Parcel.obtain();

        try {
            realData.writeInterfaceToken(IUSERINFO);
            remote.transact(TRANSACTION_getErrorCode, realData, replyData, 0);
            replyData.readException();
            return replyData.readInt();
        } finally {
            replyData.recycle();
            realData.recycle();
        }
    }

    /**
     * Same shape as getTotalCount; only the transaction code differs, and that code is what
     * selects the method on the stub side.
     */
    public final int getStatus ()  throws RemoteException {
        Parcel realData = Parcel.obtain();
        Parcel replyData = Parcel.obtain();

        try {
            realData.writeInterfaceToken(IUSERINFO);
            remote.transact(TRANSACTION_getStatus, realData, replyData, 0);
            replyData.readException();
            return replyData.readInt();
        } finally {
            replyData.recycle();
            realData.recycle();
        }
    }

    public final int getMode ()  throws RemoteException {
        Parcel realData = Parcel.obtain();
        Parcel replyData = Parcel.obtain();

        try {
            realData.writeInterfaceToken(IUSERINFO);
            remote.transact(TRANSACTION_getMode, realData, replyData, 0);
            replyData.readException();
            return replyData.readInt();
        } finally {
            replyData.recycle();
            realData.recycle();
        }
    }

    /**
     * A null id is written as a null string, and the stub's readString yields null again.
     */
    public final int removeFile (String id) throws RemoteException {
        Parcel realData = Parcel.obtain();
        Parcel replyData = Parcel.obtain();

        try {
            realData.writeInterfaceToken(IUSERINFO);
            realData.writeString(id);
            remote.transact(TRANSACTION_removeFile, realData, replyData, 0);
            replyData.readException();
            return replyData.readInt();
        } finally {
            replyData.recycle();
            realData.recycle();
        }
    }

    /**
     * The stub reads these as param0, param1 and param2 in this exact order. All three are
     * strings, so swapping two writes here would compile and run but give the service the wrong
     * values.
     */
    public final int registerEntry (String parentId, String localPath , String cloudId) throws RemoteException {
        Parcel realData = Parcel.obtain();
        Parcel replyData = Parcel.obtain();

        try {
            realData.writeInterfaceToken(IUSERINFO);
            realData.writeString(parentId);
            realData.writeString(localPath);
            realData.writeString(cloudId);
            remote.transact(TRANSACTION_registerEntry, realData, replyData, 0);
            replyData.readException();
            return replyData.readInt();
        } finally {
            replyData.recycle();
            realData.recycle();
        }
    }

    public final int deleteItem (String entryId) throws RemoteException {
        Parcel realData = Parcel.obtain();
        Parcel replyData = Parcel.obtain();

        try {
            realData.writeInterfaceToken(IUSERINFO);
            realData.writeString(entryId);
            remote.transact(TRANSACTION_deleteItem, realData, replyData, 0);
            replyData.readException();
            return replyData.readInt();
        } finally {
            replyData.recycle();
            realData.recycle();
        }
    }

    public final int getState ()  throws RemoteException {
        Parcel realData = Parcel.obtain();
        Parcel replyData = Parcel.obtain();

        try {
            realData.writeInterfaceToken(IUSERINFO);
            remote.transact(TRANSACTION_getState, realData, replyData, 0);
            replyData.readException();
            return replyData.readInt();
        } finally {
            replyData.recycle();
            realData.recycle();
        }
    }

    /**
     * Reads a string instead of an int. The stub writes it with writeString, so a null returned by
     * the service arrives here as null.
     */
    public final String getVersion ()  throws RemoteException {
        Parcel realData = Parcel.obtain();
        Parcel replyData = Parcel.obtain();

        try {
            realData.writeInterfaceToken(IUSERINFO);
            remote.transact(TRANSACTION_getVersion, realData, replyData, 0);
            replyData.readException();
            return replyData.readString();
        } finally {
            replyData.recycle();
            realData.recycle();
        }
    }

    public final int getRetryCount ()  throws RemoteException {
        Parcel realData = Parcel.obtain();
        Parcel replyData = Parcel.obtain();

        try {
            realData.writeInterfaceToken(IUSERINFO);
            remote.transact(TRANSACTION_getRetryCount, realData, replyData, 0);
            replyData.readException();
            return replyData.readInt();
        } finally {
            replyData.recycle();
            realData.recycle();
        }
    }

    /**
     * The same positional rule as registerEntry applies: uniqueCode, then type, then timeStamp.
     */
    public final int deleteEntryInGroup (String uniqueCode ,  String type , String timeStamp) throws RemoteException {
        Parcel realData = Parcel.obtain();
        Parcel replyData = Parcel.obtain();

        try {
            realData.writeInterfaceToken(IUSERINFO);
            realData.writeString(uniqueCode);
            realData.writeString(type);
            realData.writeString(timeStamp);
            remote.transact(TRANSACTION_deleteEntryInGroup, realData, replyData, 0);
            replyData.readException();
            return replyData.readInt();
        } finally {
            replyData.recycle();
            realData.recycle();
        }
    }

    public final int getQuota ()  throws RemoteException {
        Parcel realData = Parcel.obtain();
        Parcel replyData = Parcel.obtain();

        try {
            realData.writeInterfaceToken(IUSERINFO);
            remote.transact(TRANSACTION_getQuota, realData, replyData, 0);
            replyData.readException();
            return replyData.readInt();
        } finally {
            replyData.recycle();
            realData.recycle();
        }
    }

    /**
     * The path is the only argument. The int result is passed through unchanged, and its meaning
     * comes from the service implementation.
     */
    public final int checkPath (String path) throws RemoteException {
        Parcel realData = Parcel.obtain();
        Parcel replyData = Parcel.obtain();

        try {
            realData.writeInterfaceToken(IUSERINFO);
            realData.writeString(path);
            remote.transact(TRANSACTION_checkPath, realData, replyData, 0);
            replyData.readException();
            return replyData.readInt();
        } finally {
            replyData.recycle();
            realData.recycle();
        }
    }

    public final String getDeviceId ()  throws RemoteException {
        Parcel realData = Parcel.obtain();
        Parcel replyData = Parcel.obtain();

        try {
            realData.writeInterfaceToken(IUSERINFO);
            remote.transact(TRANSACTION_getDeviceId, realData, replyData, 0);
            replyData.readException();
            return replyData.readString();
        } finally {
            replyData.recycle();
            realData.recycle();
        }
    }

    public final String getAccountName ()  throws RemoteException {
        Parcel realData = Parcel.obtain();
        Parcel replyData = Parcel.obtain();

        try {
            realData.writeInterfaceToken(IUSERINFO);
            remote.transact(TRANSACTION_getAccountName, realData, replyData, 0);
            replyData.readException();
            return replyData.readString();
        } finally {
            replyData.recycle();
            realData.recycle();
        }
    }

    /**
     * The three ids go out as deviceId, id, cloudId, and the answer comes back as a single string.
     */
    public final String resolveName (String deviceId ,  String id ,  String cloudId) throws RemoteException {
        Parcel realData = Parcel.obtain();
        Parcel replyData = Parcel.obtain();

        try {
            realData.writeInterfaceToken(IUSERINFO);
            realData.writeString(deviceId);
            realData.writeString(id);
            realData.writeString(cloudId);
            remote.transact(TRANSACTION_resolveName, realData, replyData, 0);
            replyData.readException();
            return replyData.readString();
        } finally {
            replyData.recycle();
            realData.recycle();
        }
    }

    /**
     * There is no return value, but the call still blocks for the reply and calls readException,
     * so a failure on the service side reaches the caller instead of being dropped.
     */
    public final void notifyChange (String atchFolderId ,  String type ,  String fileName ,  String deepLink) throws RemoteException {
        Parcel realData = Parcel.obtain();
        Parcel replyData = Parcel.obtain();

        try {
            realData.writeInterfaceToken(IUSERINFO);
            realData.writeString(atchFolderId);
            realData.writeString(type);
            realData.writeString(fileName);
            realData.writeString(deepLink);
            remote.transact(TRANSACTION_notifyChange, realData, replyData, 0);
            replyData.readException();
        } finally {
            replyData.recycle();
            realData.recycle();
        }
    }

    /**
     * The stub writes the map with writeMap. It is decoded with this class's loader so that values
     * of the package's own Parcelable types can be resolved.
     */
    public final Map queryProperties (String type , String key) throws RemoteException {
        Parcel realData = Parcel.obtain();
        Parcel replyData = Parcel.obtain();

        try {
            realData.writeInterfaceToken(IUSERINFO);
            realData.writeString(type);
            realData.writeString(key);
            remote.transact(TRANSACTION_queryProperties, realData, replyData, 0);
            replyData.readException();
            return replyData.readHashMap(this.getClass().getClassLoader());
        } finally {
            replyData.recycle();
            realData.recycle();
        }
    }

    /**
     * Returns null when the stub sent a 0 marker for an absent result. Otherwise
     * DeviceCoverInfo.CREATOR rebuilds the object from the rest of the reply.
     */
    public final DeviceCoverInfo getDeviceCover ()  throws RemoteException {
        Parcel realData = Parcel.obtain();
        Parcel replyData = Parcel.obtain();

        try {
            realData.writeInterfaceToken(IUSERINFO);
            remote.transact(TRANSACTION_getDeviceCover, realData, replyData, 0);
            replyData.readException();
            if (replyData.readInt() != 0) {
                return  DeviceCoverInfo.CREATOR.createFromParcel(replyData);
            }
            return null;
        } finally {
            replyData.recycle();
            realData.recycle();
        }
    }

    /**
     * Booleans travel as ints: the stub writes 1 for true and 0 for false, and any nonzero value
     * reads back as true.
     */
    public final boolean isEnabled () throws RemoteException {
        Parcel realData = Parcel.obtain();
        Parcel replyData = Parcel.obtain();

        try {
            realData.writeInterfaceToken(IUSERINFO);
            remote.transact(TRANSACTION_isEnabled, realData, replyData, 0);
            replyData.readException();
            return (0 != replyData.readInt());
        } finally {
            replyData.recycle();
            realData.recycle();
        }
    }

    public final boolean isConnected () throws RemoteException {
        Parcel realData = Parcel.obtain();
        Parcel replyData = Parcel.obtain();

        try {
            realData.writeInterfaceToken(IUSERINFO);
            remote.transact(TRANSACTION_isConnected, realData, replyData, 0);
            replyData.readException();
            return (0 != replyData.readInt());
        } finally {
            replyData.recycle();
            realData.recycle();
        }
    }

    /**
     * As with queryProperties, elements are decoded with this class's loader; the stub writes the
     * list with writeList.
     */
    public final List listBackups ()  throws RemoteException {
        Parcel realData = Parcel.obtain();
        Parcel replyData = Parcel.obtain();

        try {
            realData.writeInterfaceToken(IUSERINFO);
            remote.transact(TRANSACTION_listBackups, realData, replyData, 0);
            replyData.readException();
            return replyData.readArrayList(this.getClass().getClassLoader());
        } finally {
            replyData.recycle();
            realData.recycle();
        }
    }

    /**
     * createIntArray reads the length that the stub's writeIntArray put first and fills a new
     * array of that size. For example, a length of 3 followed by three ints yields a 3-element
     * array.
     */
    public final int[] getCodes (String type)  throws RemoteException  {
        Parcel realData = Parcel.obtain();
        Parcel replyData = Parcel.obtain();

        try {
            realData.writeInterfaceToken(IUSERINFO);
            realData.writeString(type);
            remote.transact(TRANSACTION_getCodes, realData, replyData, 0);
            replyData.readException();
            return replyData.createIntArray();
        } finally {
            replyData.recycle();
            realData.recycle();
        }
    }

    public final boolean isSyncing ()  throws RemoteException {
        Parcel realData = Parcel.obtain();
        Parcel replyData = Parcel.obtain();

        try {
            realData.writeInterfaceToken(IUSERINFO);
            remote.transact(TRANSACTION_isSyncing, realData, replyData, 0);
            replyData.readException();
            return (0 != replyData.readInt());
        } finally {
            replyData.recycle();
            realData.recycle();
        }
    }

    /**
     * The id is written before the deviceId, matching the stub's param0 and param1.
     */
    public final int deleteEntry (String id , String deviceId) throws RemoteException {
        Parcel realData = Parcel.obtain();
        Parcel replyData = Parcel.obtain();

        try {
            realData.writeInterfaceToken(IUSERINFO);
            realData.writeString(id);
            realData.writeString(deviceId);
            remote.transact(TRANSACTION_deleteEntry, realData, replyData, 0);
            replyData.readException();
            return replyData.readInt();
        } finally {
            replyData.recycle();
            realData.recycle();
        }
    }

    public final int compareVersion (String version , String versionCompare) throws RemoteException {
        Parcel realData = Parcel.obtain();
        Parcel replyData = Parcel.obtain();

        try {
            realData.writeInterfaceToken(IUSERINFO);
            realData.writeString(version);
            realData.writeString(versionCompare);
            remote.transact(TRANSACTION_compareVersion, realData, replyData, 0);
            replyData.readException();
            return replyData.readInt();
        } finally {
            replyData.recycle();
            realData.recycle();
        }
    }

    /**
     * The Uri uses the same presence marker as updateCloudSpace: 1 plus the Uri's parcel form, or
     * 0 for null. The stub rebuilds the Uri with Uri.CREATOR only when the marker is nonzero.
     */
    public final int registerUri (String entryId ,  String localPath ,  Uri destUri) throws RemoteException {
        Parcel realData = Parcel.obtain();
        Parcel replyData = Parcel.obtain();

        try {
            realData.writeInterfaceToken(IUSERINFO);
            realData.writeString(entryId);
            realData.writeString(localPath);
            if(destUri != null) {
                realData.writeInt(1);
                destUri.writeToParcel(realData, 0);
            } else {
                realData.writeInt(0);
            }
            remote.transact(TRANSACTION_registerUri, realData, replyData, 0);
            replyData.readException();
            return replyData.readInt();
        } finally {
            replyData.recycle();
            realData.recycle();
        }
    }

}
