/*
 * Server-side dispatch for the IEngineCallback binder. A subclass implements the IEngineService
 * methods, and onTransact unpacks each incoming request by its code, calls the matching method and
 * writes the reply. asInterface is the entry point for code that holds only an IBinder, and it
 * chooses between the local object and an EngineCallbackProxy. Each case checks the interface
 * token before reading arguments and writes the no-exception header before any result, which is
 * the layout EngineCallbackProxy expects when it reads the reply.
 */
package com.drarivik.kbackup.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.drarivik.kbackup.engineevent.EngineEventBase;

/**
 * Client-side Binder base for the engine callback: the engine holds an IEngineService and calls
 * it, and this class turns incoming transactions into calls on the subclass. Each case number and
 * the order in which it reads arguments form a wire contract with EngineCallbackProxy.
 */
public abstract class EngineCallbackStub extends Binder implements IEngineService {
	/**
	 * Must equal the proxy's DESCRIPTOR, because it is the token enforceInterface checks and the
	 * name INTERFACE_TRANSACTION reports.
	 */
	private static final String DESCRIPTOR = "com.drarivik.kbackup.aidl.IEngineCallback";

	public EngineCallbackStub() {
		// Registering the descriptor lets the engine, when it runs in the same process, get this
		// object back from queryLocalInterface and call it directly.
		attachInterface(this, DESCRIPTOR);
	}

	/**
	 * Returns null for a null binder, the object itself when it lives in this process, and
	 * otherwise a proxy that forwards every call over the binder.
	 */
	public static IEngineService asInterface(IBinder obj) {
		if (obj == null) {
			return null;
		}
		// queryLocalInterface finds the object attached under this descriptor only for a local
		// Binder. A binder from another process yields null and falls through to the proxy.
		IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
		if (iin != null && iin instanceof IEngineService) {
			return (IEngineService) iin;
		}
		// A new proxy is made on every call, so two calls with the same remote binder give two
		// proxies that share that binder.
		return new EngineCallbackProxy(obj);
	}

