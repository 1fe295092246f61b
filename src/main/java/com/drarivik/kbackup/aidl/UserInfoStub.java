/*
 * Service-side half of the Binder interface for BackupService. A concrete service extends
 * UserInfoStub, implements the BackupService methods and is handed out as a Binder. Incoming calls
 * arrive in onTransact, which checks the interface token, reads arguments in the order
 * UserInfoProxy wrote them, calls the matching method on this, then writes the no-exception header
 * followed by the result. Clients enter through asInterface, which returns the local object when
 * caller and service share a process and otherwise wraps the binder in a UserInfoProxy. The
 * descriptor and transaction codes are shared with the proxy and must stay in step with it.
 */
package com.drarivik.kbackup.aidl;

import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import java.util.List;
import java.util.Map;

/**
 * Abstract because the BackupService methods themselves are left to the subclass; this class
 * supplies only the Binder dispatch and the client lookup.
 */
public abstract class UserInfoStub extends Binder implements BackupService {

    /**
     * Descriptor used in three places: it is written as the token by every proxy call, checked
     * here by enforceInterface, and registered by attachInterface for queryLocalInterface.
     * Changing it on one side only makes every call fail the token check.
     */
    static final String IUSERINFO = "com.drarivik.kbackup.aidl.IUserInfo";

    /**
     * Codes run from 1 to 28, starting at IBinder.FIRST_CALL_TRANSACTION. Each code selects one
     * method both in the proxy's transact call and in the switch below. A switch cannot hold
     * duplicate labels, so two methods cannot share a value.
     */
    static final int TRANSACTION_updateCloudSpace = 1;
    static final int TRANSACTION_getTotalCount = 2;
    static final int TRANSACTION_getErrorCode = 3;
    static final int TRANSACTION_getStatus = 4;
    static final int TRANSACTION_getMode = 5;
    static final int TRANSACTION_removeFile = 6;
    static final int TRANSACTION_registerEntry = 7;
    static final int TRANSACTION_deleteItem = 8;
    static final int TRANSACTION_getState = 9;
    static final int TRANSACTION_getVersion = 10;
    static final int TRANSACTION_getRetryCount = 11;
    static final int TRANSACTION_deleteEntryInGroup = 12;
    static final int TRANSACTION_getQuota = 13;
    static final int TRANSACTION_checkPath = 14;
    static final int TRANSACTION_getDeviceId = 15;
    static final int TRANSACTION_getAccountName = 16;
    static final int TRANSACTION_resolveName = 17;
    static final int TRANSACTION_notifyChange = 18;
    static final int TRANSACTION_queryProperties = 19;
    static final int TRANSACTION_getDeviceCover = 20;
    static final int TRANSACTION_isEnabled = 21;
    static final int TRANSACTION_isConnected = 22;
    static final int TRANSACTION_listBackups = 23;
    static final int TRANSACTION_getCodes = 24;
    static final int TRANSACTION_isSyncing = 25;
    static final int TRANSACTION_deleteEntry = 26;
    static final int TRANSACTION_compareVersion = 27;
    static final int TRANSACTION_registerUri = 28;

    /**
     * Registering this object under the descriptor lets queryLocalInterface return it, which is
     * how asInterface recognises a same-process caller.
     */
    public UserInfoStub () {
        attachInterface(this, IUSERINFO);
    }

    /**
     * Null input yields null. An object found locally under the descriptor is returned directly,
     * so calls become plain method calls with no parceling. Any other binder, including a remote
     * one for which queryLocalInterface returns null, is wrapped in a new UserInfoProxy. The
     * instanceof test keeps a local interface of some other type under the same descriptor from
     * being cast.
     */
    public static BackupService asInterface (IBinder obj) {
        if (obj == null) {
            return null;
        }
        IInterface iface = obj.queryLocalInterface(IUSERINFO);
        if (iface != null && iface instanceof BackupService) {
            return (BackupService) iface;
        } else {
            return new UserInfoProxy(obj);
        }
    }

    /**
     * The stub is the Binder itself, so it returns this.
     */
    public IBinder asBinder () {
        return this;
    }

