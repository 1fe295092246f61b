/*
 * Turns each IDataManager call into a Binder transaction on the single object held in remote. Each
 * call obtains two pooled Parcels and writes the interface token and then the arguments. It blocks
 * in transact until the reply arrives, lets readException rethrow any exception raised in the
 * other process, reads the typed result, and recycles both Parcels in finally whether or not
 * anything threw. The integer passed to transact picks the remote handler, so methods with
 * identical argument lists differ only by that code.
 */
package com.drarivik.kbackup.aidl;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;
import java.util.Map;

/**
 * Client side of IDataManager. Every method writes the token, writes the arguments in the stub's
 * read order, transacts with the method's code, calls readException and then reads the result.
 */
final class DataManagerProxy implements IDataManager {
	/**
	 * Written first into every request. The receiving side checks it against its own descriptor,
	 * so this string must match that one exactly or the call fails there.
	 */
	private static final String DESCRIPTOR = "com.drarivik.kbackup.aidl.IDataManager";

	/**
	 * The Binder every call goes through; the constructor sets it and nothing in this class
	 * reassigns it.
	 */
	private IBinder remote;

	DataManagerProxy(IBinder remote) {
		this.remote = remote;
	}

	/**
	 * Returns the wrapped Binder itself rather than a copy, so callers can compare it or use the
	 * IBinder API on it directly.
	 */
	@Override
	public final IBinder asBinder() {
		return this.remote;
	}

