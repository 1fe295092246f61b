/*
 * Receives Binder transactions for the backup engine interface and turns each one into a call on
 * the abstract IBackupService methods that a subclass implements. A transaction code picks the
 * method. The stub checks the interface token, reads the arguments from the incoming Parcel in a
 * fixed order, calls the method, then writes a no-exception header and the result into the reply.
 * asInterface does the reverse for clients: it hands back the local object when the binder lives
 * in the same process and a BackupEngineProxy otherwise. The descriptor string registered in the
 * constructor, checked in every case and queried in asInterface must stay identical for these
 * paths to meet.
 */
package com.drarivik.kbackup.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.drarivik.user.core.sdk.ssologin.SSOLoginInfoItem;

import java.util.List;
import java.util.Map;

/**
 * Subclasses supply the service logic, while this class only unmarshals and marshals. Because it
 * is a Binder, one instance can be handed across processes. Incoming remote calls arrive on Binder
 * threads, so the implementing methods may run concurrently with each other.
 */
public abstract class BackupEngineStub extends Binder implements IBackupService {

    public BackupEngineStub() {
        // Registers this object under the descriptor so that queryLocalInterface on this binder
        // returns it. This lets asInterface skip the proxy for in-process callers; without it,
        // every caller would get a proxy.
        this.attachInterface(this, "com.drarivik.kbackup.aidl.IBackupEngine");
    }

    /**
     * Converts a raw binder from a service connection into the interface, and a null binder gives
     * null. If the binder answers queryLocalInterface with an IBackupService for the descriptor,
     * that same object is returned and calls are direct Java calls with no parcelling. Otherwise a
     * BackupEngineProxy wraps the binder and sends each call as a transaction.
     */
    public static IBackupService asInterface(IBinder obj) {
        // The lookup runs up to three times. The instanceof test keeps a local object that is
        // registered under this descriptor but has another type from being cast, and sends it to
        // the proxy branch instead.
        IBackupService result = (obj == null) ? null : (
                (obj.queryLocalInterface("com.drarivik.kbackup.aidl.IBackupEngine") != null
                        && obj.queryLocalInterface("com.drarivik.kbackup.aidl.IBackupEngine") instanceof IBackupService) ?
                        (IBackupService) obj.queryLocalInterface("com.drarivik.kbackup.aidl.IBackupEngine")
                        : new BackupEngineProxy(obj));
        return result;
    }

    @Override
    public IBinder asBinder() {
        // Returns itself, since the stub is already the binder that gets parcelled when this
        // service object is passed to another process.
        return this;
    }

