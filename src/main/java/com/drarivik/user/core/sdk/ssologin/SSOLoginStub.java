/*
 * Server side of the same Binder interface. A subclass supplies the nine getters, and onTransact
 * decodes each incoming code, runs the matching getter and writes its result into the reply.
 * asInterface is the single entry point for callers: it returns the local object directly within
 * the same process, or wraps a remote binder in SSOLoginProxy.
 */
package com.drarivik.user.core.sdk.ssologin;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class SSOLoginStub extends Binder
  implements SSOLogin
{
  public SSOLoginStub()
  {
    // Registering the descriptor lets queryLocalInterface return this object within its own
    // process, which asInterface relies on to skip parcelling.
    attachInterface(this, "com.drarivik.user.core.sdk.ssologin.SSOLogin");
  }

  public static SSOLogin asInterface(IBinder paramIBinder)
  {
    SSOLogin localObject;
    // A null binder gives null rather than a proxy that wraps nothing.
    if (paramIBinder == null)
    {
      localObject = null;
    }
    else
    {
      IInterface localIInterface = paramIBinder.queryLocalInterface("com.drarivik.user.core.sdk.ssologin.SSOLogin");
      // Within the same process the object itself is returned, so calls are ordinary method calls;
      // otherwise every call becomes a transaction.
      if ((localIInterface != null) && ((localIInterface instanceof SSOLogin)))
        localObject = (SSOLogin)localIInterface;
      else
        localObject = new SSOLoginProxy(paramIBinder);
    }
    return localObject;
  }

  @Override
  public IBinder asBinder()
  {
    return this;
  }

  @Override
  public boolean onTransact(int paramInt1, Parcel paramParcel1, Parcel paramParcel2, int paramInt2)
    throws RemoteException
  {
    boolean flag = true;
    switch (paramInt1)
    {
    case 1:
    {
      // Throws SecurityException before the getter runs if the request parcel does not start with
      // this descriptor.
      paramParcel1.enforceInterface("com.drarivik.user.core.sdk.ssologin.SSOLogin");
      String str1 = getAccountName();
      // The no-exception marker must come before the result, because the proxy calls readException
      // before it reads the value.
      paramParcel2.writeNoException();
      paramParcel2.writeString(str1);
      break;
    }
    case 2:
    {
      paramParcel1.enforceInterface("com.drarivik.user.core.sdk.ssologin.SSOLogin");
      String str2 = getSessionToken();
      paramParcel2.writeNoException();
      paramParcel2.writeString(str2);
      break;
    }
    case 3:
    {
      paramParcel1.enforceInterface("com.drarivik.user.core.sdk.ssologin.SSOLogin");
      String str3 = getDisplayName();
      paramParcel2.writeNoException();
      paramParcel2.writeString(str3);
      break;
    }
    case 4:
    {
      paramParcel1.enforceInterface("com.drarivik.user.core.sdk.ssologin.SSOLogin");
      int j = getLoginType();
      paramParcel2.writeNoException();
      paramParcel2.writeInt(j);
      break;
    }
    case 5:
    {
      paramParcel1.enforceInterface("com.drarivik.user.core.sdk.ssologin.SSOLogin");
      String str4 = getUserId();
      paramParcel2.writeNoException();
      paramParcel2.writeString(str4);
      break;
    }
    case 6:
    {
      paramParcel1.enforceInterface("com.drarivik.user.core.sdk.ssologin.SSOLogin");
      String str5 = getServerAddress();
      paramParcel2.writeNoException();
      paramParcel2.writeString(str5);
      break;
    }
    case 7:
    {
      paramParcel1.enforceInterface("com.drarivik.user.core.sdk.ssologin.SSOLogin");
      String str6 = getPackageName();
      paramParcel2.writeNoException();
      paramParcel2.writeString(str6);
      break;
    }
    case 8:
    {
      paramParcel1.enforceInterface("com.drarivik.user.core.sdk.ssologin.SSOLogin");
      String str7 = getSignature();
      paramParcel2.writeNoException();
      paramParcel2.writeString(str7);
      break;
    }
    case 9:
    {
      paramParcel1.enforceInterface("com.drarivik.user.core.sdk.ssologin.SSOLogin");
      Bitmap localBitmap = getIcon();
      paramParcel2.writeNoException();
      // The leading 1 or 0 tells the proxy whether a bitmap follows; a null icon writes only the
      // 0.
      if (localBitmap != null)
      {
        paramParcel2.writeInt(1);
        // Flag 1 marks the bitmap as a return value.
        localBitmap.writeToParcel(paramParcel2, 1);
      }
      else
      {
        paramParcel2.writeInt(0);
      }
      break;
    }
    // IBinder.INTERFACE_TRANSACTION: reply with the interface descriptor
    case 1598968902:
      paramParcel2.writeString("com.drarivik.user.core.sdk.ssologin.SSOLogin");
      break;
    default:
      // Every handled code above returns true. Any other code goes to Binder, which handles its
      // own system codes and returns false for the rest.
      flag = super.onTransact(paramInt1, paramParcel1, paramParcel2, paramInt2);
      break;
    }
    return flag;
  }
}
