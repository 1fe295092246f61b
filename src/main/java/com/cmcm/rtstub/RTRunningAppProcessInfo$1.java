/*
 * Parcelable factory for RTRunningAppProcessInfo. The untyped Creator methods delegate to typed
 * helpers: one rebuilds an instance from a parcel, the other allocates an array of nulls of the
 * requested size.
 */
package com.cmcm.rtstub;

import android.os.Parcel;
import android.os.Parcelable;

final class RTRunningAppProcessInfo$1
  implements Parcelable.Creator
{
  @Override
  public Object createFromParcel(Parcel paramParcel)
  {
    return createInfo(paramParcel);
  }

  public RTRunningAppProcessInfo createInfo(Parcel paramParcel)
  {
    return new RTRunningAppProcessInfo(paramParcel);
  }

  public RTRunningAppProcessInfo[] createInfoArray(int paramInt)
  {
    return new RTRunningAppProcessInfo[paramInt];
  }

  @Override
  public Object[] newArray(int paramInt)
  {
    return createInfoArray(paramInt);
  }
}
