/*
 * Receives binder calls for the IDataManager interface and runs them on a subclass that supplies
 * the actual methods. Each call arrives in onTransact with a code from the TRANSACTION_ table. The
 * matching case checks the interface token, reads the arguments from the data Parcel in a fixed
 * order and calls the abstract method. It then writes an empty exception header followed by the
 * result into the reply. asInterface is the client-side entry: given a binder, it returns the
 * same-process object directly or wraps a remote one in DataManagerProxy. The codes and argument
 * orders form a wire contract that the calling side must follow exactly.
 */
package com.drarivik.kbackup.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Abstract because every IDataManager method is left to the subclass; the stub only supplies the
 * marshalling in onTransact, the lookup in asInterface and asBinder.
 */
public abstract class DataManagerStub extends Binder implements IDataManager {
	/**
	 * Token that callers write first and that each case checks with enforceInterface. It is also
	 * the key under which the constructor registers this object for queryLocalInterface, so
	 * changing it breaks both the check and the local lookup.
	 */
	private static final String DESCRIPTOR = "com.drarivik.kbackup.aidl.IDataManager";

	/**
	 * Transaction codes, one per remote method. The 59 values cover 1 through 59 with no gaps or
	 * repeats, but they are listed in neither method nor numeric order. A new method needs a code
	 * not yet used, and the calling side must send the same number for the same method or the call
	 * lands in a different case.
	 */
	static final int TRANSACTION_getListByKind = 15;
	static final int TRANSACTION_getIdsByKind = 17;
	static final int TRANSACTION_getIdsByType = 16;
	static final int TRANSACTION_getLongByPath = 23;
	static final int TRANSACTION_getTotalSize = 57;
	static final int TRANSACTION_getCount = 29;
	static final int TRANSACTION_getCountByKey = 49;
	static final int TRANSACTION_getCountByItemPairs = 47;
	static final int TRANSACTION_getCountByItems = 51;
	static final int TRANSACTION_getCountByListPairB = 48;
	static final int TRANSACTION_getCountByListB = 52;
	static final int TRANSACTION_getCountByName = 50;
	static final int TRANSACTION_getCountById = 11;
	static final int TRANSACTION_getCountByPath = 22;
	static final int TRANSACTION_getCountByPathsB = 33;
	static final int TRANSACTION_getCountByPathPairs = 30;
	static final int TRANSACTION_getCountByPathPairsB = 31;
	static final int TRANSACTION_getCountByPairI = 32;
	static final int TRANSACTION_getListByType = 14;
	static final int TRANSACTION_getPackageRules = 24;
	static final int TRANSACTION_getPackageRulesB = 25;
	static final int TRANSACTION_getPictureList = 36;
	static final int TRANSACTION_getPictureListB = 38;
	static final int TRANSACTION_getPictureListPaged = 37;
	static final int TRANSACTION_getMusicList = 46;
	static final int TRANSACTION_getVideoList = 58;
	static final int TRANSACTION_getPictureListFiltered = 35;
	static final int TRANSACTION_getMapByType = 9;
	static final int TRANSACTION_getMapByIds = 53;
	static final int TRANSACTION_getMapByTypeB = 10;
	static final int TRANSACTION_getMapByIdsB = 54;
	static final int TRANSACTION_getMapByIdsC = 55;
	static final int TRANSACTION_getMapByRange = 1;
	static final int TRANSACTION_getMapByRangeB = 2;
	static final int TRANSACTION_getMapByPairC = 3;
	static final int TRANSACTION_getMapByPairD = 4;
	static final int TRANSACTION_getMapByPairE = 5;
	static final int TRANSACTION_getMapByPairF = 6;
	static final int TRANSACTION_getMapByPairG = 7;
	static final int TRANSACTION_getMapByPairH = 8;
	static final int TRANSACTION_getMapByPairJ = 56;
	static final int TRANSACTION_getStatusD = 12;
	static final int TRANSACTION_getStatusE = 13;
	static final int TRANSACTION_getStatusJ = 18;
	static final int TRANSACTION_getStatusK = 19;
	static final int TRANSACTION_getStatusL = 20;
	static final int TRANSACTION_getStatusM = 21;
	static final int TRANSACTION_getIdsByCode = 59;
	static final int TRANSACTION_getIdsByName = 28;
	static final int TRANSACTION_getIdsByPaths = 27;
	static final int TRANSACTION_getIdsByPath = 26;
	static final int TRANSACTION_getStringValue = 39;

