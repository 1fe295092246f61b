package com.drarivik.kbackup.aidl;

import android.os.IInterface;
import android.os.RemoteException;

import com.drarivik.kbackup.engineevent.EngineEventBase;

/**
 * Binder contract for the engine service. Every call crosses processes and may throw
 * RemoteException if the service's process is no longer running.
 */
public interface IEngineService extends IInterface {

	/**
	 * Callbacks are passed as EngineEventBase objects. Each add method has its own matching remove
	 * method, and the two should be called on the same object.
	 */
	void addCallbackC(EngineEventBase callback) throws RemoteException; // param: EngineEventBase

	void removeCallbackD(EngineEventBase callback) throws RemoteException; // param: EngineEventBase
	
	void addCallbackE(EngineEventBase callback) throws RemoteException; // param: EngineEventBase

	void removeCallbackF(EngineEventBase callback) throws RemoteException; // param: EngineEventBase

	void addListener(EngineEventBase listener) throws RemoteException;

	void removeListener(EngineEventBase listener) throws RemoteException;

	void start() throws RemoteException; // param: void

	void startById(int type) throws RemoteException; // param: int

	void stop() throws RemoteException; // param: void

	void stopById(int type) throws RemoteException; // param: int

	void pause() throws RemoteException; // param: void

	void resume() throws RemoteException; // param: void

	int getProgress() throws RemoteException; // param: void, return: int

	int getState() throws RemoteException; // param: void, return: int

	int getStateById(int type) throws RemoteException; // param: int, return: int

	int getStateByName(String name) throws RemoteException; // param: string,
															// return: int

	int getResultById(int type, ResultInfo resultInfo) throws RemoteException;

	int getResultByIdB(int type, ResultInfo resultInfo) throws RemoteException;
	
	int getResultByIdC(int type, ResultInfo resultInfo) throws RemoteException;

	void setPairA(int a, int b) throws RemoteException; // param: int, int
	
	void setPairB(int a, int b) throws RemoteException; // param: int, int
	
	void setEnabledA(boolean enabled) throws RemoteException; // param: boolean
	
	void setEnabledB(boolean enabled) throws RemoteException; // param: boolean
	
	void setEnabledWithIdA(boolean enabled, int type) throws RemoteException; // param: boolean, int
		
	void setStateB(int type) throws RemoteException; // param: int
	
	void setTripleA(int a, int b, int c) throws RemoteException; // param: int, int, int
	
	/**
	 * The third argument is a long, unlike the int-only setters above, so it takes a 64-bit slot
	 * wherever it is marshalled.
	 */
	void setPairLongA(int a, int b, long c) throws RemoteException; // param: int, int, long
	
}
