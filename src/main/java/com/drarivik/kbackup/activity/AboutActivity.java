/*
 * Builds the About screen: it fills in the version text and share icons, then routes every tap
 * through one click handler. The back button and the title label close the screen. The share rows
 * open a share or link action. Ten-tap cycles on the logo image or the fourth row switch a debug
 * setting on and off. onResume reports a tab-show statistic once for each activity instance, using
 * the flag kept in BaseActivity.
 */
package com.drarivik.kbackup.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarivik.common.utils.Log.KLog;
import com.drarivik.kbackup.AppInfoUtils;
import com.drarivik.kbackup.BmKInfoc.TabShowStats;
import com.drarivik.kbackup.KBackupApplication;
import com.drarivik.kbackup.R;
import com.drarivik.kbackup.config.BackupSettings;
import com.drarivik.kbackup.engine.BackupEngineClient;
import com.drarivik.kbackup.ui.share.ShareHelper;
import com.drarivik.kbackup.utils.ToastUtils;

public class AboutActivity extends BaseActivity implements View.OnClickListener
{
  /**
   * Counts taps on the logo image and the fourth row together. The count is never reset, so the
   * debug toggle fires on the 9th, 19th, 29th tap and so on.
   */
  private int clickCount;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_about);
    ((ImageButton)findViewById(R.id.about_activity_custom_titile).findViewById(R.id.custom_title_btn_left)).setOnClickListener(this);
    findViewById(R.id.ll_about_index_1).setOnClickListener(this);
    findViewById(R.id.ll_about_index_2).setOnClickListener(this);
    findViewById(R.id.ll_about_index_3).setOnClickListener(this);
    findViewById(R.id.ll_about_index_4).setOnClickListener(this);
    TextView titleLabel = (TextView)findViewById(R.id.custom_title_label);
    titleLabel.setText(R.string.activity_title_about);
    titleLabel.setClickable(true);
    titleLabel.setOnClickListener(this);
    ((TextView)findViewById(R.id.tv_about)).setText(getString(R.string.str_about, new Object[] { AppInfoUtils.getVersionName(this) }));
    ImageView shareIcon2 = (ImageView)findViewById(R.id.img_about_share2);
    ImageView shareIcon3 = (ImageView)findViewById(R.id.img_about_share3);
    ImageView volunteerIcon = (ImageView)findViewById(R.id.img_about_share4);
    shareIcon2.setImageResource(R.drawable.icon_about_shared2_en);
    shareIcon3.setImageResource(R.drawable.icon_about_shared3_en);
    volunteerIcon.setImageResource(R.drawable.icon_voluntter);
    findViewById(R.id.img_about).setOnClickListener(this);
  }

  @Override
  public void onClick(View view)
  {
    // The title label was made clickable in onCreate so that it can close the screen the same way
    // as the back button.
    switch (view.getId())
    {
    case R.id.custom_title_btn_left:
      finish();
      break;
    case R.id.custom_title_label:
      finish();
      break;
    case R.id.ll_about_index_4:
      startActivity(new Intent(this, ThanksActivity.class));
      // falls through: taps here also count toward the debug toggle
    case R.id.img_about:
      // Example: the first nine taps give counts 1 through 9, and 9 % 10 == 9 flips the setting.
      // The next flip happens at count 19.
      this.clickCount = (1 + this.clickCount);
      if (this.clickCount % 10 == 9)
      {
        BackupSettings settings = BackupSettings.getInstance(KBackupApplication.mContext);
        // The toggle reads the current stored value, so each hit inverts it. Logs are cleared and
        // the engine's network flag is set to match in both directions.
        if (settings.isDebugEnable())
        {
          settings.setDebugEnable(false);
          KLog.clearAllLogs();
          BackupEngineClient.getInstance().setNetworkFlag(false);
          ToastUtils.showShortMessage("Debug mode has been closed!");
        }
        else
        {
          settings.setDebugEnable(true);
          KLog.clearLogs();
          BackupEngineClient.getInstance().setNetworkFlag(true);
          ToastUtils.showShortMessage("You are already in Debug mode!");
        }
      }
      break;
    case R.id.ll_about_index_1:
    {
      // Plain-text share through the system chooser; the text is the about_share_detail string
      // resource.
      Intent intent = new Intent();
      intent.setAction("android.intent.action.SEND");
      intent.putExtra("android.intent.extra.TEXT", getString(R.string.about_share_detail));
      intent.setType("text/plain");
      startActivity(intent);
      break;
    }
    case R.id.ll_about_index_2:
      // Opens a fixed URL through ShareHelper; what happens when nothing can handle it is left to
      // ShareHelper.
      ShareHelper.openUrl(this, "fb://page/000000000000000");
      break;
    case R.id.ll_about_index_3:
      ShareHelper.shareApp(this);
      break;
    default:
      break;
    }
  }

  @Override
  protected void onResume()
  {
    // statsReported belongs to BaseActivity and is never reset here, so the report runs only on
    // the first resume of this instance. Later resumes skip it.
    if (!this.statsReported)
    {
      this.statsReported = true;
      TabShowStats.reportTabShow(19);
    }
    super.onResume();
  }
}
