/*
 * Server-side base for InterfaceFactory: a subclass implements getService, and onTransact reads
 * the requested name, calls it and sends the returned binder back. asInterface returns a local
 * implementation directly and wraps any other binder in InterfaceFactoryProxy, so callers see one
 * type in either case.
 */
package com.drarivik.kbackup.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class InterfaceFactoryStub extends Binder
  implements InterfaceFactory
{
  public InterfaceFactoryStub()
  {
    // Registers the descriptor so asInterface in the same process finds this object through
    // queryLocalInterface.
    attachInterface(this, "com.drarivik.kbackup.aidl.IInterfaceFactory");
  }

  public static InterfaceFactory asInterface(IBinder obj)
  {
    // Null in gives null out.
    if (obj == null)
      return null;
    IInterface iin = obj.queryLocalInterface("com.drarivik.kbackup.aidl.IInterfaceFactory");
    if ((iin != null) && (iin instanceof InterfaceFactory))
      return (InterfaceFactory)iin;
    return new InterfaceFactoryProxy(obj);
  }

  @Override
  public IBinder asBinder()
  {
    return this;
  }

  @Override
  public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
    throws RemoteException
  {
    switch (code) {
    default:
      return super.onTransact(code, data, reply, flags);
    case 1598968902:
      reply.writeString("com.drarivik.kbackup.aidl.IInterfaceFactory");
      return true;
    // Code 1 has no body inside the switch, so it falls out to the statements below, which only
    // code 1 reaches.
    case 1:
    }
    data.enforceInterface("com.drarivik.kbackup.aidl.IInterfaceFactory");
    IBinder _result = getService(data.readString());
    reply.writeNoException();
    // writeStrongBinder sends the binder object itself, so the caller receives a live handle it
    // can make further calls on.
    reply.writeStrongBinder(_result);
    return true;
  }
}
