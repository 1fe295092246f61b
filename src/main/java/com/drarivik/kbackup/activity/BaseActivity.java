/*
 * Shared activity base that registers each activity with the application while it lives and tracks
 * the account settings loaded from BackupSettings. On every start, refreshAccount reloads the
 * settings and calls onAccountChanged when a forced refresh is pending or the language or country
 * changed. hide() is what requests that forced refresh. Subclasses override the empty hooks and
 * can register broadcast receivers for avatar, device-photo and user-info changes. Each receiver
 * is kept in a field so the matching unregister method can remove it.
 */
package com.drarivik.kbackup.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.drarivik.account.model.AccountInfo;
import com.drarivik.account.utils.AccountUtils;
import com.drarivik.kbackup.BmKInfoc.BackgroundPopupReport;
import com.drarivik.kbackup.KBackupApplication;
import com.drarivik.kbackup.config.BackupSettings;
import com.drarivik.kbackup.tasklist.FragmentCallback;

public class BaseActivity extends FragmentActivity
  implements LoadingIndicator, FragmentCallback
{
  private BroadcastReceiver avatarReceiver;
  /**
   * Set in onCreate and replaced in refreshAccount only when a change is detected, so it holds the
   * last account seen by onAccountChanged.
   */
  protected AccountInfo currentAccount = null;
  /**
   * Set by hide() and cleared at the end of each refreshAccount, so one forced refresh is consumed
   * by the next start.
   */
  protected boolean needsRefresh = false;
  private BroadcastReceiver photoChangeReceiver;
  /**
   * Not read here; subclasses such as AboutActivity use it to report statistics once for each
   * instance.
   */
  protected boolean statsReported = false;
  private BroadcastReceiver userInfoReceiver;

  protected void onAccountChanged(AccountInfo accountInfo)
  {
  }

  protected void onAvatarDownloaded()
  {
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // Paired with removeActivity in onDestroy, so the application's list holds only activities
    // that have not been destroyed.
    KBackupApplication.getInstance().addActivity(this);
    this.currentAccount = BackupSettings.getInstance(getApplicationContext()).loadLocale(this);
    // Registers with the account loaded here. refreshAccount registers again only on a forced
    // refresh.
    AccountUtils.registerAccountListener(this.currentAccount, this);
  }

  @Override
  public void onDialogCancel(int dialogId, Bundle bundle)
  {
  }

  @Override
  public void onDialogConfirm(int dialogId, Bundle bundle)
  {
  }

  @Override
  public void onDialogNeutral(int dialogId, Bundle bundle)
  {
    // Only the neutral button of dialog 1022 is reported; other dialogs and buttons do nothing
    // here.
    if (dialogId == 1022)
      BackgroundPopupReport.getInstance().reportPopupClick((byte)1);
  }

  @Override
  public void onDialogResult(int dialogId, int which, Bundle bundle)
  {
  }

  @Override
  protected void onDestroy()
  {
    KBackupApplication.getInstance().removeActivity(this);
    super.onDestroy();
  }

  protected void onPhotoChanged()
  {
  }

  @Override
  protected void onStart()
  {
    // Runs before super.onStart, so subclasses see the updated account when their own start logic
    // runs.
    refreshAccount();
    super.onStart();
  }

  @Override
  protected void onStop()
  {
    super.onStop();
  }

  protected void onUserInfoChanged()
  {
  }

  public final void refreshAccount()
  {
    // The settings are reloaded from storage on each call, so edits made while this activity was
    // stopped are picked up.
    AccountInfo accountInfo = BackupSettings.getInstance(getApplicationContext()).loadLocale(this);
    if (this.needsRefresh)
      AccountUtils.registerAccountListener(accountInfo, this);
    // This fires on a forced refresh, or when the language or country differs, ignoring case.
    // currentAccount still holds the old account while onAccountChanged runs.
    if ((this.needsRefresh) || (!accountInfo.getLanguage().equalsIgnoreCase(this.currentAccount.getLanguage())) || (!accountInfo.getCountry().equalsIgnoreCase(this.currentAccount.getCountry())))
    {
      onAccountChanged(accountInfo);
      this.currentAccount = accountInfo;
    }
    // Cleared whether or not a change was found, so a forced refresh applies to one call only.
    this.needsRefresh = false;
  }

  protected final void registerAvatarReceiver()
  {
    IntentFilter filter = new IntentFilter();
    filter.addAction("action_user_user_avatar_download_success");
    // The receiver forwards to the overridable hook on each broadcast with this action; the intent
    // contents are ignored.
    this.avatarReceiver = new BroadcastReceiver()
    {
      @Override
      public final void onReceive(Context context, Intent intent)
      {
        BaseActivity.this.onAvatarDownloaded();
      }
    };
    registerReceiver(this.avatarReceiver, filter);
  }

  protected final void registerPhotoReceiver()
  {
    IntentFilter filter = new IntentFilter();
    filter.addAction("action_name_device_photo_change");
    this.photoChangeReceiver = new BroadcastReceiver()
    {
      @Override
      public final void onReceive(Context context, Intent intent)
      {
        BaseActivity.this.onPhotoChanged();
      }
    };
    registerReceiver(this.photoChangeReceiver, filter);
  }

  protected final void registerUserInfoReceiver()
  {
    IntentFilter filter = new IntentFilter();
    filter.addAction("action_user_user_info_change");
    this.userInfoReceiver = new BroadcastReceiver()
    {
      @Override
      public final void onReceive(Context context, Intent intent)
      {
        BaseActivity.this.onUserInfoChanged();
      }
    };
    registerReceiver(this.userInfoReceiver, filter);
  }

  /**
   * Implements LoadingIndicator by marking the account as needing a refresh on the next start.
   */
  @Override
  public final void hide()
  {
    this.needsRefresh = true;
  }

  protected final void unregisterAvatarReceiver()
  {
    // The null check and reset mean a repeated call, or a call with no receiver registered, does
    // nothing.
    if (this.avatarReceiver != null)
    {
      unregisterReceiver(this.avatarReceiver);
      this.avatarReceiver = null;
    }
  }

  protected final void unregisterPhotoReceiver()
  {
    if (this.photoChangeReceiver != null)
    {
      unregisterReceiver(this.photoChangeReceiver);
      this.photoChangeReceiver = null;
    }
  }

  protected final void unregisterUserInfoReceiver()
  {
    if (this.userInfoReceiver != null)
    {
      unregisterReceiver(this.userInfoReceiver);
      this.userInfoReceiver = null;
    }
  }
}