	@Override
	public final List getListByKind(int kind) throws RemoteException {
		// Parcel.obtain draws from a shared pool, so each Parcel must be recycled exactly once.
		// The finally block does that even when transact or readException throws.
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		List result;
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			data.writeInt(kind);
			// Flags 0 makes the call synchronous: the calling thread waits until the other process
			// has filled reply. If that process has died, transact throws DeadObjectException,
			// which is a RemoteException.
			this.remote.transact(15, data, reply, 0);
			// readException must precede any result read. It consumes the status header the remote
			// side writes first and rethrows a remote exception here; skipping it would shift
			// every following read.
			reply.readException();
			// Elements are instantiated with this class's ClassLoader, so any Parcelable type in
			// the list must be loadable from it. A list written as null comes back as null.
			result = reply.readArrayList(getClass().getClassLoader());
		} finally {
			reply.recycle();
			data.recycle();
		}
		// result is only assigned inside try. If any step throws, the exception propagates after
		// recycling and this return is never reached.
		return result;
	}

	@Override
	public final long[] getIdsByKind(int kind) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		long[] result;
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			data.writeInt(kind);
			// Code 17, while getIdsByType sends the same single int with code 16; only the code
			// decides which remote handler runs.
			this.remote.transact(17, data, reply, 0);
			reply.readException();
			// createLongArray reads a length and then that many longs. A length of -1 yields null
			// rather than an empty array, so callers can receive null.
			result = reply.createLongArray();
		} finally {
			reply.recycle();
			data.recycle();
		}
		return result;
	}

	@Override
	public final long[] getIdsByType(int type) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		long[] result;
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			data.writeInt(type);
			this.remote.transact(16, data, reply, 0);
			reply.readException();
			result = reply.createLongArray();
		} finally {
			reply.recycle();
			data.recycle();
		}
		return result;
	}

	@Override
	public final long getLongByPath(String path) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		long result;
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			// writeString accepts null, and the receiving side reads it back as null.
			data.writeString(path);
			this.remote.transact(23, data, reply, 0);
			reply.readException();
			result = reply.readLong();
		} finally {
			reply.recycle();
			data.recycle();
		}
		return result;
	}

	@Override
	public final long getTotalSize() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		long result;
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			// No arguments, so the request holds only the interface token.
			this.remote.transact(57, data, reply, 0);
			reply.readException();
			result = reply.readLong();
		} finally {
			reply.recycle();
			data.recycle();
		}
		return result;
	}

	@Override
	public final int getCount() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		int result;
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			// Code 29 with an empty payload, unlike the other getCount variants, which all send
			// one argument or more.
			this.remote.transact(29, data, reply, 0);
			reply.readException();
			result = reply.readInt();
		} finally {
			reply.recycle();
			data.recycle();
		}
		return result;
	}

	@Override
	public final int getCountByKey(String key) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		int result;
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			data.writeString(key);
			this.remote.transact(49, data, reply, 0);
			reply.readException();
			result = reply.readInt();
		} finally {
			reply.recycle();
			data.recycle();
		}
		return result;
	}

	@Override
	public final int getCountByItemPairs(List localItemList, List ossItemList) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		int result;
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			// The two lists go back to back. The receiver must read local before oss, or the two
			// lists silently swap roles.
			data.writeList(localItemList);
			data.writeList(ossItemList);
			// Code 47 here versus 48 in getCountByListPairB; the payloads are identical, so only
			// this number separates the two.
			this.remote.transact(47, data, reply, 0);
			reply.readException();
			result = reply.readInt();
		} finally {
			reply.recycle();
			data.recycle();
		}
		return result;
	}

	@Override
	public final int getCountByItems(List itemList) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		int result;
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			// writeList writes each element through writeValue, so every element must be a type
			// Parcel can write, such as a String, boxed primitive or Parcelable. Otherwise it
			// throws before transact runs.
			data.writeList(itemList);
			this.remote.transact(51, data, reply, 0);
			reply.readException();
			result = reply.readInt();
		} finally {
			reply.recycle();
			data.recycle();
		}
		return result;
	}

	@Override
	public final int getCountByListPairB(List localItemList, List ossItemList) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		int result;
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			data.writeList(localItemList);
			data.writeList(ossItemList);
			this.remote.transact(48, data, reply, 0);
			reply.readException();
			result = reply.readInt();
		} finally {
			reply.recycle();
			data.recycle();
		}
		return result;
	}

	@Override
	public final int getCountByListB(List itemList) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		int result;
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			data.writeList(itemList);
			// Code 52 versus 51 in getCountByItems, with the same single-list payload.
			this.remote.transact(52, data, reply, 0);
			reply.readException();
			result = reply.readInt();
		} finally {
			reply.recycle();
			data.recycle();
		}
		return result;
	}

	@Override
	public final int getCountByName(String name) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		int result;
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			data.writeString(name);
			this.remote.transact(50, data, reply, 0);
			reply.readException();
			result = reply.readInt();
		} finally {
			reply.recycle();
			data.recycle();
		}
		return result;
	}

	@Override
	public final int getCountById(int type) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		int result;
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			data.writeInt(type);
			this.remote.transact(11, data, reply, 0);
			reply.readException();
			result = reply.readInt();
		} finally {
			reply.recycle();
			data.recycle();
		}
		return result;
	}

	@Override
	public final int getCountByPath(String pathName) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		int result;
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			data.writeString(pathName);
			this.remote.transact(22, data, reply, 0);
			reply.readException();
			result = reply.readInt();
		} finally {
			reply.recycle();
			data.recycle();
		}
		return result;
	}

	@Override
	public final int getCountByPathsB(String[] pathname, int param) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		int result;
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			// writeStringArray writes the length and then each string; a null array is encoded as
			// length -1.
			data.writeStringArray(pathname);
			data.writeInt(param);
			this.remote.transact(33, data, reply, 0);
			reply.readException();
			result = reply.readInt();
		} finally {
			reply.recycle();
			data.recycle();
		}
		return result;
	}

	@Override
	public final int getCountByPathPairs(String[] pathname1, String[] pathname2, int param) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		int result;
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			// Both arrays, then the int. Since the arrays share a type, passing them in the wrong
			// order raises no error and only exchanges their roles on the receiving side.
			data.writeStringArray(pathname1);
			data.writeStringArray(pathname2);
			data.writeInt(param);
			this.remote.transact(30, data, reply, 0);
			reply.readException();
			result = reply.readInt();
		} finally {
			reply.recycle();
			data.recycle();
		}
		return result;
	}

	@Override
	public final int getCountByPathPairsB(String[] pathname1, String[] pathname2, int param) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		int result;
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			data.writeStringArray(pathname1);
			data.writeStringArray(pathname2);
			data.writeInt(param);
			// Code 31 versus 30 in getCountByPathPairs; both the argument order and the types are
			// the same.
			this.remote.transact(31, data, reply, 0);
			reply.readException();
			result = reply.readInt();
		} finally {
			reply.recycle();
			data.recycle();
		}
		return result;
	}

	@Override
	public final int getCountByPairI(int type1, int type2) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		int result;
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			data.writeInt(type1);
			data.writeInt(type2);
			this.remote.transact(32, data, reply, 0);
			reply.readException();
			result = reply.readInt();
		} finally {
			reply.recycle();
			data.recycle();
		}
		return result;
	}

	@Override
	public final List getListByType(int type) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		List result;
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			data.writeInt(type);
			this.remote.transact(14, data, reply, 0);
			reply.readException();
			result = reply.readArrayList(getClass().getClassLoader());
		} finally {
			reply.recycle();
			data.recycle();
		}
		return result;
	}

	@Override
	public final List<PackageRule> getPackageRules() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		List<PackageRule> result;
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			this.remote.transact(24, data, reply, 0);
			reply.readException();
			// createTypedArrayList calls PackageRule.CREATOR once per element, so the element
			// layout must match what PackageRule writes.
			result = reply.createTypedArrayList(PackageRule.CREATOR);
		} finally {
			reply.recycle();
			data.recycle();
		}
		return result;
	}

	@Override
	public final List<PackageRule> getPackageRulesB() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		List<PackageRule> result;
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			// Code 25 versus 24 in getPackageRules; neither sends arguments, and both decode
			// PackageRule elements.
			this.remote.transact(25, data, reply, 0);
			reply.readException();
			result = reply.createTypedArrayList(PackageRule.CREATOR);
		} finally {
			reply.recycle();
			data.recycle();
		}
		return result;
	}

	@Override
	public final List<Picture> getPictureList(String pathName, int param1, int param2) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		List<Picture> result;
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			data.writeString(pathName);
			data.writeInt(param1);
			data.writeInt(param2);
			this.remote.transact(36, data, reply, 0);
			reply.readException();
			result = reply.createTypedArrayList(Picture.CREATOR);
		} finally {
			reply.recycle();
			data.recycle();
		}
		return result;
	}

	@Override
	public final List<Picture> getPictureListB(String pathName, int param, int param2) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		List<Picture> result;
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			data.writeString(pathName);
			data.writeInt(param);
			data.writeInt(param2);
			// Code 38 versus 36 in getPictureList, with the same string-int-int payload.
			this.remote.transact(38, data, reply, 0);
			reply.readException();
			result = reply.createTypedArrayList(Picture.CREATOR);
		} finally {
			reply.recycle();
			data.recycle();
		}
		return result;
	}

	@Override
	public final List<Picture> getPictureListPaged(String pathName, int page, int pageSize, int type) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		List<Picture> result;
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			data.writeString(pathName);
			data.writeInt(page);
			data.writeInt(pageSize);
			data.writeInt(type);
			// Writes the same leading string and two ints as getPictureList, then a fourth int,
			// under code 37.
			this.remote.transact(37, data, reply, 0);
			reply.readException();
			result = reply.createTypedArrayList(Picture.CREATOR);
		} finally {
			reply.recycle();
			data.recycle();
		}
		return result;
	}

	@Override
	public final List<Music> getMusicList(int page, int pageSize, int type) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		List<Music> result;
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			data.writeInt(page);
			data.writeInt(pageSize);
			data.writeInt(type);
			this.remote.transact(46, data, reply, 0);
			reply.readException();
			result = reply.createTypedArrayList(Music.CREATOR);
		} finally {
			reply.recycle();
			data.recycle();
		}
		return result;
	}

	@Override
	public final List<Video> getVideoList(int page, boolean sortFlag, int pageSize, int type) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		List<Video> result;
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			data.writeInt(page);
			// A boolean travels as an int, true as 1 and false as 0. For getVideoList(2, true, 20,
			// 1), the request after the token holds the ints 2, 1, 20 and 1.
			data.writeInt(sortFlag ? 1 : 0);
			data.writeInt(pageSize);
			data.writeInt(type);
			this.remote.transact(58, data, reply, 0);
			reply.readException();
			result = reply.createTypedArrayList(Video.CREATOR);
		} finally {
			reply.recycle();
			data.recycle();
		}
		return result;
	}

	@Override
	public final List<Picture> getPictureListFiltered(boolean flag1, boolean flag2, String path, int page, int pageSize) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		List<Picture> result;
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			// Both flags come before the path, and page and pageSize come last; the receiver must
			// decode them in that order.
			data.writeInt(flag1 ? 1 : 0);
			data.writeInt(flag2 ? 1 : 0);
			data.writeString(path);
			data.writeInt(page);
			data.writeInt(pageSize);
			this.remote.transact(35, data, reply, 0);
			reply.readException();
			result = reply.createTypedArrayList(Picture.CREATOR);
		} finally {
			reply.recycle();
			data.recycle();
		}
		return result;
	}

	@Override
	public final Map getMapByType(int type) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		Map result;
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			data.writeInt(type);
			this.remote.transact(9, data, reply, 0);
			reply.readException();
			// readHashMap rebuilds a HashMap whose keys and values are read with this class's
			// ClassLoader. The Map is returned raw, so callers cast its entries themselves.
			result = reply.readHashMap(getClass().getClassLoader());
		} finally {
			reply.recycle();
			data.recycle();
		}
		return result;
	}

	@Override
	public final Map getMapByIds(long[] ids) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		Map result;
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			// writeLongArray writes the length and then the longs; a null array is sent as length
			// -1.
			data.writeLongArray(ids);
			this.remote.transact(53, data, reply, 0);
			reply.readException();
			result = reply.readHashMap(getClass().getClassLoader());
		} finally {
			reply.recycle();
			data.recycle();
		}
		return result;
	}

	@Override
	public final Map getMapByTypeB(int type) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		Map result;
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			data.writeInt(type);
			this.remote.transact(10, data, reply, 0);
			reply.readException();
			result = reply.readHashMap(getClass().getClassLoader());
		} finally {
			reply.recycle();
			data.recycle();
		}
		return result;
	}

	@Override
	public final Map getMapByIdsB(long[] ids) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		Map result;
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			data.writeLongArray(ids);
			// getMapByIds, getMapByIdsB and getMapByIdsC send the same long array with codes 53,
			// 54 and 55.
			this.remote.transact(54, data, reply, 0);
			reply.readException();
			result = reply.readHashMap(getClass().getClassLoader());
		} finally {
			reply.recycle();
			data.recycle();
		}
		return result;
	}

	@Override
	public final Map getMapByIdsC(long[] ids) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		Map result;
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			data.writeLongArray(ids);
			this.remote.transact(55, data, reply, 0);
			reply.readException();
			result = reply.readHashMap(getClass().getClassLoader());
		} finally {
			reply.recycle();
			data.recycle();
		}
		return result;
	}

	@Override
	public final Map getMapByRange(int start, int end) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		Map result;
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			data.writeInt(start);
			data.writeInt(end);
			// Code 1 equals IBinder.FIRST_CALL_TRANSACTION, the lowest code available to user
			// methods.
			this.remote.transact(1, data, reply, 0);
			reply.readException();
			result = reply.readHashMap(getClass().getClassLoader());
		} finally {
			reply.recycle();
			data.recycle();
		}
		return result;
	}

	@Override
	public final Map getMapByRangeB(int start, int end) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		Map result;
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			data.writeInt(start);
			data.writeInt(end);
			this.remote.transact(2, data, reply, 0);
			reply.readException();
			result = reply.readHashMap(getClass().getClassLoader());
		} finally {
			reply.recycle();
			data.recycle();
		}
		return result;
	}

	@Override
	public final Map getMapByPairC(int type1, int type2) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		Map result;
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			data.writeInt(type1);
			data.writeInt(type2);
			// getMapByPairC through getMapByPairH use the consecutive codes 3 to 8, and
			// getMapByPairJ uses 56. All of them write the same two ints, so a wrong code still
			// yields a reply, just from another handler.
			this.remote.transact(3, data, reply, 0);
			reply.readException();
			result = reply.readHashMap(getClass().getClassLoader());
		} finally {
			reply.recycle();
			data.recycle();
		}
		return result;
	}

	@Override
	public final Map getMapByPairD(int type1, int type2) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		Map result;
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			data.writeInt(type1);
			data.writeInt(type2);
			this.remote.transact(4, data, reply, 0);
			reply.readException();
			result = reply.readHashMap(getClass().getClassLoader());
		} finally {
			reply.recycle();
			data.recycle();
		}
		return result;
	}

	@Override
	public final Map getMapByPairE(int type1, int type2) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		Map result;
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			data.writeInt(type1);
			data.writeInt(type2);
			this.remote.transact(5, data, reply, 0);
			reply.readException();
			result = reply.readHashMap(getClass().getClassLoader());
		} finally {
			reply.recycle();
			data.recycle();
		}
		return result;
	}

	@Override
	public final Map getMapByPairF(int type1, int type2) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		Map result;
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			data.writeInt(type1);
			data.writeInt(type2);
			this.remote.transact(6, data, reply, 0);
			reply.readException();
			result = reply.readHashMap(getClass().getClassLoader());
		} finally {
			reply.recycle();
			data.recycle();
		}
		return result;
	}

	@Override
	public final Map getMapByPairG(int type1, int type2) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		Map result;
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			data.writeInt(type1);
			data.writeInt(type2);
			this.remote.transact(7, data, reply, 0);
			reply.readException();
			result = reply.readHashMap(getClass().getClassLoader());
		} finally {
			reply.recycle();
			data.recycle();
		}
		return result;
	}

	@Override
	public final Map getMapByPairH(int type1, int type2) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		Map result;
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			data.writeInt(type1);
			data.writeInt(type2);
			this.remote.transact(8, data, reply, 0);
			reply.readException();
			result = reply.readHashMap(getClass().getClassLoader());
		} finally {
			reply.recycle();
			data.recycle();
		}
		return result;
	}

	@Override
	public final Map getMapByPairJ(int type1, int type2) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		Map result;
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			data.writeInt(type1);
			data.writeInt(type2);
			this.remote.transact(56, data, reply, 0);
			reply.readException();
			result = reply.readHashMap(getClass().getClassLoader());
		} finally {
			reply.recycle();
			data.recycle();
		}
		return result;
	}

	@Override
	public final int getStatusD(int type) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		int result;
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			data.writeInt(type);
			// getStatusD and getStatusE use 12 and 13, and getStatusJ through getStatusM use 18 to
			// 21. Each sends one int and reads one int back.
			this.remote.transact(12, data, reply, 0);
			reply.readException();
			result = reply.readInt();
		} finally {
			reply.recycle();
			data.recycle();
		}
		return result;
	}

	@Override
	public final int getStatusE(int type) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		int result;
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			data.writeInt(type);
			this.remote.transact(13, data, reply, 0);
			reply.readException();
			result = reply.readInt();
		} finally {
			reply.recycle();
			data.recycle();
		}
		return result;
	}

	@Override
	public final int getStatusJ(int type) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		int result;
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			data.writeInt(type);
			this.remote.transact(18, data, reply, 0);
			reply.readException();
			result = reply.readInt();
		} finally {
			reply.recycle();
			data.recycle();
		}
		return result;
	}

	@Override
	public final int getStatusK(int type) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		int result;
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			data.writeInt(type);
			this.remote.transact(19, data, reply, 0);
			reply.readException();
			result = reply.readInt();
		} finally {
			reply.recycle();
			data.recycle();
		}
		return result;
	}

	@Override
	public final int getStatusL(int type) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		int result;
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			data.writeInt(type);
			this.remote.transact(20, data, reply, 0);
			reply.readException();
			result = reply.readInt();
		} finally {
			reply.recycle();
			data.recycle();
		}
		return result;
	}

	@Override
	public final int getStatusM(int type) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		int result;
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			data.writeInt(type);
			this.remote.transact(21, data, reply, 0);
			reply.readException();
			result = reply.readInt();
		} finally {
			reply.recycle();
			data.recycle();
		}
		return result;
	}

	@Override
	public final long[] getIdsByCode(int code) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		long[] result;
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			data.writeInt(code);
			// Code 59 is the highest this proxy sends.
			this.remote.transact(59, data, reply, 0);
			reply.readException();
			result = reply.createLongArray();
		} finally {
			reply.recycle();
			data.recycle();
		}
		return result;
	}

	@Override
	public final long[] getIdsByName(String name) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		long[] result;
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			data.writeString(name);
			this.remote.transact(28, data, reply, 0);
			reply.readException();
			result = reply.createLongArray();
		} finally {
			reply.recycle();
			data.recycle();
		}
		return result;
	}

	@Override
	public final long[] getIdsByPaths(String[] pathname, int type) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		long[] result;
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			data.writeStringArray(pathname);
			data.writeInt(type);
			// Code 27 for an array of paths versus 26 in getIdsByPath for a single path, each
			// followed by the type int.
			this.remote.transact(27, data, reply, 0);
			reply.readException();
			result = reply.createLongArray();
		} finally {
			reply.recycle();
			data.recycle();
		}
		return result;
	}

	@Override
	public final long[] getIdsByPath(String pathName, int type) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		long[] result;
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			data.writeString(pathName);
			data.writeInt(type);
			this.remote.transact(26, data, reply, 0);
			reply.readException();
			result = reply.createLongArray();
		} finally {
			reply.recycle();
			data.recycle();
		}
		return result;
	}

	@Override
	public final String getStringValue(String param1, String param2) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		String result;
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			data.writeString(param1);
			data.writeString(param2);
			this.remote.transact(39, data, reply, 0);
			reply.readException();
			// readString returns null if the remote side wrote null.
			result = reply.readString();
		} finally {
			reply.recycle();
			data.recycle();
		}
		return result;
	}

	@Override
	public final boolean checkIds(boolean param1, long[] ids, boolean param2) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		boolean result;
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			// The order is param1 as an int, then the array with its length prefix, then param2 as
			// an int.
			data.writeInt(param1 ? 1 : 0);
			data.writeLongArray(ids);
			data.writeInt(param2 ? 1 : 0);
			this.remote.transact(40, data, reply, 0);
			reply.readException();
			// Any non-zero int reads as true, so a reply of 2 or -1 also gives true.
			result = reply.readInt() != 0;
		} finally {
			reply.recycle();
			data.recycle();
		}
		return result;
	}

	@Override
	public final void setEnabledForPath(boolean param1, String pathName) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			data.writeInt(param1 ? 1 : 0);
			data.writeString(pathName);
			// Even with no return value the call stays synchronous, and readException still
			// surfaces a remote failure as a thrown exception.
			this.remote.transact(42, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final void setEnabledForPathB(boolean param1, String pathName) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			data.writeInt(param1 ? 1 : 0);
			data.writeString(pathName);
			// Code 43 versus 42 in setEnabledForPath, with the same boolean-then-string payload.
			this.remote.transact(43, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final void setFlagById(int type, boolean param2) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			data.writeInt(type);
			data.writeInt(param2 ? 1 : 0);
			// Writes the int before the boolean; setEnabledForPath writes its boolean first, so
			// the two layouts are not interchangeable.
			this.remote.transact(34, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final void setPathFlags(String[] pathNames, boolean param2, boolean param3) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			data.writeStringArray(pathNames);
			// The two flags follow the array in parameter order: param2 first, then param3.
			data.writeInt(param2 ? 1 : 0);
			data.writeInt(param3 ? 1 : 0);
			this.remote.transact(41, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final long getSizeByPath(String pathName) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		long result;
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			data.writeString(pathName);
			this.remote.transact(44, data, reply, 0);
			// Once readException has consumed the status, the reply holds a single long for this
			// code.
			reply.readException();
			result = reply.readLong();
		} finally {
			reply.recycle();
			data.recycle();
		}
		return result;
	}

	@Override
	public final long getSizeByName(String name) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		long result;
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			data.writeString(name);
			// Code 45 for a name versus 44 for a path; both send one string and read one long.
			this.remote.transact(45, data, reply, 0);
			reply.readException();
			result = reply.readLong();
		} finally {
			reply.recycle();
			data.recycle();
		}
		return result;
	}

}
