/*
 * Common screen for one backup data type, chosen by the detail_type extra and defaulting to 1. The
 * list_type extra decides between the backup view and the restore view. onCreate lays out the
 * title, the bottom button, the cloud-space panel, the expandable list and the empty-state views.
 * Clicks and returned activity results then go to the overridable hooks onBottomButtonClick and
 * onCloudRefresh. showNoData fills the empty state from the backup engine's count for the current
 * type, and updateBottomButton switches the bottom button to the upgrade style when cloud space is
 * used up in list mode.
 */
package com.drarivik.kbackup.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.drarivik.kbackup.R;
import com.drarivik.kbackup.engine.BackupEngineClient;
import com.drarivik.kbackup.ui.widget.CloudSpaceInfoLayout;
import com.drarivik.kbackup.ui.widget.ParticularClickRegionButton;
import com.drarivik.kbackup.ui.widget.PinnedHeaderExpandableListView;
import com.drarivik.kbackup.utils.ActivityUtils;
import com.drarivik.kbackup.utils.TitleLogoResolver;

public class BaseDetailActivity extends BaseDetailTitleActivity
  implements View.OnClickListener
{
  /**
   * Engine singleton used to read item counts for the empty state.
   */
  protected BackupEngineClient backupEngine;
  private ParticularClickRegionButton bottomButton;
  private View bottomLayout;
  private CloudSpaceInfoLayout cloudSpaceInfo;
  /**
   * Selects the title logo, the count lookup and the cloud detail screen opened from the empty
   * state.
   */
  protected int detailType;
  protected PinnedHeaderExpandableListView expandableList;
  private Button noDataButton;
  private TextView noDataText;
  /**
   * True for the backup view (the default) and false for the restore view. It sets the title and
   * whether the upgrade button style is allowed.
   */
  protected boolean showList;

  protected final void updateBottomButton()
  {
    // The upgrade style needs all three conditions. A missing space panel, free space or the
    // restore view falls back to the normal OK button.
    if ((this.cloudSpaceInfo != null) && (this.cloudSpaceInfo.isSpaceOver()) && (this.showList))
    {
      this.bottomButton.setText(R.string.detail_activity_upgrade_bottom_btn_text);
      this.bottomButton.setBackgroundResource(R.drawable.junk_bottom_btn_space_over_selector);
    }
    else
    {
      this.bottomButton.setText(R.string.btn_ok);
      this.bottomButton.setBackgroundResource(R.drawable.junk_bottom_btn_selector);
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    // -1 is Activity.RESULT_OK; any other result code is ignored.
    if (resultCode != -1)
      return;
    // Only the listed request codes go on to read the result flag; others return.
    switch (requestCode)
    {
    default:
      return;
    case 257:
    case 258:
    case 259:
    case 260:
    case 264:
    case 265:
    case 266:
    case 267:
    case 268:
    case 269:
    }
    if (data != null)
    {
      // A missing extra gives -1, which matches neither branch and does nothing. 0 shows the
      // empty-data toast, and 1 triggers onCloudRefresh.
      int resultFlag = data.getIntExtra("cloud_detail_activity_result_code", -1);
      if (resultFlag == 0)
      {
        Toast.makeText(this, R.string.toast_cloud_item_data_empty, 0).show();
        return;
      }
      if (resultFlag == 1)
        onCloudRefresh();
    }
  }

  @Override
  public void onClick(View view)
  {
    // The base class handles the title label, title logo, checkbox and delete clicks first; this
    // switch adds the bottom button and the no-data button.
    super.onClick(view);
    switch (view.getId())
    {
    default:
      return;
    case R.id.bottom_button:
      onBottomButtonClick();
      return;
    // The no-data button falls out of the switch and opens the cloud detail screen for the current
    // type, with the media type mapped from it.
    case R.id.no_data_btn:
    }
    int type = this.detailType;
    ActivityUtils.openCloudDetail(this, type, ActivityUtils.mapDetailTypeToMediaType(type), false);
  }

  protected void onBottomButtonClick()
  {
  }

  protected void onCloudRefresh()
  {
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_detail);
    this.backupEngine = BackupEngineClient.getInstance();
    // The defaults apply when the intent or its extras are missing; a missing key inside the
    // extras also falls back to the same values.
    this.detailType = 1;
    this.showList = true;
    Intent intent = getIntent();
    if (intent != null)
    {
      Bundle extras = intent.getExtras();
      if (extras != null)
      {
        this.detailType = extras.getInt("detail_type", 1);
        this.showList = extras.getBoolean("list_type", true);
      }
    }
    setTitleText(this.showList ? R.string.detail_title_nobackup : R.string.detial_title_norestore);
    setLogoResource(TitleLogoResolver.getTitleLogoResId(this.detailType));
    this.bottomButton = ((ParticularClickRegionButton)findViewById(R.id.bottom_button));
    this.bottomLayout = findViewById(R.id.bottom_btn_layout);
    this.bottomButton.setOnClickListener(this);
    this.bottomButton.setText(R.string.btn_ok);
    this.cloudSpaceInfo = ((CloudSpaceInfoLayout)findViewById(R.id.cloud_space_info));
    this.expandableList = ((PinnedHeaderExpandableListView)findViewById(R.id.list_detail));
    this.noDataText = ((TextView)findViewById(R.id.not_data_tv));
    this.noDataButton = ((Button)findViewById(R.id.no_data_btn));
    this.noDataButton.setOnClickListener(this);
    // Applied once the space panel is found; callers run it again after the space state changes.
    updateBottomButton();
  }

  protected final void openExpandSpace()
  {
    Intent intent = new Intent();
    // Extras for the expand-space web screen, including the click time in milliseconds.
    intent.putExtra("extra_intent", (byte)4);
    intent.putExtra("extra_intent_click_et", System.currentTimeMillis());
    intent.setClass(this, ExpandSpaceWebActivity.class);
    startActivity(intent);
  }

  protected final void finishWithDetailType()
  {
    Intent intent = new Intent();
    intent.putExtra("detail_type", this.detailType);
    // Returns RESULT_OK with the current type so the caller knows which type finished.
    setResult(-1, intent);
    finish();
  }

  protected final void setBottomLayoutVisible(boolean visible)
  {
    // 0 is View.VISIBLE and 8 is View.GONE, so a hidden layout takes no space.
    int visibility = visible ? 0 : 8;
    this.bottomLayout.setVisibility(visibility);
  }

  protected final void setCloudSpaceVisible(boolean visible)
  {
    this.cloudSpaceInfo.setVisibility(visible ? 0 : 8);
  }

  protected final boolean hasCloudSpace()
  {
    return !this.cloudSpaceInfo.isSpaceOver();
  }

  /**
   * Shows or hides the empty-state layout. When shown, the text and images depend on whether the
   * caller is in backup mode and whether the engine reports any items.
   */
  protected final void showNoData(boolean show, int type, boolean isBackup)
  {
    View noDataLayout = findViewById(R.id.detail_activity_no_data_layout);
    View bottomCircle = findViewById(R.id.bottom_circle);
    if (show)
    {
      noDataLayout.setVisibility(0);
      bottomCircle.setVisibility(0);
      // The count comes from the engine for this.detailType, while the message is picked from the
      // type argument.
      int count = this.backupEngine.getCountByType(this.detailType);
      boolean noneBackedUp = count <= 0;
      String text;
      // Example: type 2 in backup mode with a count of 5 formats the SMS string with 5. The same
      // type with a count of 0, or in restore mode, uses the plain "no SMS" string. Types not
      // listed give empty text.
      switch (type)
      {
      case 1:
        text = isBackup && !noneBackedUp
            ? String.format(getString(R.string.detail_activity_has_finished_backuped_contact), Integer.valueOf(count))
            : getString(R.string.detail_activity_no_contact);
        break;
      case 2:
        text = isBackup && !noneBackedUp
            ? String.format(getString(R.string.detail_activity_has_finished_backuped_sms), Integer.valueOf(count))
            : getString(R.string.detail_activity_no_sms);
        break;
      case 3:
        text = isBackup && !noneBackedUp
            ? String.format(getString(R.string.detail_activity_has_finished_backuped_calllog), Integer.valueOf(count))
            : getString(R.string.detail_activity_no_calllog);
        break;
      case 4:
        text = isBackup && !noneBackedUp
            ? String.format(getString(R.string.detail_activity_has_finished_backuped_calender), Integer.valueOf(count))
            : getString(R.string.detail_activity_no_calender);
        break;
      case 7:
        text = isBackup && !noneBackedUp
            ? String.format(getString(R.string.detail_activity_has_finished_backuped_dictionary), Integer.valueOf(count))
            : getString(R.string.detail_activity_no_dictionary);
        break;
      case 9:
        text = isBackup && !noneBackedUp
            ? String.format(getString(R.string.detail_activity_has_finished_backuped_alarm), Integer.valueOf(count))
            : getString(R.string.detail_activity_no_alarm);
        break;
      case 10:
        text = isBackup && !noneBackedUp
            ? String.format(getString(R.string.detail_activity_has_finished_backuped_bookmark), Integer.valueOf(count))
            : getString(R.string.detail_activity_no_bookmark);
        break;
      case 12:
        text = isBackup && !noneBackedUp
            ? String.format(getString(R.string.detail_activity_has_finished_backuped_picture), Integer.valueOf(count))
            : getString(R.string.detail_activity_no_picture);
        break;
      case 13:
        text = isBackup && !noneBackedUp
            ? String.format(getString(R.string.detail_activity_has_finished_backuped_app), Integer.valueOf(count))
            : getString(R.string.detail_activity_no_app);
        break;
      case 14:
        text = isBackup && !noneBackedUp
            ? String.format(getString(R.string.detail_activity_has_finished_backuped_music), Integer.valueOf(count))
            : getString(R.string.detail_activity_no_music);
        break;
      default:
        text = "";
        break;
      }
      ImageView noDataImage = (ImageView)findViewById(R.id.not_data_iv);
      ImageView cloudNoDataImage = (ImageView)findViewById(R.id.cloud_not_data_iv);
      // In backup mode with no items, only the cloud image shows and the no-data button is hidden.
      // With items, the normal image and the button show. Restore mode always hides the cloud
      // image and the button.
      if (isBackup)
      {
        if (noneBackedUp)
        {
          noDataImage.setImageResource(R.drawable.no_data_in_cloud_image);
          cloudNoDataImage.setVisibility(0);
          noDataImage.setVisibility(8);
          this.noDataButton.setVisibility(8);
        }
        else
        {
          noDataImage.setVisibility(0);
          cloudNoDataImage.setVisibility(8);
          this.noDataButton.setVisibility(0);
        }
        this.noDataText.setText(text);
      }
      else
      {
        noDataImage.setImageResource(R.drawable.cloud_not_data_restore_image);
        cloudNoDataImage.setVisibility(8);
        this.noDataText.setText(text);
        this.noDataButton.setVisibility(8);
      }
    }
    else
    {
      noDataLayout.setVisibility(8);
      bottomCircle.setVisibility(8);
    }
  }

  /**
   * Passes true with the size to the space panel; the meaning of the flag is left to
   * CloudSpaceInfoLayout.
   */
  protected final void updateCloudSpace(long size)
  {
    this.cloudSpaceInfo.update(true, size);
  }
}