	@Override
	public IBinder asBinder() {
		// The stub is its own binder, so asInterface on the returned binder gives back this same
		// object.
		return this;
	}

	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
		switch (code) {
		// Answers the framework's descriptor query without a token check, since that request
		// carries no token.
		case INTERFACE_TRANSACTION:
			reply.writeString(DESCRIPTOR);
			return true;
		case 1: {
			// enforceInterface throws SecurityException when the request's token differs from
			// DESCRIPTOR, so a mismatched request never reaches the method.
			data.enforceInterface(DESCRIPTOR);
			EngineEventBase callback = null;
			// The proxy writes 0 for a null event, so in that case the subclass receives a null
			// callback.
			if (data.readInt() != 0) {
				callback = EngineEventBase.CREATOR.createFromParcel(data);
			}
			addCallbackC(callback);
			// Written only after the method returns, so this line is not reached if the method
			// throws.
			reply.writeNoException();
			return true;
		}
		case 2: {
			data.enforceInterface(DESCRIPTOR);
			EngineEventBase callback = null;
			if (data.readInt() != 0) {
				callback = EngineEventBase.CREATOR.createFromParcel(data);
			}
			removeCallbackD(callback);
			reply.writeNoException();
			return true;
		}
		case 3: {
			data.enforceInterface(DESCRIPTOR);
			EngineEventBase callback = null;
			if (data.readInt() != 0) {
				callback = EngineEventBase.CREATOR.createFromParcel(data);
			}
			addCallbackE(callback);
			reply.writeNoException();
			return true;
		}
		case 4: {
			data.enforceInterface(DESCRIPTOR);
			EngineEventBase callback = null;
			if (data.readInt() != 0) {
				callback = EngineEventBase.CREATOR.createFromParcel(data);
			}
			removeCallbackF(callback);
			reply.writeNoException();
			return true;
		}
		case 5: {
			data.enforceInterface(DESCRIPTOR);
			EngineEventBase listener = null;
			if (data.readInt() != 0) {
				listener = EngineEventBase.CREATOR.createFromParcel(data);
			}
			addListener(listener);
			reply.writeNoException();
			return true;
		}
		case 6: {
			data.enforceInterface(DESCRIPTOR);
			EngineEventBase listener = null;
			if (data.readInt() != 0) {
				listener = EngineEventBase.CREATOR.createFromParcel(data);
			}
			removeListener(listener);
			reply.writeNoException();
			return true;
		}
		case 7: {
			data.enforceInterface(DESCRIPTOR);
			start();
			reply.writeNoException();
			return true;
		}
		case 8: {
			data.enforceInterface(DESCRIPTOR);
			// The type is the only argument, read in the same position the proxy's startById wrote
			// it.
			int type = data.readInt();
			startById(type);
			reply.writeNoException();
			return true;
		}
		case 9: {
			data.enforceInterface(DESCRIPTOR);
			stop();
			reply.writeNoException();
			return true;
		}
		case 10: {
			data.enforceInterface(DESCRIPTOR);
			int type = data.readInt();
			stopById(type);
			reply.writeNoException();
			return true;
		}
		case 11: {
			data.enforceInterface(DESCRIPTOR);
			pause();
			reply.writeNoException();
			return true;
		}
		case 12: {
			data.enforceInterface(DESCRIPTOR);
			resume();
			reply.writeNoException();
			return true;
		}
		case 13: {
			data.enforceInterface(DESCRIPTOR);
			int result = getProgress();
			reply.writeNoException();
			// The result is written after the header because the proxy calls readException before
			// readInt.
			reply.writeInt(result);
			return true;
		}
		case 14: {
			data.enforceInterface(DESCRIPTOR);
			int result = getState();
			reply.writeNoException();
			reply.writeInt(result);
			return true;
		}
		case 15: {
			data.enforceInterface(DESCRIPTOR);
			int type = data.readInt();
			int result = getStateById(type);
			reply.writeNoException();
			reply.writeInt(result);
			return true;
		}
		case 16: {
			data.enforceInterface(DESCRIPTOR);
			// readString yields null when the proxy wrote a null name.
			String name = data.readString();
			int result = getStateByName(name);
			reply.writeNoException();
			reply.writeInt(result);
			return true;
		}
		case 17: {
			data.enforceInterface(DESCRIPTOR);
			int type = data.readInt();
			// The type is read before the presence flag, matching the proxy's write order.
			ResultInfo resultInfo = null;
			if (data.readInt() != 0) {
				// ResultInfo's parcel constructor reads nothing, so after a flag of 1 the read
				// position stays just past the flag.
				resultInfo = ResultInfo.CREATOR.createFromParcel(data);
			}
			int result = getResultById(type, resultInfo);
			reply.writeNoException();
			reply.writeInt(result);
			return true;
		}
		case 18: {
			data.enforceInterface(DESCRIPTOR);
			int type = data.readInt();
			ResultInfo resultInfo = null;
			if (data.readInt() != 0) {
				resultInfo = ResultInfo.CREATOR.createFromParcel(data);
			}
			int result = getResultByIdB(type, resultInfo);
			reply.writeNoException();
			reply.writeInt(result);
			return true;
		}
		case 19: {
			data.enforceInterface(DESCRIPTOR);
			int type = data.readInt();
			ResultInfo resultInfo = null;
			if (data.readInt() != 0) {
				resultInfo = ResultInfo.CREATOR.createFromParcel(data);
			}
			int result = getResultByIdC(type, resultInfo);
			reply.writeNoException();
			reply.writeInt(result);
			return true;
		}
		case 20: {
			data.enforceInterface(DESCRIPTOR);
			int a = data.readInt();
			int b = data.readInt();
			setPairA(a, b);
			reply.writeNoException();
			return true;
		}
		case 21: {
			data.enforceInterface(DESCRIPTOR);
			int a = data.readInt();
			int b = data.readInt();
			setPairB(a, b);
			reply.writeNoException();
			return true;
		}
		case 22: {
			data.enforceInterface(DESCRIPTOR);
			// Any nonzero int counts as true; the proxy only ever writes 1 or 0.
			boolean enabled = data.readInt() != 0;
			setEnabledA(enabled);
			reply.writeNoException();
			return true;
		}
		case 23: {
			data.enforceInterface(DESCRIPTOR);
			boolean enabled = data.readInt() != 0;
			setEnabledB(enabled);
			reply.writeNoException();
			return true;
		}
		case 24: {
			data.enforceInterface(DESCRIPTOR);
			boolean enabled = data.readInt() != 0;
			// The type follows the boolean int, which is the order the proxy's setEnabledWithIdA
			// writes them.
			int type = data.readInt();
			setEnabledWithIdA(enabled, type);
			reply.writeNoException();
			return true;
		}
		case 25: {
			data.enforceInterface(DESCRIPTOR);
			int type = data.readInt();
			setStateB(type);
			reply.writeNoException();
			return true;
		}
		case 26: {
			data.enforceInterface(DESCRIPTOR);
			int a = data.readInt();
			int b = data.readInt();
			int c = data.readInt();
			setTripleA(a, b, c);
			reply.writeNoException();
			return true;
		}
		case 27: {
			data.enforceInterface(DESCRIPTOR);
			int a = data.readInt();
			int b = data.readInt();
			// The third value is a long, read with readLong to match the proxy's writeLong.
			long c = data.readLong();
			setPairLongA(a, b, c);
			reply.writeNoException();
			return true;
		}
		default:
			// Codes outside 1 to 27 go to Binder.onTransact, which handles the framework's own
			// codes and reports the rest as unhandled.
			return super.onTransact(code, data, reply, flags);
		}
	}
}
