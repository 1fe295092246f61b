/*
 * Client side of a Binder interface. Each getter writes the interface descriptor into a fresh
 * request parcel, sends it to the remote object under a fixed transaction code, and reads one
 * value from the reply. Codes 1 to 9 must match the cases in SSOLoginStub.onTransact, which runs
 * the real getter in the serving process and writes its result. Every call blocks until the reply
 * arrives, and readException rethrows here any exception the remote side reported.
 */
package com.drarivik.user.core.sdk.ssologin;

import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

final class SSOLoginProxy
  implements SSOLogin
{
  /**
   * Handle to the remote object, passed in by SSOLoginStub.asInterface; asBinder returns it
   * unchanged so the proxy can be handed on or compared.
   */
  private IBinder remote;

  SSOLoginProxy(IBinder paramIBinder)
  {
    this.remote = paramIBinder;
  }

  @Override
  public final IBinder asBinder()
  {
    return this.remote;
  }

  @Override
  public final String getAccountName()
    throws RemoteException
  {
    Parcel localParcel1 = Parcel.obtain();
    Parcel localParcel2 = Parcel.obtain();
    try
    {
      // The stub's enforceInterface rejects the call unless this descriptor comes first in the
      // request parcel.
      localParcel1.writeInterfaceToken("com.drarivik.user.core.sdk.ssologin.SSOLogin");
      // Code 1 selects getAccountName on the stub. Flag 0 makes the call synchronous, so the reply
      // is already filled when transact returns.
      this.remote.transact(1, localParcel1, localParcel2, 0);
      // Throws here if the remote method failed, before any result is read.
      localParcel2.readException();
      String str = localParcel2.readString();
      return str;
    }
    finally
    {
      // The finally block returns both pooled parcels after the result has been read, whether the
      // method returns normally or throws.
      localParcel2.recycle();
      localParcel1.recycle();
    }
  }

  @Override
  public final Bitmap getIcon()
    throws RemoteException
  {
    Parcel localParcel1 = Parcel.obtain();
    Parcel localParcel2 = Parcel.obtain();
    try
    {
      localParcel1.writeInterfaceToken("com.drarivik.user.core.sdk.ssologin.SSOLogin");
      this.remote.transact(9, localParcel1, localParcel2, 0);
      localParcel2.readException();
      // The stub writes 1 followed by the bitmap, or a lone 0 when there is no icon, so a 0 here
      // yields null without reading further.
      Bitmap localBitmap = localParcel2.readInt() != 0 ? Bitmap.CREATOR.createFromParcel(localParcel2) : null;
      return localBitmap;
    }
    finally
    {
      localParcel2.recycle();
      localParcel1.recycle();
    }
  }

  @Override
  public final String getDisplayName()
    throws RemoteException
  {
    Parcel localParcel1 = Parcel.obtain();
    Parcel localParcel2 = Parcel.obtain();
    try
    {
      localParcel1.writeInterfaceToken("com.drarivik.user.core.sdk.ssologin.SSOLogin");
      this.remote.transact(3, localParcel1, localParcel2, 0);
      localParcel2.readException();
      String str = localParcel2.readString();
      return str;
    }
    finally
    {
      localParcel2.recycle();
      localParcel1.recycle();
    }
  }

  @Override
  public final int getLoginType()
    throws RemoteException
  {
    Parcel localParcel1 = Parcel.obtain();
    Parcel localParcel2 = Parcel.obtain();
    try
    {
      localParcel1.writeInterfaceToken("com.drarivik.user.core.sdk.ssologin.SSOLogin");
      // Code 4 carries a plain int, which the stub writes with writeInt.
      this.remote.transact(4, localParcel1, localParcel2, 0);
      localParcel2.readException();
      int i = localParcel2.readInt();
      return i;
    }
    finally
    {
      localParcel2.recycle();
      localParcel1.recycle();
    }
  }

  @Override
  public final String getPackageName()
    throws RemoteException
  {
    Parcel localParcel1 = Parcel.obtain();
    Parcel localParcel2 = Parcel.obtain();
    try
    {
      localParcel1.writeInterfaceToken("com.drarivik.user.core.sdk.ssologin.SSOLogin");
      this.remote.transact(7, localParcel1, localParcel2, 0);
      localParcel2.readException();
      String str = localParcel2.readString();
      return str;
    }
    finally
    {
      localParcel2.recycle();
      localParcel1.recycle();
    }
  }

  @Override
  public final String getServerAddress()
    throws RemoteException
  {
    Parcel localParcel1 = Parcel.obtain();
    Parcel localParcel2 = Parcel.obtain();
    try
    {
      localParcel1.writeInterfaceToken("com.drarivik.user.core.sdk.ssologin.SSOLogin");
      this.remote.transact(6, localParcel1, localParcel2, 0);
      localParcel2.readException();
      String str = localParcel2.readString();
      return str;
    }
    finally
    {
      localParcel2.recycle();
      localParcel1.recycle();
    }
  }

  @Override
  public final String getSessionToken()
    throws RemoteException
  {
    Parcel localParcel1 = Parcel.obtain();
    Parcel localParcel2 = Parcel.obtain();
    try
    {
      localParcel1.writeInterfaceToken("com.drarivik.user.core.sdk.ssologin.SSOLogin");
      // Code 2 is the session token. The codes do not follow the order in which these methods are
      // declared, so check each one against the stub's switch when editing.
      this.remote.transact(2, localParcel1, localParcel2, 0);
      localParcel2.readException();
      String str = localParcel2.readString();
      return str;
    }
    finally
    {
      localParcel2.recycle();
      localParcel1.recycle();
    }
  }

  @Override
  public final String getSignature()
    throws RemoteException
  {
    Parcel localParcel1 = Parcel.obtain();
    Parcel localParcel2 = Parcel.obtain();
    try
    {
      localParcel1.writeInterfaceToken("com.drarivik.user.core.sdk.ssologin.SSOLogin");
      this.remote.transact(8, localParcel1, localParcel2, 0);
      localParcel2.readException();
      String str = localParcel2.readString();
      return str;
    }
    finally
    {
      localParcel2.recycle();
      localParcel1.recycle();
    }
  }

  @Override
  public final String getUserId()
    throws RemoteException
  {
    Parcel localParcel1 = Parcel.obtain();
    Parcel localParcel2 = Parcel.obtain();
    try
    {
      localParcel1.writeInterfaceToken("com.drarivik.user.core.sdk.ssologin.SSOLogin");
      this.remote.transact(5, localParcel1, localParcel2, 0);
      localParcel2.readException();
      String str = localParcel2.readString();
      return str;
    }
    finally
    {
      localParcel2.recycle();
      localParcel1.recycle();
    }
  }
}
