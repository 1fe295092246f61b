/*
 * Binder contract that other apps call to read this app's login. Any getter may throw
 * RemoteException if the serving process dies during the call.
 */
package com.drarivik.user.core.sdk.ssologin;

import android.graphics.Bitmap;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * 其他应用的 SSOLoginService 提供的登录信息接口（Binder 接口，见 SSOLoginStub/SSOLoginProxy）
 */
public interface SSOLogin extends IInterface
{
  public String getAccountName() throws RemoteException;

  public String getSessionToken() throws RemoteException;

  public String getDisplayName() throws RemoteException;

  public int getLoginType() throws RemoteException;

  public String getUserId() throws RemoteException;

  public String getServerAddress() throws RemoteException;

  public String getPackageName() throws RemoteException;

  public String getSignature() throws RemoteException;

  /**
   * The icon crosses the process boundary as a parcelled Bitmap, so a large avatar counts against
   * the Binder transaction size limit.
   */
  public Bitmap getIcon() throws RemoteException;
}