	/**
	 * The check, set and size calls use the same numbering; the set calls reply with only the
	 * exception header.
	 */
	static final int TRANSACTION_checkIds = 40;
	static final int TRANSACTION_setEnabledForPath = 42;
	static final int TRANSACTION_setEnabledForPathB = 43;
	static final int TRANSACTION_setFlagById = 34;
	static final int TRANSACTION_setPathFlags = 41;
	static final int TRANSACTION_getSizeByPath = 44;
	static final int TRANSACTION_getSizeByName = 45;

	public DataManagerStub() {
		// Registers this object under DESCRIPTOR so that queryLocalInterface in asInterface can
		// find it when caller and service share a process.
		attachInterface(this, DESCRIPTOR);
	}

	/**
	 * Cast an IBinder object into an IDataManager interface, generating a proxy
	 * if needed.
	 */
	public static IDataManager asInterface(IBinder obj) {
		// Null in, null out, so callers must check the result before using it.
		if (null == obj) {
			return null;
		}

		// In the same process this returns the object registered by the constructor, so calls go
		// straight to it without parceling. The instanceof test keeps a local interface of another
		// type from being cast.
		IInterface iInterface = obj.queryLocalInterface(DESCRIPTOR);
		if (null != iInterface && iInterface instanceof IDataManager) {
			return (IDataManager) iInterface;
		}

		// Otherwise no matching local object exists, so every call must go through
		// DataManagerProxy built around the binder.
		return new DataManagerProxy(obj);
	}

