/*
 * Client-side Binder proxy for IEngineConfig: each call packs its arguments into a Parcel, sends
 * them through the remote IBinder and returns the single int the far side writes back. Every
 * method takes the same steps: write the interface token, write any int arguments, transact
 * synchronously with a fixed code, rethrow a remote exception, then read the int result. Codes and
 * argument order must match the switch in EngineConfigStub.onTransact, which reads the same token
 * and values in the same order; a mismatch runs the wrong method or fails the token check. Parcels
 * are taken per call, so calls share only the remote reference.
 */
package com.drarivik.kbackup.aidl;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

final class EngineConfigProxy implements EngineCallbackMethods {
	/**
	 * Binder of the far side; every call is sent through it and asBinder hands it back. It is set
	 * once in the constructor and not changed here.
	 */
	private IBinder remote;

	/**
	 * EngineConfigStub.asInterface builds one of these when the binder has no local implementation
	 * in this process.
	 */
	EngineConfigProxy(IBinder remote) {
		this.remote = remote;
	}

	/**
	 * Returns the wrapped remote binder rather than this object, so passing the proxy into another
	 * call sends the original binder on.
	 */
	@Override
	public final IBinder asBinder() {
		return this.remote;
	}

	/**
	 * Code 1 with one int argument; for example queryCount(3) writes the token, then 3, and
	 * returns whatever int the stub's queryCount produced for 3.
	 */
	@Override
	public final int queryCount(int value) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			// The token must equal the descriptor the stub checks with enforceInterface, or the
			// far side rejects the call.
			data
					.writeInterfaceToken("com.drarivik.kbackup.aidl.IEngineConfig");
			data.writeInt(value);
			// Flag 0 makes this a two-way call: the thread blocks until the far side has filled
			// reply.
			this.remote.transact(1, data, reply, 0);
			// Must come before readInt, because the stub writes an exception header first; if the
			// remote method failed this throws here, so readInt only runs on a real result.
			reply.readException();
			int i = reply.readInt();
			return i;
		} finally {
			// Recycling in finally returns both parcels to the pool even when transact or
			// readException throws.
			reply.recycle();
			data.recycle();
		}
	}

	/**
	 * Code 2, no argument; same steps as queryCount without writing a value.
	 */
	@Override
	public final int queryTotal() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data
					.writeInterfaceToken("com.drarivik.kbackup.aidl.IEngineConfig");
			this.remote.transact(2, data, reply, 0);
			reply.readException();
			int i = reply.readInt();
			return i;
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	/**
	 * Code 3, one int argument.
	 */
	@Override
	public final int queryMode(int value) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data
					.writeInterfaceToken("com.drarivik.kbackup.aidl.IEngineConfig");
			data.writeInt(value);
			this.remote.transact(3, data, reply, 0);
			reply.readException();
			int i = reply.readInt();
			return i;
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	/**
	 * Code 4, no argument.
	 */
	@Override
	public final int queryStatus() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data
					.writeInterfaceToken("com.drarivik.kbackup.aidl.IEngineConfig");
			this.remote.transact(4, data, reply, 0);
			reply.readException();
			int i = reply.readInt();
			return i;
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	/**
	 * Code 5; the value is passed on unchecked and the returned int comes from the stub's
	 * setLimit.
	 */
	@Override
	public final int setLimit(int value) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data
					.writeInterfaceToken("com.drarivik.kbackup.aidl.IEngineConfig");
			data.writeInt(value);
			this.remote.transact(5, data, reply, 0);
			reply.readException();
			int i = reply.readInt();
			return i;
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	/**
	 * Code 6, no argument.
	 */
	@Override
	public final int cancelAll() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data
					.writeInterfaceToken("com.drarivik.kbackup.aidl.IEngineConfig");
			this.remote.transact(6, data, reply, 0);
			reply.readException();
			int i = reply.readInt();
			return i;
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	/**
	 * Code 7, one int argument.
	 */
	@Override
	public final int getProgressAt(int value) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data
					.writeInterfaceToken("com.drarivik.kbackup.aidl.IEngineConfig");
			data.writeInt(value);
			this.remote.transact(7, data, reply, 0);
			reply.readException();
			int i = reply.readInt();
			return i;
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	/**
	 * Code 8, no argument.
	 */
	@Override
	public final int getError() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data
					.writeInterfaceToken("com.drarivik.kbackup.aidl.IEngineConfig");
			this.remote.transact(8, data, reply, 0);
			reply.readException();
			int i = reply.readInt();
			return i;
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	/**
	 * Code 9, one int argument, passed on unchecked.
	 */
	@Override
	public final int setRetryCount(int value) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data
					.writeInterfaceToken("com.drarivik.kbackup.aidl.IEngineConfig");
			data.writeInt(value);
			this.remote.transact(9, data, reply, 0);
			reply.readException();
			int i = reply.readInt();
			return i;
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	/**
	 * Code 10, no argument.
	 */
	@Override
	public final int resetState() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data
					.writeInterfaceToken("com.drarivik.kbackup.aidl.IEngineConfig");
			this.remote.transact(10, data, reply, 0);
			reply.readException();
			int i = reply.readInt();
			return i;
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	/**
	 * Code 11, one int argument.
	 */
	@Override
	public final int setTimeout(int value) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data
					.writeInterfaceToken("com.drarivik.kbackup.aidl.IEngineConfig");
			data.writeInt(value);
			this.remote.transact(11, data, reply, 0);
			reply.readException();
			int i = reply.readInt();
			return i;
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	/**
	 * Code 12, no argument.
	 */
	@Override
	public final int getDetails() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data
					.writeInterfaceToken("com.drarivik.kbackup.aidl.IEngineConfig");
			this.remote.transact(12, data, reply, 0);
			reply.readException();
			int i = reply.readInt();
			return i;
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	/**
	 * Code 13, one int argument.
	 */
	@Override
	public final int setChunk(int value) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data
					.writeInterfaceToken("com.drarivik.kbackup.aidl.IEngineConfig");
			data.writeInt(value);
			this.remote.transact(13, data, reply, 0);
			reply.readException();
			int i = reply.readInt();
			return i;
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	/**
	 * Code 14, no argument.
	 */
	@Override
	public final int getSize() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data
					.writeInterfaceToken("com.drarivik.kbackup.aidl.IEngineConfig");
			this.remote.transact(14, data, reply, 0);
			reply.readException();
			int i = reply.readInt();
			return i;
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	/**
	 * Code 15; the setter returns the far side's int, not the value sent.
	 */
	@Override
	public final int setOffset(int value) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data
					.writeInterfaceToken("com.drarivik.kbackup.aidl.IEngineConfig");
			data.writeInt(value);
			this.remote.transact(15, data, reply, 0);
			reply.readException();
			int i = reply.readInt();
			return i;
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	/**
	 * Code 16, no argument.
	 */
	@Override
	public final int getOffset() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data
					.writeInterfaceToken("com.drarivik.kbackup.aidl.IEngineConfig");
			this.remote.transact(16, data, reply, 0);
			reply.readException();
			int i = reply.readInt();
			return i;
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	/**
	 * Code 17, one int argument.
	 */
	@Override
	public final int setLength(int value) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data
					.writeInterfaceToken("com.drarivik.kbackup.aidl.IEngineConfig");
			data.writeInt(value);
			this.remote.transact(17, data, reply, 0);
			reply.readException();
			int i = reply.readInt();
			return i;
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	/**
	 * Code 18, no argument.
	 */
	@Override
	public final int getLength() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data
					.writeInterfaceToken("com.drarivik.kbackup.aidl.IEngineConfig");
			this.remote.transact(18, data, reply, 0);
			reply.readException();
			int i = reply.readInt();
			return i;
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	/**
	 * Code 19, one int argument.
	 */
	@Override
	public final int setCount(int value) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data
					.writeInterfaceToken("com.drarivik.kbackup.aidl.IEngineConfig");
			data.writeInt(value);
			this.remote.transact(19, data, reply, 0);
			reply.readException();
			int i = reply.readInt();
			return i;
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	/**
	 * Code 20, no argument.
	 */
	@Override
	public final int getCount() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data
					.writeInterfaceToken("com.drarivik.kbackup.aidl.IEngineConfig");
			this.remote.transact(20, data, reply, 0);
			reply.readException();
			int i = reply.readInt();
			return i;
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	/**
	 * Code 21, one int argument.
	 */
	@Override
	public final int setIndex(int value) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data
					.writeInterfaceToken("com.drarivik.kbackup.aidl.IEngineConfig");
			data.writeInt(value);
			this.remote.transact(21, data, reply, 0);
			reply.readException();
			int i = reply.readInt();
			return i;
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	/**
	 * Code 22, no argument.
	 */
	@Override
	public final int getIndex() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data
					.writeInterfaceToken("com.drarivik.kbackup.aidl.IEngineConfig");
			this.remote.transact(22, data, reply, 0);
			reply.readException();
			int i = reply.readInt();
			return i;
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	/**
	 * Code 23, one int argument.
	 */
	@Override
	public final int setFlags(int value) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data
					.writeInterfaceToken("com.drarivik.kbackup.aidl.IEngineConfig");
			data.writeInt(value);
			this.remote.transact(23, data, reply, 0);
			reply.readException();
			int i = reply.readInt();
			return i;
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	/**
	 * Code 24, no argument.
	 */
	@Override
	public final int getFlags() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data
					.writeInterfaceToken("com.drarivik.kbackup.aidl.IEngineConfig");
			this.remote.transact(24, data, reply, 0);
			reply.readException();
			int i = reply.readInt();
			return i;
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	/**
	 * Code 25, the one call with two arguments: first is written before second, and the stub's
	 * case 25 reads them back in that order because Java evaluates its two readInt calls left to
	 * right.
	 */
	@Override
	public final int queryRange(int first, int second)
			throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data
					.writeInterfaceToken("com.drarivik.kbackup.aidl.IEngineConfig");
			data.writeInt(first);
			data.writeInt(second);
			this.remote.transact(25, data, reply, 0);
			reply.readException();
			int i = reply.readInt();
			return i;
		} finally {
			reply.recycle();
			data.recycle();
		}
	}
}
