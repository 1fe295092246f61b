/*
 * Client-side marshalling for the IEngineCallback binder. Each IEngineService call is packed into
 * a pooled Parcel and sent to the remote object with a synchronous transact; any exception, and
 * any int result, is then unpacked from the reply. EngineCallbackStub.asInterface creates this
 * proxy when the binder is not a local object, so its only state is the binder passed to the
 * constructor. Transaction codes 1 to 27 and the order of the written values must stay matched
 * with the stub's switch. Changing either on one side alone makes the other side run the wrong
 * method or read the wrong values.
 */
package com.drarivik.kbackup.aidl;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.drarivik.kbackup.engineevent.EngineEventBase;

/**
 * Engine side of a remote engine callback. Every method writes the token, writes the arguments in
 * the stub's read order, transacts with the method's code, calls readException and then reads the
 * result.
 */
final class EngineCallbackProxy implements IEngineService {
	/**
	 * Written first in every request. The stub's enforceInterface rejects a transaction whose
	 * token differs, so this must equal the stub's DESCRIPTOR exactly.
	 */
	private static final String DESCRIPTOR = "com.drarivik.kbackup.aidl.IEngineCallback";

	/**
	 * Every call goes through this binder, and only the constructor assigns it.
	 */
	private IBinder remote;

	EngineCallbackProxy(IBinder remote) {
		this.remote = remote;
	}

	@Override
	public final IBinder asBinder() {
		// Hands back the handle given to the constructor, not this proxy object.
		return this.remote;
	}

