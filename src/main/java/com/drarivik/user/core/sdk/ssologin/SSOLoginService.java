/*
 * Hands every client one binder whose getters read the AccountManager3 singleton on each call. A
 * remote app therefore sees the current session, not a copy taken at bind time. The first two
 * getters answer from app configuration rather than from the account.
 */
package com.drarivik.user.core.sdk.ssologin;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.IBinder;

import com.drarivik.user.core.AppConfig;
import com.drarivik.user.core.net.account.AccountManager3;

/**
 * 把本应用已登录的帐号交给其他应用（它们的 SSOLoginHelper 绑定本服务）。运行在 :ssologin 进程，
 * 会话由 KBackupApplication 从保存的帐号读入 AccountManager3
 */
public class SSOLoginService extends Service
{
  /**
   * Created once per service instance and returned from every onBind, so all clients share it. Its
   * methods run on Binder threads, not the main thread.
   */
  private final SSOLoginStub binder = new SSOLoginStub()
  {
    // 登录时作为 tcnl：本应用的渠道号
    @Override
    public String getAccountName()
    {
      return AppConfig.appId;
    }

    // 登录时作为 tapp_sign：本应用的签名
    @Override
    public String getSessionToken()
    {
      return SSOLoginHelper.getSignatureMd5(SSOLoginService.this);
    }

    @Override
    public String getDisplayName()
    {
      // Returns the same value as getPackageName.
      return AccountManager3.getInstance().getEmail();
    }

    @Override
    public int getLoginType()
    {
      return AccountManager3.getInstance().getResultCode();
    }

    @Override
    public String getUserId()
    {
      return AccountManager3.getInstance().getUser();
    }

    // 帐号列表中显示的名字
    @Override
    public String getServerAddress()
    {
      return AccountManager3.getInstance().getNickname();
    }

    // 帐号列表中邮箱帐号名字下的一行
    @Override
    public String getPackageName()
    {
      return AccountManager3.getInstance().getEmail();
    }

    @Override
    public String getSignature()
    {
      return AccountManager3.getInstance().getToken();
    }

    @Override
    public Bitmap getIcon()
    {
      return AccountManager3.getInstance().getAvatar();
    }
  };

  @Override
  public IBinder onBind(Intent intent)
  {
    // The Intent is ignored: every bind, whatever its action, receives the same binder.
    return binder;
  }
}
