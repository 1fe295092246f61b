/*
 * Server-side base for IgnoreManager: it decodes each incoming transaction, calls the matching
 * method of a subclass and encodes the result into the reply. Each call checks the token first and
 * reads the int type before any other argument. Lists travel as string lists, booleans as an int 1
 * or 0, and calls with no result write only the no-exception header.
 */
package com.drarivik.kbackup.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public abstract class IgnoreManagerStub extends Binder
  implements IgnoreManager
{
  public IgnoreManagerStub()
  {
    // Registers the descriptor so queryLocalInterface on this binder returns the object itself.
    attachInterface(this, "com.drarivik.kbackup.aidl.IIgnoreManager");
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
      // Unknown codes go to Binder's own handling.
      return super.onTransact(code, data, reply, flags);
    case 1598968902:
      reply.writeString("com.drarivik.kbackup.aidl.IIgnoreManager");
      return true;
    case 1:
      data.enforceInterface("com.drarivik.kbackup.aidl.IIgnoreManager");
      // The list arrives as a fresh ArrayList built from the parcel, read after the type int.
      setIgnoreList(data.readInt(), data.createStringArrayList());
      reply.writeNoException();
      return true;
    case 2:
      data.enforceInterface("com.drarivik.kbackup.aidl.IIgnoreManager");
      addIgnore(data.readInt(), data.readString());
      reply.writeNoException();
      return true;
    case 3:
      data.enforceInterface("com.drarivik.kbackup.aidl.IIgnoreManager");
      List<String> ignoreList = getIgnoreList(data.readInt());
      reply.writeNoException();
      reply.writeStringList(ignoreList);
      return true;
    case 4:
      data.enforceInterface("com.drarivik.kbackup.aidl.IIgnoreManager");
      boolean ignored = isIgnored(data.readInt(), data.readString());
      reply.writeNoException();
      // true is sent as 1 and false as 0.
      int ignoredFlag = 0;
      if (ignored)
        ignoredFlag = 1;
      reply.writeInt(ignoredFlag);
      return true;
    case 5:
      data.enforceInterface("com.drarivik.kbackup.aidl.IIgnoreManager");
      setExcludeList(data.readInt(), data.createStringArrayList());
      reply.writeNoException();
      return true;
    case 6:
      data.enforceInterface("com.drarivik.kbackup.aidl.IIgnoreManager");
      removeIgnore(data.readInt(), data.readString());
      reply.writeNoException();
      return true;
    case 7:
      data.enforceInterface("com.drarivik.kbackup.aidl.IIgnoreManager");
      List<String> excludeList = getExcludeList(data.readInt());
      reply.writeNoException();
      reply.writeStringList(excludeList);
      return true;
    // Code 8 has no statements inside the switch, so control leaves it and runs the lines below;
    // every other label returns first, so only code 8 reaches them.
    case 8:
    }
    data.enforceInterface("com.drarivik.kbackup.aidl.IIgnoreManager");
    // Same layout as code 4: type, then entry, answered with 1 when excluded and 0 otherwise.
    boolean excluded = isExcluded(data.readInt(), data.readString());
    reply.writeNoException();
    int excludedFlag = 0;
    if (excluded)
      excludedFlag = 1;
    reply.writeInt(excludedFlag);
    return true;
  }
}