    /**
     * Each case follows one shape: check the token, read arguments in proxy order, call the
     * method, write the no-exception header, write the result, and return true to mark the code as
     * handled. An exception from the implementation is not caught here, so it leaves before
     * writeNoException runs.
     */
    public boolean onTransact (int code, Parcel data, Parcel reply, int flag) throws RemoteException {
        switch (code) {
            // Answers the framework's descriptor query with the same string the proxy sends. No
            // token check is done for this code.
            case INTERFACE_TRANSACTION:
                reply.writeString(IUSERINFO);
                return true;
            // Mirror of UserInfoProxy.updateCloudSpace. A 0 marker leaves param0 null, and the
            // method is then called with null.
            case TRANSACTION_updateCloudSpace: {
                data.enforceInterface(IUSERINFO);
                CloudSpaceInfo param0 = null;
                int result = 0;
                if (data.readInt() != 0) {
                    param0= CloudSpaceInfo.CREATOR.createFromParcel(data);
                }
                result = this.updateCloudSpace(param0);
                reply.writeNoException();
                reply.writeInt(result);
                // The argument, possibly changed by the method, is written back after the result
                // with PARCELABLE_WRITE_RETURN_VALUE. The proxy reads in the same order (result
                // int, marker, object) and copies the object into the caller's instance.
                if (param0 != null) {
                    reply.writeInt(1);
                    param0.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                } else {
                    reply.writeInt(0);
                }
                return true;
            }
            // The no-argument int getters all follow this case's shape; only the method called
            // differs.
            case TRANSACTION_getTotalCount: {
                data.enforceInterface(IUSERINFO);
                int result = 0;
                result = this.getTotalCount();
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            }
            case TRANSACTION_getErrorCode: {
                data.enforceInterface(IUSERINFO);
                int result = 0;
                result = this.getErrorCode();
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            }
            case TRANSACTION_getStatus: {
                data.enforceInterface(IUSERINFO);
                int result = 0;
                result = this.getStatus();
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            }
            case TRANSACTION_getMode: {
                data.enforceInterface(IUSERINFO);
                int result = 0;
                result = this.getMode();
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            }
            // The single string argument is read with readString, so a null sent by the proxy
            // reaches removeFile as null.
            case TRANSACTION_removeFile: {
                data.enforceInterface(IUSERINFO);
                String param0 = null;
                int result = 0;
                param0= data.readString();
                result = this.removeFile(param0);
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            }
            // The strings are read in the order the proxy wrote them: parentId, localPath,
            // cloudId.
            case TRANSACTION_registerEntry: {
                data.enforceInterface(IUSERINFO);
                String param0 = null;
                String param1 = null;
                String param2 = null;
                int result = 0;
                param0= data.readString();
                param1= data.readString();
                param2= data.readString();
                result = this.registerEntry(param0, param1, param2);
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            }
            case TRANSACTION_deleteItem: {
                data.enforceInterface(IUSERINFO);
                String param0 = null;
                int result = 0;
                param0= data.readString();
                result = this.deleteItem(param0);
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            }
            case TRANSACTION_getState: {
                data.enforceInterface(IUSERINFO);
                int result = 0;
                result = this.getState();
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            }
            // A String result is written with writeString, which accepts null, so a null return
            // passes through to the proxy.
            case TRANSACTION_getVersion: {
                data.enforceInterface(IUSERINFO);
                String result;
                result = this.getVersion();
                reply.writeNoException();
                reply.writeString(result);
                return true;
            }
            case TRANSACTION_getRetryCount: {
                data.enforceInterface(IUSERINFO);
                int result = 0;
                result = this.getRetryCount();
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            }
            case TRANSACTION_deleteEntryInGroup: {
                data.enforceInterface(IUSERINFO);
                String param0 = null;
                String param1 = null;
                String param2 = null;
                int result = 0;
                param0= data.readString();
                param1= data.readString();
                param2= data.readString();
                result = this.deleteEntryInGroup(param0, param1, param2);
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            }
            case TRANSACTION_getQuota: {
                data.enforceInterface(IUSERINFO);
                int result = 0;
                result = this.getQuota();
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            }
            case TRANSACTION_checkPath: {
                data.enforceInterface(IUSERINFO);
                String param0 = null;
                int result = 0;
                param0= data.readString();
                result = this.checkPath(param0);
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            }
            case TRANSACTION_getDeviceId: {
                data.enforceInterface(IUSERINFO);
                String result;
                result = this.getDeviceId();
                reply.writeNoException();
                reply.writeString(result);
                return true;
            }
            case TRANSACTION_getAccountName: {
                data.enforceInterface(IUSERINFO);
                String result;
                result = this.getAccountName();
                reply.writeNoException();
                reply.writeString(result);
                return true;
            }
            // The three ids are read in proxy order (deviceId, id, cloudId) before the string
            // answer is written.
            case TRANSACTION_resolveName: {
                data.enforceInterface(IUSERINFO);
                String param0 = null;
                String param1 = null;
                String param2 = null;
                String result;
                param0= data.readString();
                param1= data.readString();
                param2= data.readString();
                result = this.resolveName(param0, param1, param2);
                reply.writeNoException();
                reply.writeString(result);
                return true;
            }
            // Void method: only the no-exception header goes back. The proxy still reads it, so a
            // normal return is confirmed to the caller.
            case TRANSACTION_notifyChange: {
                data.enforceInterface(IUSERINFO);
                String param0 = null;
                String param1 = null;
                String param2 = null;
                String param3 = null;
                param0= data.readString();
                param1= data.readString();
                param2= data.readString();
                param3= data.readString();
                this.notifyChange(param0, param1, param2, param3);
                reply.writeNoException();
                return true;
            }
            // writeMap is paired with the proxy's readHashMap; the entries are decoded there with
            // the proxy's class loader.
            case TRANSACTION_queryProperties: {
                data.enforceInterface(IUSERINFO);
                String param0 = null;
                String param1 = null;
                Map result = null;
                param0= data.readString();
                param1= data.readString();
                result = this.queryProperties(param0, param1);
                reply.writeNoException();
                reply.writeMap(result);
                return true;
            }
            // A null result becomes a lone 0 marker, which makes the proxy return null without
            // touching DeviceCoverInfo.CREATOR.
            case TRANSACTION_getDeviceCover: {
                data.enforceInterface(IUSERINFO);
                DeviceCoverInfo result = null;
                result = this.getDeviceCover();
                reply.writeNoException();
                if (result != null) {
                    reply.writeInt(1);
                    result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                } else {
                    reply.writeInt(0);
                }
                return true;
            }
            // The boolean is sent as 1 or 0, and the proxy treats any nonzero value as true.
            case TRANSACTION_isEnabled: {
                data.enforceInterface(IUSERINFO);
                boolean result = false;
                result = this.isEnabled();
                reply.writeNoException();
                reply.writeInt((result ? 1 : 0));
                return true;
            }
            case TRANSACTION_isConnected: {
                data.enforceInterface(IUSERINFO);
                boolean result = false;
                result = this.isConnected();
                reply.writeNoException();
                reply.writeInt((result ? 1 : 0));
                return true;
            }
            // writeList is paired with the proxy's readArrayList.
            case TRANSACTION_listBackups: {
                data.enforceInterface(IUSERINFO);
                List result = null;
                result = this.listBackups();
                reply.writeNoException();
                reply.writeList(result);
                return true;
            }
            // writeIntArray puts the length first, which the proxy's createIntArray uses to size
            // the array it returns.
            case TRANSACTION_getCodes: {
                data.enforceInterface(IUSERINFO);
                String param0 = null;
                int[] result = null;
                param0= data.readString();
                result = this.getCodes(param0);
                reply.writeNoException();
                reply.writeIntArray(result);
                return true;
            }
            case TRANSACTION_isSyncing: {
                data.enforceInterface(IUSERINFO);
                boolean result = false;
                result = this.isSyncing();
                reply.writeNoException();
                reply.writeInt((result ? 1 : 0));
                return true;
            }
            case TRANSACTION_deleteEntry: {
                data.enforceInterface(IUSERINFO);
                String param0 = null;
                String param1 = null;
                int result = 0;
                param0= data.readString();
                param1= data.readString();
                result = this.deleteEntry(param0, param1);
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            }
            case TRANSACTION_compareVersion: {
                data.enforceInterface(IUSERINFO);
                String param0 = null;
                String param1 = null;
                int result = 0;
                param0= data.readString();
                param1= data.readString();
                result = this.compareVersion(param0, param1);
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            }
            // Two strings, then the Uri behind a presence marker; with a 0 marker, registerUri
            // receives a null Uri.
            case TRANSACTION_registerUri: {
                data.enforceInterface(IUSERINFO);
                String param0 = null;
                String param1 = null;
                Uri param2 = null;
                int result = 0;
                param0= data.readString();
                param1= data.readString();
                if (data.readInt() != 0) {
                    param2 = Uri.CREATOR.createFromParcel(data);
                }
                result = this.registerUri(param0, param1, param2);
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            }
        }
        // Codes not handled above, including unknown ones, fall through to Binder.onTransact,
        // which handles the framework's built-in codes and returns false for the rest.
        return super.onTransact(code, data, reply, flag);
    }
}