	@Override
	public IBinder asBinder() {
		// The stub is itself the Binder, so the object handed to clients and the one receiving
		// transactions are the same.
		return this;
	}

	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
			throws RemoteException {
		// Each case keeps the same order: enforceInterface, read the arguments in the order the
		// caller wrote them, call the method, writeNoException, write the result, return true.
		// Reading out of order or skipping a read shifts every later value in the Parcel. The
		// header must precede the result because the caller reads it first.
		switch (code) {
		case TRANSACTION_getMapByRange: {
			// enforceInterface throws SecurityException when the token at the head of data is not
			// DESCRIPTOR, so a call meant for another interface never reaches the implementation.
			data.enforceInterface(DESCRIPTOR);
			// The ints are taken in write order: for a call (3, 7) the caller writes 3 then 7, and
			// getMapByRange receives a=3, b=7.
			int a = data.readInt();
			int b = data.readInt();
			Map result = this.getMapByRange(a, b);
			reply.writeNoException();
			// writeMap writes each key and value through writeValue, so both must be types Parcel
			// can write; a null map is sent as length -1.
			reply.writeMap(result);
			return true;
		}
		case TRANSACTION_getMapByRangeB: {
			data.enforceInterface(DESCRIPTOR);
			int a = data.readInt();
			int b = data.readInt();
			Map result = this.getMapByRangeB(a, b);
			reply.writeNoException();
			reply.writeMap(result);
			return true;
		}
		case TRANSACTION_getMapByPairC: {
			data.enforceInterface(DESCRIPTOR);
			int a = data.readInt();
			int b = data.readInt();
			Map result = this.getMapByPairC(a, b);
			reply.writeNoException();
			reply.writeMap(result);
			return true;
		}
		case TRANSACTION_getMapByPairD: {
			data.enforceInterface(DESCRIPTOR);
			int a = data.readInt();
			int b = data.readInt();
			Map result = this.getMapByPairD(a, b);
			reply.writeNoException();
			reply.writeMap(result);
			return true;
		}
		case TRANSACTION_getMapByPairE: {
			data.enforceInterface(DESCRIPTOR);
			int a = data.readInt();
			int b = data.readInt();
			Map result = this.getMapByPairE(a, b);
			reply.writeNoException();
			reply.writeMap(result);
			return true;
		}
		case TRANSACTION_getMapByPairF: {
			data.enforceInterface(DESCRIPTOR);
			int a = data.readInt();
			int b = data.readInt();
			Map result = this.getMapByPairF(a, b);
			reply.writeNoException();
			reply.writeMap(result);
			return true;
		}
		case TRANSACTION_getMapByPairG: {
			data.enforceInterface(DESCRIPTOR);
			int a = data.readInt();
			int b = data.readInt();
			Map result = this.getMapByPairG(a, b);
			reply.writeNoException();
			reply.writeMap(result);
			return true;
		}
		case TRANSACTION_getMapByPairH: {
			data.enforceInterface(DESCRIPTOR);
			int a = data.readInt();
			int b = data.readInt();
			Map result = this.getMapByPairH(a, b);
			reply.writeNoException();
			reply.writeMap(result);
			return true;
		}
		// Single-int map calls read one value; otherwise they match the two-int cases above.
		case TRANSACTION_getMapByType: {
			data.enforceInterface(DESCRIPTOR);
			int param = data.readInt();
			Map result = this.getMapByType(param);
			reply.writeNoException();
			reply.writeMap(result);
			return true;
		}
		case TRANSACTION_getMapByTypeB: {
			data.enforceInterface(DESCRIPTOR);
			int param = data.readInt();
			Map result = this.getMapByTypeB(param);
			reply.writeNoException();
			reply.writeMap(result);
			return true;
		}
		// An int result is written as a single int after the header.
		case TRANSACTION_getCountById: {
			data.enforceInterface(DESCRIPTOR);
			int param = data.readInt();
			int result = this.getCountById(param);
			reply.writeNoException();
			reply.writeInt(result);
			return true;
		}
		case TRANSACTION_getStatusD: {
			data.enforceInterface(DESCRIPTOR);
			int param = data.readInt();
			int result = this.getStatusD(param);
			reply.writeNoException();
			reply.writeInt(result);
			return true;
		}
		case TRANSACTION_getStatusE: {
			data.enforceInterface(DESCRIPTOR);
			int param = data.readInt();
			int result = this.getStatusE(param);
			reply.writeNoException();
			reply.writeInt(result);
			return true;
		}
		case TRANSACTION_getListByType: {
			data.enforceInterface(DESCRIPTOR);
			int type = data.readInt();
			List resList = this.getListByType(type);
			reply.writeNoException();
			// writeList writes each element through writeValue, unlike the typed-list cases, which
			// call each element's own writeToParcel.
			reply.writeList(resList);
		}
			// This return sits outside the case block but still ends the case, so control never
			// falls into the next label.
			return true;
		case TRANSACTION_getListByKind: {
			data.enforceInterface(DESCRIPTOR);
			int type = data.readInt();
			List resList = this.getListByKind(type);
			reply.writeNoException();
			reply.writeList(resList);
			return true;
		}
		case TRANSACTION_getIdsByType: {
			data.enforceInterface(DESCRIPTOR);
			int type = data.readInt();
			long[] result = this.getIdsByType(type);
			reply.writeNoException();
			// writeLongArray writes the length and then each value; a null array is sent as length
			// -1.
			reply.writeLongArray(result);
			return true;
		}
		case TRANSACTION_getIdsByKind: {
			data.enforceInterface(DESCRIPTOR);
			int type = data.readInt();
			long[] result = this.getIdsByKind(type);
			reply.writeNoException();
			reply.writeLongArray(result);
			return true;
		}
		case TRANSACTION_getStatusJ: {
			data.enforceInterface(DESCRIPTOR);
			int type = data.readInt();
			int result = this.getStatusJ(type);
			reply.writeNoException();
			reply.writeInt(result);
			return true;
		}
		case TRANSACTION_getStatusK: {
			data.enforceInterface(DESCRIPTOR);
			int type = data.readInt();
			int result = this.getStatusK(type);
			reply.writeNoException();
			reply.writeInt(result);
			return true;
		}
		case TRANSACTION_getStatusL: {
			data.enforceInterface(DESCRIPTOR);
			int type = data.readInt();
			int result = this.getStatusL(type);
			reply.writeNoException();
			reply.writeInt(result);
			return true;
		}
		case TRANSACTION_getStatusM: {
			data.enforceInterface(DESCRIPTOR);
			int type = data.readInt();
			int result = this.getStatusM(type);
			reply.writeNoException();
			reply.writeInt(result);
			return true;
		}
		case TRANSACTION_getCountByPath: {
			data.enforceInterface(DESCRIPTOR);
			// readString gives null when the caller wrote a null string, and the value is passed
			// on unchecked.
			String name = data.readString();
			int count = this.getCountByPath(name);
			reply.writeNoException();
			reply.writeInt(count);
			return true;
		}
		case TRANSACTION_getLongByPath: {
			data.enforceInterface(DESCRIPTOR);
			String name = data.readString();
			long count = this.getLongByPath(name);
			reply.writeNoException();
			reply.writeLong(count);
			return true;
		}
		case TRANSACTION_getPackageRules: {
			data.enforceInterface(DESCRIPTOR);
			// No arguments are read here, only the token.
			List packageRules = this.getPackageRules();
			reply.writeNoException();
			// writeTypedList calls each element's writeToParcel, so the list must hold Parcelable
			// objects; a null list is sent as -1.
			reply.writeTypedList(packageRules);
			return true;
		}
		case TRANSACTION_getPackageRulesB: {
			data.enforceInterface(DESCRIPTOR);
			List packageRules = this.getPackageRulesB();
			reply.writeNoException();
			reply.writeTypedList(packageRules);
			return true;
		}
		case TRANSACTION_getIdsByPath: {
			data.enforceInterface(DESCRIPTOR);
			String pathname = data.readString();
			int flag = data.readInt();
			long[] result = this.getIdsByPath(pathname, flag);
			reply.writeNoException();
			reply.writeLongArray(result);
			return true;
		}
		case TRANSACTION_getIdsByPaths: {
			data.enforceInterface(DESCRIPTOR);
			// createStringArray reads a length and then that many strings; a length of -1 gives
			// null.
			String[] pathname = data.createStringArray();
			int flag = data.readInt();
			long[] result = this.getIdsByPaths(pathname, flag);
			reply.writeNoException();
			reply.writeLongArray(result);
			return true;
		}
		case TRANSACTION_getIdsByName: {
			data.enforceInterface(DESCRIPTOR);
			String name = data.readString();
			long[] result = this.getIdsByName(name);
			reply.writeNoException();
			reply.writeLongArray(result);
			return true;
		}
		case TRANSACTION_getCount: {
			data.enforceInterface(DESCRIPTOR);
			int count = this.getCount();
			reply.writeNoException();
			reply.writeInt(count);
			return true;
		}
		case TRANSACTION_getCountByPathPairs: {
			data.enforceInterface(DESCRIPTOR);
			// The two arrays are read first then second, then the flag; if the caller swaps them,
			// pathname1 and pathname2 swap here too.
			String[] pathname1 = data.createStringArray();
			String[] pathname2 = data.createStringArray();
			int flag = data.readInt();
			int count = this.getCountByPathPairs(pathname1, pathname2, flag);
			reply.writeNoException();
			reply.writeInt(count);
			return true;
		}
		case TRANSACTION_getCountByPathPairsB: {
			data.enforceInterface(DESCRIPTOR);
			String[] pathname1 = data.createStringArray();
			String[] pathname2 = data.createStringArray();
			int flag = data.readInt();
			int count = this.getCountByPathPairsB(pathname1, pathname2, flag);
			reply.writeNoException();
			reply.writeInt(count);
			return true;
		}
		case TRANSACTION_getCountByPairI: {
			data.enforceInterface(DESCRIPTOR);
			int a = data.readInt();
			int b = data.readInt();
			int count = this.getCountByPairI(a, b);
			reply.writeNoException();
			reply.writeInt(count);
			return true;
		}
		case TRANSACTION_getCountByPathsB: {
			data.enforceInterface(DESCRIPTOR);
			String[] pathname = data.createStringArray();
			int flag = data.readInt();
			int count = this.getCountByPathsB(pathname, flag);
			reply.writeNoException();
			reply.writeInt(count);
			return true;
		}
		case TRANSACTION_setFlagById: {
			data.enforceInterface(DESCRIPTOR);
			int type = data.readInt();
			// Booleans travel as ints: any nonzero value reads as true, so 1 and -1 both give true
			// and only 0 gives false.
			boolean flag = data.readInt() != 0;
			this.setFlagById(type, flag);
			reply.writeNoException();
			// Void methods write only the exception header; the reply carries no result.
			return true;
		}
		case TRANSACTION_getPictureListPaged: {
			data.enforceInterface(DESCRIPTOR);
			String pathname = data.readString();
			int a = data.readInt();
			int b = data.readInt();
			int c = data.readInt();
			// The string comes first, then three ints passed straight to getPictureListPaged as a,
			// b, c.
			List resList = this.getPictureListPaged(pathname, a, b, c);
			reply.writeNoException();
			reply.writeTypedList(resList);
			return true;
		}
		case TRANSACTION_getPictureListFiltered: {
			data.enforceInterface(DESCRIPTOR);
			// This case reads two booleans before the string, so the caller must write them first;
			// the order differs from getPictureListPaged.
			boolean a = data.readInt() != 0;
			boolean b = data.readInt() != 0;
			String pathname = data.readString();
			int c = data.readInt();
			int d = data.readInt();
			List resList = this.getPictureListFiltered(a, b, pathname, c, d);
			reply.writeNoException();
			reply.writeTypedList(resList);
			return true;
		}
		case TRANSACTION_getPictureList: {
			data.enforceInterface(DESCRIPTOR);
			String pathname = data.readString();
			int a = data.readInt();
			int b = data.readInt();
			List resList = this.getPictureList(pathname, a, b);
			reply.writeNoException();
			reply.writeTypedList(resList);
			return true;
		}
		case TRANSACTION_getPictureListB: {
			data.enforceInterface(DESCRIPTOR);
			String pathname = data.readString();
			int a = data.readInt();
			int b = data.readInt();
			List resList = this.getPictureListB(pathname, a, b);
			reply.writeNoException();
			reply.writeTypedList(resList);
			return true;
		}
		case TRANSACTION_getStringValue: {
			data.enforceInterface(DESCRIPTOR);
			String param1 = data.readString();
			String param2 = data.readString();
			String result = this.getStringValue(param1, param2);
			reply.writeNoException();
			reply.writeString(result);
			return true;
		}
		case TRANSACTION_checkIds: {
			data.enforceInterface(DESCRIPTOR);
			// The long array sits between the two booleans, so the three reads must keep this
			// order.
			boolean a = data.readInt() != 0;
			long[] ids = data.createLongArray();
			boolean b = data.readInt() != 0;
			boolean result = this.checkIds(a, ids, b);
			reply.writeNoException();
			// The boolean result is written as 1 or 0, matching the nonzero rule used on reads.
			reply.writeInt((result) ? 1 : 0);
			return true;
		}
		case TRANSACTION_setPathFlags: {
			data.enforceInterface(DESCRIPTOR);
			String[] pathnames = data.createStringArray();
			boolean a = data.readInt() != 0;
			boolean b = data.readInt() != 0;
			this.setPathFlags(pathnames, a, b);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_setEnabledForPath: {
			data.enforceInterface(DESCRIPTOR);
			boolean a = data.readInt() != 0;
			String pathname = data.readString();
			this.setEnabledForPath(a, pathname);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_setEnabledForPathB: {
			data.enforceInterface(DESCRIPTOR);
			boolean a = data.readInt() != 0;
			String pathname = data.readString();
			this.setEnabledForPathB(a, pathname);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_getSizeByPath: {
			data.enforceInterface(DESCRIPTOR);
			String name = data.readString();
			// Size results use writeLong, so values beyond the int range survive the trip.
			long count = this.getSizeByPath(name);
			reply.writeNoException();
			reply.writeLong(count);
			return true;
		}
		case TRANSACTION_getSizeByName: {
			data.enforceInterface(DESCRIPTOR);
			String name = data.readString();
			long count = this.getSizeByName(name);
			reply.writeNoException();
			reply.writeLong(count);
			return true;
		}
		case TRANSACTION_getMusicList: {
			data.enforceInterface(DESCRIPTOR);
			int a = data.readInt();
			int b = data.readInt();
			int c = data.readInt();
			List resList = this.getMusicList(a, b, c);
			reply.writeNoException();
			reply.writeTypedList(resList);
			return true;
		}
		case TRANSACTION_getCountByItemPairs: {
			data.enforceInterface(DESCRIPTOR);
			// The stub's class loader is given to readArrayList so that custom element classes in
			// the lists can be recreated. The same loader serves both lists, which are read local
			// first, then oss.
			ClassLoader classLoader = getClass().getClassLoader();
			ArrayList local = data.readArrayList(classLoader);
			ArrayList oss = data.readArrayList(classLoader);
			int count = this.getCountByItemPairs(local, oss);
			reply.writeNoException();
			reply.writeInt(count);
			return true;
		}
		case TRANSACTION_getCountByListPairB: {
			data.enforceInterface(DESCRIPTOR);
			ClassLoader classLoader = getClass().getClassLoader();
			ArrayList local = data.readArrayList(classLoader);
			ArrayList oss = data.readArrayList(classLoader);
			int count = this.getCountByListPairB(local, oss);
			reply.writeNoException();
			reply.writeInt(count);
			return true;
		}
		case TRANSACTION_getCountByKey: {
			data.enforceInterface(DESCRIPTOR);
			String key = data.readString();
			int count = this.getCountByKey(key);
			reply.writeNoException();
			reply.writeInt(count);
			return true;
		}
		case TRANSACTION_getCountByName: {
			data.enforceInterface(DESCRIPTOR);
			String name = data.readString();
			int count = this.getCountByName(name);
			reply.writeNoException();
			reply.writeInt(count);
			return true;
		}
		case TRANSACTION_getCountByItems: {
			data.enforceInterface(DESCRIPTOR);
			// A single list is read with the same class loader as the paired-list cases.
			ArrayList itemList = data.readArrayList(getClass()
					.getClassLoader());
			int count = this.getCountByItems(itemList);
			reply.writeNoException();
			reply.writeInt(count);
			return true;
		}
		case TRANSACTION_getCountByListB: {
			data.enforceInterface(DESCRIPTOR);
			ArrayList itemList = data.readArrayList(getClass()
					.getClassLoader());
			int count = this.getCountByListB(itemList);
			reply.writeNoException();
			reply.writeInt(count);
			return true;
		}
		case TRANSACTION_getMapByIds: {
			data.enforceInterface(DESCRIPTOR);
			// createLongArray returns null for a length of -1, and that null reaches getMapByIds
			// unchanged.
			long[] pathIds = data.createLongArray();
			Map result = this.getMapByIds(pathIds);
			reply.writeNoException();
			reply.writeMap(result);
			return true;
		}
		case TRANSACTION_getMapByIdsB: {
			data.enforceInterface(DESCRIPTOR);
			long[] pathIds = data.createLongArray();
			Map result = this.getMapByIdsB(pathIds);
			reply.writeNoException();
			reply.writeMap(result);
			return true;
		}
		case TRANSACTION_getMapByIdsC: {
			data.enforceInterface(DESCRIPTOR);
			long[] pathIds = data.createLongArray();
			Map result = this.getMapByIdsC(pathIds);
			reply.writeNoException();
			reply.writeMap(result);
			return true;
		}
		case TRANSACTION_getMapByPairJ: {
			data.enforceInterface(DESCRIPTOR);
			int type1 = data.readInt();
			int type2 = data.readInt();
			Map result = this.getMapByPairJ(type1, type2);
			reply.writeNoException();
			reply.writeMap(result);
			return true;
		}
		case TRANSACTION_getTotalSize: {
			data.enforceInterface(DESCRIPTOR);
			// Takes no arguments, only the token; the total is sent as a long.
			long size = this.getTotalSize();
			reply.writeNoException();
			reply.writeLong(size);
			return true;
		}
		case TRANSACTION_getVideoList: {
			data.enforceInterface(DESCRIPTOR);
			int a = data.readInt();
			// The argument types are mixed (int, boolean sent as int, int, int), matching page,
			// sortFlag, pageSize and type in the interface.
			boolean b = data.readInt() != 0;
			int c = data.readInt();
			int d = data.readInt();
			List resList = this.getVideoList(a, b, c, d);
			reply.writeNoException();
			reply.writeTypedList(resList);
			return true;
		}
		case TRANSACTION_getIdsByCode: {
			data.enforceInterface(DESCRIPTOR);
			int type = data.readInt();
			long[] result = this.getIdsByCode(type);
			reply.writeNoException();
			reply.writeLongArray(result);
			return true;
		}
		// Answers a framework request for the binder's descriptor; the reply holds just the
		// descriptor string, with no exception header.
		case INTERFACE_TRANSACTION: {
			reply.writeString(DESCRIPTOR);
			return true;
		}
		}

		// Unmatched codes go to Binder.onTransact, which handles the framework's own codes and
		// returns false for the rest, marking the call as not handled.
		return super.onTransact(code, data, reply, flags);
	}
}