    /**
     * Dispatches one incoming transaction, and each handled case returns true so the framework
     * sends the filled reply back to the caller. In every case the argument reads must mirror what
     * the caller wrote after the interface token, type for type and in the same order. Reading an
     * int where a string was written shifts every later read and yields wrong values rather than
     * an error.
     */
    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Codes 1 through 80 each map to one method, and the caller must use the same number for
        // the same method. Inserting or renumbering a case changes which method an existing client
        // reaches.
        switch (code) {
            case 1:
                // enforceInterface reads the token the caller wrote first and throws
                // SecurityException if it is not this descriptor. This stops a parcel meant for
                // another interface from being parsed as arguments here.
                data.enforceInterface("com.drarivik.kbackup.aidl.IBackupEngine");
                // The callback arrives as a binder reference rather than as data, so the engine
                // can later call back into the client's process.
                IBinder _arg0 = data.readStrongBinder();
                // Makes the same local-or-proxy choice as asInterface, but keyed on the callback's
                // own descriptor. A callback from this process is used directly, while one from
                // elsewhere is wrapped in EngineCallbackProxy. A null binder passes null to
                // addItem.
                IEngineService _arg0_0 = _arg0 == null ? null : ((_arg0.queryLocalInterface("com.drarivik.kbackup.aidl.IEngineCallback") != null
                        && _arg0.queryLocalInterface("com.drarivik.kbackup.aidl.IEngineCallback") instanceof IEngineService) ?
                        (IEngineService) _arg0.queryLocalInterface("com.drarivik.kbackup.aidl.IEngineCallback")
                        : new EngineCallbackProxy(_arg0));
                int _result0 = this.addItem(_arg0_0);
                // writeNoException must come before any result. The caller reads this header first
                // to learn whether the remote method threw, and only then reads the int that
                // follows.
                reply.writeNoException();
                reply.writeInt(_result0);
                return true;
            case 2:
                data.enforceInterface("com.drarivik.kbackup.aidl.IBackupEngine");
                // Cases 2 to 6 take no arguments and return a binder. writeStrongBinder lets the
                // receiving process get a live reference it can transact on, and a null return is
                // written as a null binder.
                IBinder _result1 = getServiceBinder();
                reply.writeNoException();
                reply.writeStrongBinder(_result1);
                return true;
            case 3:
                data.enforceInterface("com.drarivik.kbackup.aidl.IBackupEngine");
                IBinder _result2 = getCallbackBinder();
                reply.writeNoException();
                reply.writeStrongBinder(_result2);
                return true;
            case 4:
                data.enforceInterface("com.drarivik.kbackup.aidl.IBackupEngine");
                IBinder _result3 = getNotifyBinder();
                reply.writeNoException();
                reply.writeStrongBinder(_result3);
                return true;
            case 5:
                data.enforceInterface("com.drarivik.kbackup.aidl.IBackupEngine");
                IBinder _result4 = getMonitorBinder();
                reply.writeNoException();
                reply.writeStrongBinder(_result4);
                return true;
            case 6:
                data.enforceInterface("com.drarivik.kbackup.aidl.IBackupEngine");
                IBinder _result5 = getDataBinder();
                reply.writeNoException();
                reply.writeStrongBinder(_result5);
                return true;
            case 7:
                data.enforceInterface("com.drarivik.kbackup.aidl.IBackupEngine");
                // Cases 7, 16, 17, 18, 21, 51, 59, 60, 61 and 62 each read one int key and return
                // one value. The key is passed through unchanged, with no range check here.
                int _arg0_7 = data.readInt();
                int tmp7 = this.countByType(_arg0_7);
                reply.writeNoException();
                reply.writeInt(tmp7);
                return true;
            case 8:
                data.enforceInterface("com.drarivik.kbackup.aidl.IBackupEngine");
                int tmp8 = this.getCurrentState();
                reply.writeNoException();
                reply.writeInt(tmp8);
                return true;
            case 9:
                data.enforceInterface("com.drarivik.kbackup.aidl.IBackupEngine");
                int tmp9 = this.getErrorCount();
                reply.writeNoException();
                reply.writeInt(tmp9);
                return true;
            case 10:
                data.enforceInterface("com.drarivik.kbackup.aidl.IBackupEngine");
                int tmp10 = this.getTotalCount();
                reply.writeNoException();
                reply.writeInt(tmp10);
                return true;
            case 11:
                data.enforceInterface("com.drarivik.kbackup.aidl.IBackupEngine");
                // Booleans travel as ints, with true written as 1 and false as 0, so a caller
                // should treat any nonzero int as true. For example, when isRunning returns true,
                // the int 1 follows the header.
                int tmp11 = this.isRunning() ? 1 : 0;
                reply.writeNoException();
                reply.writeInt(tmp11);
                return true;
            case 12:
                data.enforceInterface("com.drarivik.kbackup.aidl.IBackupEngine");
                // Void methods write only the no-exception header. The caller still waits for this
                // reply unless it sent the transaction as one-way.
                this.refresh();
                reply.writeNoException();
                return true;
            case 13:
                data.enforceInterface("com.drarivik.kbackup.aidl.IBackupEngine");
                // The four strings and the int are read in the exact order of the method's
                // parameters. readString yields null wherever the caller wrote a null string.
                String _arg0_13 = data.readString();
                String _arg1 = data.readString();
                String _arg2 = data.readString();
                String _arg3 = data.readString();
                int _arg4 = data.readInt();
                int tmp13 = this.addBackupTask(_arg0_13, _arg1, _arg2, _arg3, _arg4);
                reply.writeNoException();
                reply.writeInt(tmp13);
                return true;
            case 14:
                data.enforceInterface("com.drarivik.kbackup.aidl.IBackupEngine");
                String _arg0_14 = data.readString();
                String _arg1_0 = data.readString();
                String _arg2_0 = data.readString();
                String _arg3_0 = data.readString();
                String _arg4_0 = data.readString();
                int _arg5 = data.readInt();
                // Works like case 13 but reads one more string before the trailing int. The two
                // cases must keep separate codes because their argument layouts differ.
                int tmp14 = this.addBackupTaskWithOptions(_arg0_14, _arg1_0, _arg2_0, _arg3_0, _arg4_0, _arg5);
                reply.writeNoException();
                reply.writeInt(tmp14);
                return true;
            case 15:
                data.enforceInterface("com.drarivik.kbackup.aidl.IBackupEngine");
                int tmp15 = this.getNetworkType();
                reply.writeNoException();
                reply.writeInt(tmp15);
                return true;
            case 16:
                data.enforceInterface("com.drarivik.kbackup.aidl.IBackupEngine");
                // Reads the category key before calling getCategoryState, and the result goes back
                // as a plain int.
                int tmp16 = data.readInt();
                int tmp17 = this.getCategoryState(tmp16);
                reply.writeNoException();
                reply.writeInt(tmp17);
                return true;
            case 17:
                data.enforceInterface("com.drarivik.kbackup.aidl.IBackupEngine");
                int tmp18 = data.readInt();
                int tmp19 = this.isTypeEnabled(tmp18) ? 1 : 0;
                reply.writeNoException();
                reply.writeInt(tmp19);
                return true;
            case 18:
                data.enforceInterface("com.drarivik.kbackup.aidl.IBackupEngine");
                int tmp20 = data.readInt();
                int tmp21 = this.isItemSelected(tmp20) ? 1 : 0;
                reply.writeNoException();
                reply.writeInt(tmp21);
                return true;
            case 19:
                data.enforceInterface("com.drarivik.kbackup.aidl.IBackupEngine");
                int tmp22 = this.isWifiOnly() ? 1 : 0;
                reply.writeNoException();
                reply.writeInt(tmp22);
                return true;
            case 20:
                data.enforceInterface("com.drarivik.kbackup.aidl.IBackupEngine");
                int _arg0_20 = data.readInt();
                IBinder _arg1_1 = data.readStrongBinder();
                // Reads a DataChangeCallback with the same local-or-proxy pattern, keyed on its
                // own descriptor. queryByFilter receives it together with the int read just before
                // it.
                DataChangeCallback _arg1_1_0 = _arg1_1 == null ? null : ((_arg1_1.queryLocalInterface("com.drarivik.kbackup.aidl.IOnDataChangeCallback") != null && _arg1_1.queryLocalInterface("com.drarivik.kbackup.aidl.IOnDataChangeCallback") instanceof DataChangeCallback) ? (DataChangeCallback) _arg1_1.queryLocalInterface("com.drarivik.kbackup.aidl.IOnDataChangeCallback") : new DataChangeCallbackProxy(_arg1_1));
                int tmp23 = this.queryByFilter(_arg0_20, _arg1_1_0);
                reply.writeNoException();
                reply.writeInt(tmp23);
                return true;
            case 21:
                data.enforceInterface("com.drarivik.kbackup.aidl.IBackupEngine");
                int _arg0_21 = data.readInt();
                int tmp24 = this.getItemStatus(_arg0_21);
                reply.writeNoException();
                reply.writeInt(tmp24);
                return true;
            case 22:
                data.enforceInterface("com.drarivik.kbackup.aidl.IBackupEngine");
                int tmp25 = this.isChargingOnly() ? 1 : 0;
                reply.writeNoException();
                reply.writeInt(tmp25);
                return true;
            case 23:
                data.enforceInterface("com.drarivik.kbackup.aidl.IBackupEngine");
                int tmp26 = this.isAutoStart() ? 1 : 0;
                reply.writeNoException();
                reply.writeInt(tmp26);
                return true;
            case 24:
                data.enforceInterface("com.drarivik.kbackup.aidl.IBackupEngine");
                int tmp27 = this.isNotifyEnabled() ? 1 : 0;
                reply.writeNoException();
                reply.writeInt(tmp27);
                return true;
            case 25:
                data.enforceInterface("com.drarivik.kbackup.aidl.IBackupEngine");
                int _arg0_26 = data.readInt();
                // Parcelable arguments are preceded by a presence flag. A flag of 0 means null, so
                // createFromParcel is skipped and addCategory gets null; any nonzero value means
                // the object's fields follow immediately.
                CategoryInfo _arg1_2 = null;
                if (data.readInt() != 0) {
                    _arg1_2 = CategoryInfo.CREATOR.createFromParcel(data);
                }
                // The CategoryInfo is passed in and then written back, so any changes addCategory
                // makes to it reach the caller. This in-out pattern repeats in cases 26, 36 and
                // 40.
                int tmp28 = this.addCategory(_arg0_26, _arg1_2);
                reply.writeNoException();
                reply.writeInt(tmp28);
                // After the int result, the reply carries a flag and then the object again. With a
                // non-null category the reply is: header, result int, 1, then the category's
                // current fields. With a null one it is: header, result int, 0. The caller must
                // read in that same order.
                if (_arg1_2 != null) {
                    reply.writeInt(1);
                    // Flag 1 here is Parcelable.PARCELABLE_WRITE_RETURN_VALUE, which tells
                    // writeToParcel that the object is being written as a return value.
                    _arg1_2.writeToParcel(reply, 1);
                } else {
                    reply.writeInt(0);
                }
                return true;
            case 26:
                data.enforceInterface("com.drarivik.kbackup.aidl.IBackupEngine");
                int _arg0_27 = data.readInt();
                CategoryInfo _arg1_3 = null;
                if (data.readInt() != 0) {
                    _arg1_3 = CategoryInfo.CREATOR.createFromParcel(data);
                }
                // Uses the same layout as case 25, but the int code and the category go to
                // updateCategory.
                int tmp29 = this.updateCategory(_arg0_27, _arg1_3);
                reply.writeNoException();
                reply.writeInt(tmp29);
                if (_arg1_3 != null) {
                    reply.writeInt(1);
                    _arg1_3.writeToParcel(reply, 1);
                } else {
                    reply.writeInt(0);
                }
                return true;
            case 27:
                data.enforceInterface("com.drarivik.kbackup.aidl.IBackupEngine");
                int tmp30 = this.isCompleted() ? 1 : 0;
                reply.writeNoException();
                reply.writeInt(tmp30);
                return true;
            case 28:
                data.enforceInterface("com.drarivik.kbackup.aidl.IBackupEngine");
                int tmp31 = this.isPaused() ? 1 : 0;
                reply.writeNoException();
                reply.writeInt(tmp31);
                return true;
            case 29:
                data.enforceInterface("com.drarivik.kbackup.aidl.IBackupEngine");
                int _arg0_30 = data.readInt();
                int _arg1_4 = data.readInt();
                // Two ints are read in parameter order and passed to countByCategory unchanged.
                int tmp33 = this.countByCategory(_arg0_30, _arg1_4);
                reply.writeNoException();
                reply.writeInt(tmp33);
                return true;
            case 30:
                data.enforceInterface("com.drarivik.kbackup.aidl.IBackupEngine");
                int tmp34 = this.getPriority();
                reply.writeNoException();
                reply.writeInt(tmp34);
                return true;
            case 31:
                data.enforceInterface("com.drarivik.kbackup.aidl.IBackupEngine");
                int tmp35 = this.getMaxRetry();
                reply.writeNoException();
                reply.writeInt(tmp35);
                return true;
            case 32:
                data.enforceInterface("com.drarivik.kbackup.aidl.IBackupEngine");
                int tmp36 = this.getQueueLength();
                reply.writeNoException();
                reply.writeInt(tmp36);
                return true;
            case 33:
                data.enforceInterface("com.drarivik.kbackup.aidl.IBackupEngine");
                // saveState, and loadState in case 34, take nothing and return nothing over the
                // wire. Whatever they save or load stays inside the implementation.
                this.saveState();
                reply.writeNoException();
                return true;
            case 34:
                data.enforceInterface("com.drarivik.kbackup.aidl.IBackupEngine");
                this.loadState();
                reply.writeNoException();
                return true;
            case 35:
                data.enforceInterface("com.drarivik.kbackup.aidl.IBackupEngine");
                int tmp37 = this.getWaitingCount();
                reply.writeNoException();
                reply.writeInt(tmp37);
                return true;
            case 36:
                data.enforceInterface("com.drarivik.kbackup.aidl.IBackupEngine");
                int _arg0_37 = data.readInt();
                CategoryInfo _arg1_5 = null;
                if (data.readInt() != 0) {
                    _arg1_5 = CategoryInfo.CREATOR.createFromParcel(data);
                }
                // Uses the same in-out layout again: the category object, if one was sent, is
                // written back after removeCategory returns.
                int tmp38 = this.removeCategory(_arg0_37, _arg1_5);
                reply.writeNoException();
                reply.writeInt(tmp38);
                if (_arg1_5 != null) {
                    reply.writeInt(1);
                    _arg1_5.writeToParcel(reply, 1);
                } else {
                    reply.writeInt(0);
                }
                return true;
            case 37:
                data.enforceInterface("com.drarivik.kbackup.aidl.IBackupEngine");
                String _arg0_38 = data.readString();
                // A boolean argument is read as an int and counts as true for any nonzero value.
                boolean _arg1_6 = data.readInt() != 0;
                // createLongArray reads a length and then that many longs. A negative length,
                // written for a null array, gives null here, so backupFiles can receive null.
                long[] _arg2_1 = data.createLongArray();
                this.backupFiles(_arg0_38, _arg1_6, _arg2_1);
                reply.writeNoException();
                return true;
            case 38:
                data.enforceInterface("com.drarivik.kbackup.aidl.IBackupEngine");
                int tmp39 = this.getRunningCount();
                reply.writeNoException();
                reply.writeInt(tmp39);
                return true;
            case 39:
                data.enforceInterface("com.drarivik.kbackup.aidl.IBackupEngine");
                int tmp40 = this.getFinishedCount();
                reply.writeNoException();
                reply.writeInt(tmp40);
                return true;
            case 40:
                data.enforceInterface("com.drarivik.kbackup.aidl.IBackupEngine");
                String _arg0_41 = data.readString();
                CompressInfo _arg1_7 = null;
                if (data.readInt() != 0) {
                    _arg1_7 = CompressInfo.CREATOR.createFromParcel(data);
                }
                // compressFile returns nothing, so the CompressInfo written back after the header
                // is its only output to the caller. When no CompressInfo was sent, the reply
                // carries just the flag 0.
                this.compressFile(_arg0_41, _arg1_7);
                reply.writeNoException();
                if (_arg1_7 != null) {
                    reply.writeInt(1);
                    _arg1_7.writeToParcel(reply, 1);
                } else {
                    reply.writeInt(0);
                }
                return true;
            case 41:
                data.enforceInterface("com.drarivik.kbackup.aidl.IBackupEngine");
                // The map comes straight from getStatusMap and is written as it stands.
                Map tmp41 = this.getStatusMap();
                reply.writeNoException();
                // writeMap writes each key and value with Parcel.writeValue. Every entry must
                // therefore be a type Parcel can write, or the write throws at run time.
                reply.writeMap(tmp41);
                return true;
            case 42:
                data.enforceInterface("com.drarivik.kbackup.aidl.IBackupEngine");
                long tmp42 = this.queryTotalSize();
                reply.writeNoException();
                // Sizes and times are longs written with writeLong, and cases 57, 61 and 62 use
                // the same form.
                reply.writeLong(tmp42);
                return true;
            case 43:
                data.enforceInterface("com.drarivik.kbackup.aidl.IBackupEngine");
                // Cases 43 and 44 each read one long and return nothing but the header.
                long _arg0_45 = data.readLong();
                this.setLastBackupTime(_arg0_45);
                reply.writeNoException();
                return true;
            case 44:
                data.enforceInterface("com.drarivik.kbackup.aidl.IBackupEngine");
                long _arg0_46 = data.readLong();
                this.setLastTime(_arg0_46);
                reply.writeNoException();
                return true;
            case 45:
                data.enforceInterface("com.drarivik.kbackup.aidl.IBackupEngine");
                long _arg0_47 = data.readLong();
                int _arg1_8 = data.readInt();
                // The long is read before the int, matching the order of deleteItem's parameters.
                int tmp48 = this.deleteItem(_arg0_47, _arg1_8);
                reply.writeNoException();
                reply.writeInt(tmp48);
                return true;
            case 46:
                data.enforceInterface("com.drarivik.kbackup.aidl.IBackupEngine");
                // Here the flagged Parcelable is the first argument, so its flag and fields come
                // before the int that follows. Unlike the category cases, the Picture is not
                // written back to the reply.
                Picture _arg0_48 = null;
                if (data.readInt() != 0) {
                    _arg0_48 = Picture.CREATOR.createFromParcel(data);
                }
                int _arg1_9 = data.readInt();
                int tmp49 = this.addPicture(_arg0_48, _arg1_9);
                reply.writeNoException();
                reply.writeInt(tmp49);
                return true;
            case 47:
                data.enforceInterface("com.drarivik.kbackup.aidl.IBackupEngine");
                // startBackup is void, so the reply tells the caller only that the call returned
                // without throwing.
                this.startBackup();
                reply.writeNoException();
                return true;
            case 48:
                data.enforceInterface("com.drarivik.kbackup.aidl.IBackupEngine");
                // A null array reaches deleteItemsById as null, and the int sent back is whatever
                // the implementation returns.
                long[] _arg0_51 = data.createLongArray();
                int tmp53 = this.deleteItemsById(_arg0_51);
                reply.writeNoException();
                reply.writeInt(tmp53);
                return true;
            case 49:
                data.enforceInterface("com.drarivik.kbackup.aidl.IBackupEngine");
                // createStringArray likewise gives null for a null array, and the array may hold
                // null entries.
                String[] _arg0_52 = data.createStringArray();
                int tmp54 = this.deleteItemsByPath(_arg0_52);
                reply.writeNoException();
                reply.writeInt(tmp54);
                return true;
            case 50:
                data.enforceInterface("com.drarivik.kbackup.aidl.IBackupEngine");
                int _arg0_53 = data.readInt();
                // The int is turned into a boolean before the call: 0 passes false and any other
                // value passes true.
                this.setAutoBackup(_arg0_53 != 0);
                reply.writeNoException();
                return true;
            case 51:
                data.enforceInterface("com.drarivik.kbackup.aidl.IBackupEngine");
                int _arg0_55 = data.readInt();
                int tmp57 = this.getItemState(_arg0_55);
                reply.writeNoException();
                reply.writeInt(tmp57);
                return true;
            case 52:
                data.enforceInterface("com.drarivik.kbackup.aidl.IBackupEngine");
                // A login item of an external SDK type, read behind the same presence flag. When
                // the flag is 0, login gets null.
                SSOLoginInfoItem _arg0_56 = null;
                if (data.readInt() != 0) {
                    _arg0_56 = SSOLoginInfoItem.CREATOR.createFromParcel(data);
                }
                int tmp58 = this.login(_arg0_56);
                reply.writeNoException();
                reply.writeInt(tmp58);
                return true;
            case 53:
                data.enforceInterface("com.drarivik.kbackup.aidl.IBackupEngine");
                // Cases 53 and 54 call their methods with no arguments. Nothing here enforces an
                // order between the two calls.
                this.resumeHeldBackup();
                reply.writeNoException();
                return true;
            case 54:
                data.enforceInterface("com.drarivik.kbackup.aidl.IBackupEngine");
                this.holdBackupForWifi();
                reply.writeNoException();
                return true;
            case 55:
                data.enforceInterface("com.drarivik.kbackup.aidl.IBackupEngine");
                int tmp59 = this.isBackupRunning() ? 1 : 0;
                reply.writeNoException();
                reply.writeInt(tmp59);
                return true;
            case 56:
                data.enforceInterface("com.drarivik.kbackup.aidl.IBackupEngine");
                String _arg0_59 = data.readString();
                boolean _arg1_11 = data.readInt() != 0;
                // Uses the same argument layout as case 37, but this call returns a boolean, sent
                // as 1 or 0 after the header.
                long[] _arg2_7 = data.createLongArray();
                boolean tmp61 = this.checkBackupFiles(_arg0_59, _arg1_11, _arg2_7);
                reply.writeNoException();
                reply.writeInt(tmp61 ? 1 : 0);
                return true;
            case 57:
                data.enforceInterface("com.drarivik.kbackup.aidl.IBackupEngine");
                long tmp62 = this.getLastBackupTime();
                reply.writeNoException();
                reply.writeLong(tmp62);
                return true;
            case 58:
                data.enforceInterface("com.drarivik.kbackup.aidl.IBackupEngine");
                Video _arg0_61 = null;
                if (data.readInt() != 0) {
                    // Video follows the same flag rule and is not written back.
                    _arg0_61 = Video.CREATOR.createFromParcel(data);
                }
                int tmp63 = this.addVideo(_arg0_61);
                reply.writeNoException();
                reply.writeInt(tmp63);
                return true;
            case 59:
                data.enforceInterface("com.drarivik.kbackup.aidl.IBackupEngine");
                int _arg0_63 = data.readInt();
                int tmp65 = this.getRetryCount(_arg0_63);
                reply.writeNoException();
                reply.writeInt(tmp65);
                return true;
            case 60:
                data.enforceInterface("com.drarivik.kbackup.aidl.IBackupEngine");
                int _arg0_65 = data.readInt();
                int tmp67 = this.getTypeCount(_arg0_65);
                reply.writeNoException();
                reply.writeInt(tmp67);
                return true;
            case 61:
                data.enforceInterface("com.drarivik.kbackup.aidl.IBackupEngine");
                int _arg0_67 = data.readInt();
                long tmp69 = this.getSizeOfItem(_arg0_67);
                reply.writeNoException();
                reply.writeLong(tmp69);
                return true;
            case 62:
                data.enforceInterface("com.drarivik.kbackup.aidl.IBackupEngine");
                int _arg0_69 = data.readInt();
                long tmp71 = this.getTimeOfItem(_arg0_69);
                reply.writeNoException();
                reply.writeLong(tmp71);
                return true;
            case 63:
                data.enforceInterface("com.drarivik.kbackup.aidl.IBackupEngine");
                int tmp70 = this.getBackupState();
                reply.writeNoException();
                reply.writeInt(tmp70);
                return true;
            case 64:
                data.enforceInterface("com.drarivik.kbackup.aidl.IBackupEngine");
                int tmp71_0 = this.getProgress();
                reply.writeNoException();
                reply.writeInt(tmp71_0);
                return true;
            case 65:
                data.enforceInterface("com.drarivik.kbackup.aidl.IBackupEngine");
                int tmp72 = this.getPendingCount();
                reply.writeNoException();
                reply.writeInt(tmp72);
                return true;
            case 66:
                data.enforceInterface("com.drarivik.kbackup.aidl.IBackupEngine");
                int tmp73 = this.getSuccessCount();
                reply.writeNoException();
                reply.writeInt(tmp73);
                return true;
            case 67:
                data.enforceInterface("com.drarivik.kbackup.aidl.IBackupEngine");
                int tmp74 = this.getFailCount();
                reply.writeNoException();
                reply.writeInt(tmp74);
                return true;
            case 68:
                data.enforceInterface("com.drarivik.kbackup.aidl.IBackupEngine");
                int tmp75 = this.getVideoCount();
                reply.writeNoException();
                reply.writeInt(tmp75);
                return true;
            case 69:
                data.enforceInterface("com.drarivik.kbackup.aidl.IBackupEngine");
                int tmp76 = this.getPictureCount();
                reply.writeNoException();
                reply.writeInt(tmp76);
                return true;
            case 70:
                data.enforceInterface("com.drarivik.kbackup.aidl.IBackupEngine");
                int tmp77 = this.getGroupCount();
                reply.writeNoException();
                reply.writeInt(tmp77);
                return true;
            case 71:
                data.enforceInterface("com.drarivik.kbackup.aidl.IBackupEngine");
                int tmp78 = this.getTaskCount();
                reply.writeNoException();
                reply.writeInt(tmp78);
                return true;
            case 72:
                data.enforceInterface("com.drarivik.kbackup.aidl.IBackupEngine");
                // List results are written with writeList, which stores the size and then each
                // element via writeValue. A null list is written with length -1 and is read back
                // as null. Cases 73 to 78 follow the same form.
                List tmp79 = getVideoGroups();
                reply.writeNoException();
                reply.writeList(tmp79);
                return true;
            case 73:
                data.enforceInterface("com.drarivik.kbackup.aidl.IBackupEngine");
                List tmp80 = this.getPictures();
                reply.writeNoException();
                reply.writeList(tmp80);
                return true;
            case 74:
                data.enforceInterface("com.drarivik.kbackup.aidl.IBackupEngine");
                List tmp81 = this.getItemList();
                reply.writeNoException();
                reply.writeList(tmp81);
                return true;
            case 75:
                data.enforceInterface("com.drarivik.kbackup.aidl.IBackupEngine");
                List tmp82 = this.getSubItemDetails();
                reply.writeNoException();
                reply.writeList(tmp82);
                return true;
            case 76:
                data.enforceInterface("com.drarivik.kbackup.aidl.IBackupEngine");
                List tmp83 = getCategories();
                reply.writeNoException();
                reply.writeList(tmp83);
                return true;
            case 77:
                data.enforceInterface("com.drarivik.kbackup.aidl.IBackupEngine");
                List tmp84 = this.getCompressedFiles();
                reply.writeNoException();
                reply.writeList(tmp84);
                return true;
            case 78:
                data.enforceInterface("com.drarivik.kbackup.aidl.IBackupEngine");
                List tmp85 = getPendingItems();
                reply.writeNoException();
                reply.writeList(tmp85);
                return true;
            case 79:
                data.enforceInterface("com.drarivik.kbackup.aidl.IBackupEngine");
                // Cases 79 and 80 take no arguments and answer with the header only.
                this.clearCache();
                reply.writeNoException();
                return true;
            case 80:
                data.enforceInterface("com.drarivik.kbackup.aidl.IBackupEngine");
                this.resetState();
                reply.writeNoException();
                return true;
            // IBinder.INTERFACE_TRANSACTION
            case 1598968902:
                // This reply has no no-exception header and no enforceInterface check. It only
                // sends back the descriptor, so a caller can ask which interface the binder
                // serves.
                reply.writeString("com.drarivik.kbackup.aidl.IBackupEngine");
                return true;
            default:
                // Any other code goes to Binder.onTransact. That method handles the framework's
                // own transactions and returns false for codes it does not know, so the caller
                // learns the transaction was not handled.
                return super.onTransact(code, data, reply, flags);
        }
    }
}
