/*
 * Parcelable record of one single sign-on account: names, session token, login type, user id,
 * server address, package name, signature and an icon bitmap. writeToParcel and the Parcel
 * constructor are a pair that must handle the same fields in the same order. CREATOR links them so
 * Android can rebuild an item on the receiving side.
 */
package com.drarivik.user.core.sdk.ssologin;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

public class SSOLoginInfoItem
  implements Parcelable
{
  /**
   * Android looks up this public static field by name when unparcelling, so it must keep exactly
   * this name and type.
   */
  public static final Parcelable.Creator<SSOLoginInfoItem> CREATOR = new Parcelable.Creator<SSOLoginInfoItem>()
  {
    @Override
    public final SSOLoginInfoItem createFromParcel(Parcel paramParcel)
    {
      return new SSOLoginInfoItem(paramParcel);
    }

    @Override
    public final SSOLoginInfoItem[] newArray(int paramInt)
    {
      // Returns an array of the requested length with every slot null.
      return new SSOLoginInfoItem[paramInt];
    }
  };
  private String accountName = null;
  private String displayName = null;
  private Bitmap icon = null;
  private int loginType = 0;
  private String packageName = null;
  private String serverAddress = null;
  private String sessionToken = null;
  private String signature = null;
  private String userId = null;

  public SSOLoginInfoItem()
  {
  }

  public SSOLoginInfoItem(Parcel paramParcel)
  {
    // A null parcel leaves every field at its default of null or zero instead of throwing.
    if (paramParcel != null)
    {
      // These reads follow writeToParcel's order exactly. Inserting, removing or reordering a
      // field on one side only makes every later read land on the wrong data.
      this.accountName = paramParcel.readString();
      this.sessionToken = paramParcel.readString();
      this.displayName = paramParcel.readString();
      this.loginType = paramParcel.readInt();
      this.userId = paramParcel.readString();
      this.serverAddress = paramParcel.readString();
      this.packageName = paramParcel.readString();
      this.signature = paramParcel.readString();
      // The bitmap comes last and may be null. The class loader passed here must be able to
      // resolve Bitmap.
      this.icon = ((Bitmap)paramParcel.readParcelable(System.class.getClassLoader()));
    }
  }

  @Override
  public int describeContents()
  {
    return 0;
  }

  public final String getAccountName()
  {
    return this.accountName;
  }

  public final String getDisplayName()
  {
    return this.displayName;
  }

  public final Bitmap getIcon()
  {
    return this.icon;
  }

  public final int getLoginType()
  {
    return this.loginType;
  }

  public final String getPackageName()
  {
    return this.packageName;
  }

  public final String getServerAddress()
  {
    return this.serverAddress;
  }

  public final String getSessionToken()
  {
    return this.sessionToken;
  }

  public final String getSignature()
  {
    return this.signature;
  }

  public final String getUserId()
  {
    return this.userId;
  }

  public final void setAccountName(String paramString)
  {
    this.accountName = paramString;
  }

  public final void setDisplayName(String paramString)
  {
    this.displayName = paramString;
  }

  public final void setIcon(Bitmap paramBitmap)
  {
    this.icon = paramBitmap;
  }

  public final void setLoginType(int paramInt)
  {
    this.loginType = paramInt;
  }

  public final void setPackageName(String paramString)
  {
    this.packageName = paramString;
  }

  public final void setServerAddress(String paramString)
  {
    this.serverAddress = paramString;
  }

  public final void setSessionToken(String paramString)
  {
    this.sessionToken = paramString;
  }

  public final void setSignature(String paramString)
  {
    this.signature = paramString;
  }

  public final void setUserId(String paramString)
  {
    this.userId = paramString;
  }

  @Override
  public void writeToParcel(Parcel paramParcel, int paramInt)
  {
    paramParcel.writeString(this.accountName);
    paramParcel.writeString(this.sessionToken);
    paramParcel.writeString(this.displayName);
    paramParcel.writeInt(this.loginType);
    paramParcel.writeString(this.userId);
    paramParcel.writeString(this.serverAddress);
    paramParcel.writeString(this.packageName);
    paramParcel.writeString(this.signature);
    // Passes the caller's flags on to the bitmap. A null icon is written as a null marker, which
    // the reading constructor turns back into null.
    paramParcel.writeParcelable(this.icon, paramInt);
  }
}
