/*
 * Broadcast receiver whose onReceive does nothing, so every intent delivered to it is dropped
 * without effect.
 */
package com.drarivik.user.core.sdk.ssologin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class LoginCheckReceiver extends BroadcastReceiver
{
  @Override
  public void onReceive(Context paramContext, Intent paramIntent)
  {
  }
}
