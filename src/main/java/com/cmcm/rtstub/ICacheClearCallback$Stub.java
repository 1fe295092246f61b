/*
 * Receives cache-clear notifications over Binder. asInterface gives callers either the local
 * object the constructor registered or a proxy around a remote binder. onTransact unpacks incoming
 * calls into onCacheCleared, which subclasses implement.
 */
package com.cmcm.rtstub;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class ICacheClearCallback$Stub extends Binder
  implements ICacheClearCallback
{
  public ICacheClearCallback$Stub()
  {
    // Registering under this descriptor lets queryLocalInterface in asInterface return this object
    // when caller and stub share a process, so no proxy is created.
    attachInterface(this, "com.cmcm.rtstub.ICacheClearCallback");
  }

  public static ICacheClearCallback asInterface(IBinder paramIBinder)
  {
    if (paramIBinder == null)
      return null;
    IInterface localObject = paramIBinder.queryLocalInterface("com.cmcm.rtstub.ICacheClearCallback");
    if ((localObject != null) && ((localObject instanceof ICacheClearCallback)))
      return (ICacheClearCallback)localObject;
    // remote binder: wrap it in a proxy
    return new CacheClearCallbackProxy(paramIBinder);
  }

  @Override
  public boolean onTransact(int paramInt1, Parcel paramParcel1, Parcel paramParcel2, int paramInt2)
    throws RemoteException
  {
    boolean bool = true;
    switch (paramInt1)
    {
    case 1:
      // Parcels whose interface token doesn't match the descriptor are rejected. The string and
      // then the int are read in the order the sender wrote them, and any nonzero int becomes
      // true.
      paramParcel1.enforceInterface("com.cmcm.rtstub.ICacheClearCallback");
      String str = paramParcel1.readString();
      onCacheCleared(str, paramParcel1.readInt() != 0);
      paramParcel2.writeNoException();
      break;
    // interface descriptor request
    case 1598968902:
      paramParcel2.writeString("com.cmcm.rtstub.ICacheClearCallback");
      break;
    default:
      bool = super.onTransact(paramInt1, paramParcel1, paramParcel2, paramInt2);
      break;
    }
    return bool;
  }
}
