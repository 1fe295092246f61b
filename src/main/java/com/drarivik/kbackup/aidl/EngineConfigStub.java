/*
 * Server-side base for IEngineConfig: a subclass supplies the int-returning methods and this class
 * turns each incoming Binder transaction back into a call on them. asInterface gives callers one
 * type whether the binder lives here or in another process: a local object is returned as is,
 * anything else is wrapped in EngineConfigProxy. onTransact checks the token, reads the int
 * arguments, calls the method and writes a no-exception header followed by the int result, the
 * layout the proxy reads back.
 */
package com.drarivik.kbackup.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class EngineConfigStub extends Binder implements
		EngineCallbackMethods {
	/**
	 * Registers this object under the descriptor so queryLocalInterface on it returns the object
	 * itself, which lets asInterface skip the proxy in the same process.
	 */
	public EngineConfigStub() {
		attachInterface(this, "com.drarivik.kbackup.aidl.IEngineConfig");
	}

	/**
	 * Null in gives null out. A binder whose queryLocalInterface yields an EngineCallbackMethods
	 * is used directly, so calls are plain method calls; any other binder gets a new proxy on each
	 * call here.
	 */
	public static EngineCallbackMethods asInterface(IBinder obj) {
		if (obj == null)
			return null;
		IInterface iin = obj
				.queryLocalInterface("com.drarivik.kbackup.aidl.IEngineConfig");
		if ((iin != null) && (iin instanceof EngineCallbackMethods))
			return (EngineCallbackMethods) iin;
		return new EngineConfigProxy(obj);
	}

	/**
	 * The stub is itself the Binder, so it returns this.
	 */
	@Override
	public IBinder asBinder() {
		return this;
	}

	/**
	 * Runs for each incoming call and returns true once one of its known codes has been handled.
	 */
	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
			throws RemoteException {
		switch (code) {
		// Answers this code with the descriptor string; no token is checked and no method is
		// called.
		case 1598968902:
			reply.writeString("com.drarivik.kbackup.aidl.IEngineConfig");
			return true;
		case 1:
			// enforceInterface reads the token the proxy wrote and throws if it names another
			// interface, so the argument int is only read after that check.
			data.enforceInterface("com.drarivik.kbackup.aidl.IEngineConfig");
			int _result1 = queryCount(data.readInt());
			// The no-exception header must precede the result, since the proxy calls readException
			// before readInt.
			reply.writeNoException();
			reply.writeInt(_result1);
			return true;
		case 2:
			data.enforceInterface("com.drarivik.kbackup.aidl.IEngineConfig");
			int _result2 = queryTotal();
			reply.writeNoException();
			reply.writeInt(_result2);
			return true;
		case 3:
			data.enforceInterface("com.drarivik.kbackup.aidl.IEngineConfig");
			int _result3 = queryMode(data.readInt());
			reply.writeNoException();
			reply.writeInt(_result3);
			return true;
		case 4:
			data.enforceInterface("com.drarivik.kbackup.aidl.IEngineConfig");
			int _result4 = queryStatus();
			reply.writeNoException();
			reply.writeInt(_result4);
			return true;
		case 5:
			data.enforceInterface("com.drarivik.kbackup.aidl.IEngineConfig");
			int _result5 = setLimit(data.readInt());
			reply.writeNoException();
			reply.writeInt(_result5);
			return true;
		case 6:
			data.enforceInterface("com.drarivik.kbackup.aidl.IEngineConfig");
			int _result6 = cancelAll();
			reply.writeNoException();
			reply.writeInt(_result6);
			return true;
		case 7:
			data.enforceInterface("com.drarivik.kbackup.aidl.IEngineConfig");
			int _result7 = getProgressAt(data.readInt());
			reply.writeNoException();
			reply.writeInt(_result7);
			return true;
		case 8:
			data.enforceInterface("com.drarivik.kbackup.aidl.IEngineConfig");
			int _result8 = getError();
			reply.writeNoException();
			reply.writeInt(_result8);
			return true;
		case 9:
			data.enforceInterface("com.drarivik.kbackup.aidl.IEngineConfig");
			int _result9 = setRetryCount(data.readInt());
			reply.writeNoException();
			reply.writeInt(_result9);
			return true;
		case 10:
			data.enforceInterface("com.drarivik.kbackup.aidl.IEngineConfig");
			int _result10 = resetState();
			reply.writeNoException();
			reply.writeInt(_result10);
			return true;
		case 11:
			data.enforceInterface("com.drarivik.kbackup.aidl.IEngineConfig");
			int _result11 = setTimeout(data.readInt());
			reply.writeNoException();
			reply.writeInt(_result11);
			return true;
		case 12:
			data.enforceInterface("com.drarivik.kbackup.aidl.IEngineConfig");
			int _result12 = getDetails();
			reply.writeNoException();
			reply.writeInt(_result12);
			return true;
		case 13:
			data.enforceInterface("com.drarivik.kbackup.aidl.IEngineConfig");
			int _result13 = setChunk(data.readInt());
			reply.writeNoException();
			reply.writeInt(_result13);
			return true;
		case 14:
			data.enforceInterface("com.drarivik.kbackup.aidl.IEngineConfig");
			int _result14 = getSize();
			reply.writeNoException();
			reply.writeInt(_result14);
			return true;
		case 15:
			data.enforceInterface("com.drarivik.kbackup.aidl.IEngineConfig");
			int _result15 = setOffset(data.readInt());
			reply.writeNoException();
			reply.writeInt(_result15);
			return true;
		case 16:
			data.enforceInterface("com.drarivik.kbackup.aidl.IEngineConfig");
			int _result16 = getOffset();
			reply.writeNoException();
			reply.writeInt(_result16);
			return true;
		case 17:
			data.enforceInterface("com.drarivik.kbackup.aidl.IEngineConfig");
			int _result17 = setLength(data.readInt());
			reply.writeNoException();
			reply.writeInt(_result17);
			return true;
		case 18:
			data.enforceInterface("com.drarivik.kbackup.aidl.IEngineConfig");
			int _result18 = getLength();
			reply.writeNoException();
			reply.writeInt(_result18);
			return true;
		case 19:
			data.enforceInterface("com.drarivik.kbackup.aidl.IEngineConfig");
			int _result19 = setCount(data.readInt());
			reply.writeNoException();
			reply.writeInt(_result19);
			return true;
		case 20:
			data.enforceInterface("com.drarivik.kbackup.aidl.IEngineConfig");
			int _result20 = getCount();
			reply.writeNoException();
			reply.writeInt(_result20);
			return true;
		case 21:
			data.enforceInterface("com.drarivik.kbackup.aidl.IEngineConfig");
			int _result21 = setIndex(data.readInt());
			reply.writeNoException();
			reply.writeInt(_result21);
			return true;
		case 22:
			data.enforceInterface("com.drarivik.kbackup.aidl.IEngineConfig");
			int _result22 = getIndex();
			reply.writeNoException();
			reply.writeInt(_result22);
			return true;
		case 23:
			data.enforceInterface("com.drarivik.kbackup.aidl.IEngineConfig");
			int _result23 = setFlags(data.readInt());
			reply.writeNoException();
			reply.writeInt(_result23);
			return true;
		case 24:
			data.enforceInterface("com.drarivik.kbackup.aidl.IEngineConfig");
			int _result24 = getFlags();
			reply.writeNoException();
			reply.writeInt(_result24);
			return true;
		case 25:
			data.enforceInterface("com.drarivik.kbackup.aidl.IEngineConfig");
			// Java evaluates the two readInt calls left to right, so the proxy's first argument
			// arrives as the first parameter.
			int _result25 = queryRange(data.readInt(), data.readInt());
			reply.writeNoException();
			reply.writeInt(_result25);
			return true;
		}

		// Any code not matched above goes to Binder's own handling.
		return super.onTransact(code, data, reply, flags);
	}

}