	@Override
	public final void addCallbackC(EngineEventBase callback) throws RemoteException {
		// Both parcels come from Android's pool, and the finally block returns them even when
		// transact or readException throws.
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			// A nullable Parcelable is framed by a presence int: 1 followed by the event's own
			// fields, or a lone 0 for null. The stub's case 1 reads a 0 back as a null callback.
			if (callback != null) {
				data.writeInt(1);
				callback.writeToParcel(data, 0);
			} else {
				data.writeInt(0);
			}
			// Flags 0 makes the call synchronous, so this thread blocks until the stub has run
			// addCallbackC and written its reply.
			this.remote.transact(1, data, reply, 0);
			// Rethrows an exception that the remote side recorded in the reply header. Without
			// this call, a remote failure would pass unnoticed.
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final void removeCallbackD(EngineEventBase callback) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			if (callback != null) {
				data.writeInt(1);
				callback.writeToParcel(data, 0);
			} else {
				data.writeInt(0);
			}
			// Code 2 must match the stub's case 2, which calls removeCallbackD. The framing is the
			// same as for code 1.
			this.remote.transact(2, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final void addCallbackE(EngineEventBase callback) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			if (callback != null) {
				data.writeInt(1);
				callback.writeToParcel(data, 0);
			} else {
				data.writeInt(0);
			}
			// Codes 3 and 4 pair addCallbackE and removeCallbackF in the same way that codes 1 and
			// 2 pair the C and D variants.
			this.remote.transact(3, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final void removeCallbackF(EngineEventBase callback) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			if (callback != null) {
				data.writeInt(1);
				callback.writeToParcel(data, 0);
			} else {
				data.writeInt(0);
			}
			this.remote.transact(4, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final void addListener(EngineEventBase listener) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			if (listener != null) {
				data.writeInt(1);
				listener.writeToParcel(data, 0);
			} else {
				data.writeInt(0);
			}
			// Codes 5 and 6 carry the listener with the same presence framing. A null listener
			// reaches the stub as null, not as an empty event.
			this.remote.transact(5, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final void removeListener(EngineEventBase listener) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			if (listener != null) {
				data.writeInt(1);
				listener.writeToParcel(data, 0);
			} else {
				data.writeInt(0);
			}
			this.remote.transact(6, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final void start() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			// Calls without arguments send only the interface token.
			this.remote.transact(7, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final void startById(int type) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			// The type int is the only payload, and the stub reads it with readInt right after
			// enforceInterface.
			data.writeInt(type);
			this.remote.transact(8, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final void stop() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			this.remote.transact(9, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final void stopById(int type) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			data.writeInt(type);
			// Same layout as startById but with code 10, so the two are told apart only by the
			// code.
			this.remote.transact(10, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final void pause() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			this.remote.transact(11, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final void resume() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			this.remote.transact(12, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final int getProgress() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		int result;
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			this.remote.transact(13, data, reply, 0);
			reply.readException();
			// The result is read only after readException, because the stub writes the
			// no-exception header before the int. Reading in the other order would return the
			// header's 0 as the result.
			result = reply.readInt();
		} finally {
			reply.recycle();
			data.recycle();
		}
		// Returned after the finally block, so both parcels are recycled before the caller gets
		// the value.
		return result;
	}

	@Override
	public final int getState() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		int result;
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			this.remote.transact(14, data, reply, 0);
			reply.readException();
			result = reply.readInt();
		} finally {
			reply.recycle();
			data.recycle();
		}
		return result;
	}

	@Override
	public final int getStateById(int type) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		int result;
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			data.writeInt(type);
			this.remote.transact(15, data, reply, 0);
			reply.readException();
			result = reply.readInt();
		} finally {
			reply.recycle();
			data.recycle();
		}
		return result;
	}

	@Override
	public final int getStateByName(String name) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		int result;
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			// A null name is written as a null string, and the stub's readString gives back null.
			data.writeString(name);
			this.remote.transact(16, data, reply, 0);
			reply.readException();
			result = reply.readInt();
		} finally {
			reply.recycle();
			data.recycle();
		}
		return result;
	}

	@Override
	public final int getResultById(int type, ResultInfo resultInfo) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		int result;
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			// The type is written before the presence flag, which is the order the stub's case 17
			// reads them. ResultInfo writes no fields of its own, so a non-null value adds only
			// the int 1.
			data.writeInt(type);
			if (resultInfo != null) {
				data.writeInt(1);
				resultInfo.writeToParcel(data, 0);
			} else {
				data.writeInt(0);
			}
			this.remote.transact(17, data, reply, 0);
			reply.readException();
			result = reply.readInt();
		} finally {
			reply.recycle();
			data.recycle();
		}
		return result;
	}

	@Override
	public final int getResultByIdB(int type, ResultInfo resultInfo) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		int result;
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			data.writeInt(type);
			if (resultInfo != null) {
				data.writeInt(1);
				resultInfo.writeToParcel(data, 0);
			} else {
				data.writeInt(0);
			}
			// Codes 18 and 19 use the same layout as code 17 and differ only in which stub method
			// runs.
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
	public final int getResultByIdC(int type, ResultInfo resultInfo) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		int result;
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			data.writeInt(type);
			if (resultInfo != null) {
				data.writeInt(1);
				resultInfo.writeToParcel(data, 0);
			} else {
				data.writeInt(0);
			}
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
	public final void setPairA(int a, int b) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			// The value a is written before b, and the stub reads two ints in that order, so
			// swapping them here would swap the arguments remotely.
			data.writeInt(a);
			data.writeInt(b);
			this.remote.transact(20, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final void setPairB(int a, int b) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			data.writeInt(a);
			data.writeInt(b);
			this.remote.transact(21, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final void setEnabledA(boolean enabled) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			// The boolean travels as an int, 1 for true and 0 for false; the stub treats any
			// nonzero int as true.
			data.writeInt(enabled ? 1 : 0);
			this.remote.transact(22, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final void setEnabledB(boolean enabled) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			data.writeInt(enabled ? 1 : 0);
			this.remote.transact(23, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final void setEnabledWithIdA(boolean enabled, int type) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			// The enabled flag comes before the type, because the stub's case 24 reads the boolean
			// int first.
			data.writeInt(enabled ? 1 : 0);
			data.writeInt(type);
			this.remote.transact(24, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final void setStateB(int type) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			data.writeInt(type);
			this.remote.transact(25, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final void setTripleA(int a, int b, int c) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			// Three ints are written in argument order for the stub's case 26.
			data.writeInt(a);
			data.writeInt(b);
			data.writeInt(c);
			this.remote.transact(26, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final void setPairLongA(int a, int b, long c) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			data.writeInt(a);
			data.writeInt(b);
			// The value c is written as a 64-bit long, so the stub must read it with readLong.
			// Reading two ints instead would split the value.
			data.writeLong(c);
			this.remote.transact(27, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

}
