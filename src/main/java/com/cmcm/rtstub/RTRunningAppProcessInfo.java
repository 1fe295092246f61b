/*
 * Wraps an ActivityManager.RunningAppProcessInfo so it can cross Binder as a Parcelable. Reading
 * and writing both delegate to the wrapped object, so the parcel layout is whatever that class
 * defines.
 */
package com.cmcm.rtstub;

import android.app.ActivityManager;
import android.os.Parcel;
import android.os.Parcelable;

public class RTRunningAppProcessInfo
  implements Parcelable
{
  public static final Parcelable.Creator<RTRunningAppProcessInfo> CREATOR = new RTRunningAppProcessInfo$1();
  /**
   * This initializer runs before either constructor body, so the parcel constructor reads into a
   * fresh instance and never into null.
   */
  private ActivityManager.RunningAppProcessInfo processInfo = new ActivityManager.RunningAppProcessInfo();

  public RTRunningAppProcessInfo()
  {
    ActivityManager.RunningAppProcessInfo localRunningAppProcessInfo = new ActivityManager.RunningAppProcessInfo();
    this.processInfo = localRunningAppProcessInfo;
  }

  RTRunningAppProcessInfo(Parcel paramParcel)
  {
    readFromParcel(paramParcel);
  }

  @Override
  public int describeContents()
  {
    // Zero declares that the contents carry no special objects such as file descriptors.
    return 0;
  }

  public ActivityManager.RunningAppProcessInfo getProcessInfo()
  {
    return this.processInfo;
  }

  public void readFromParcel(Parcel paramParcel)
  {
    this.processInfo.readFromParcel(paramParcel);
  }

  @Override
  public void writeToParcel(Parcel paramParcel, int paramInt)
  {
    this.processInfo.writeToParcel(paramParcel, paramInt);
  }
}
