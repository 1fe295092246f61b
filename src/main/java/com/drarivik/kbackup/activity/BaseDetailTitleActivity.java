/*
 * Adds a shared title bar to detail screens. onCreate inflates the base layout, and the overridden
 * setContentView then places each subclass layout below the title bar instead of replacing the
 * whole view. Clicks on the title, the checkbox and the delete button go to the empty hooks
 * onTitleClick, onCheckBoxClick and onDeleteClick. The final helpers change the title text, the
 * logo, the delete button and the right-hand checkbox area.
 */
package com.drarivik.kbackup.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarivik.kbackup.R;
import com.drarivik.kbackup.ui.widget.ActivityTitleRightLayout;

public class BaseDetailTitleActivity extends BaseActivity
  implements View.OnClickListener
{
  private ImageButton deleteButton;
  private TextView titleLabel;
  private View titleLeftLayout;
  private ImageButton titleLogoLeft;
  private ActivityTitleRightLayout titleRightLayout;

  protected final void hideDeleteButton()
  {
    this.deleteButton.setVisibility(8);
  }

  protected final void hideTitleRightLayout()
  {
    this.titleRightLayout.hideTitleRightLayout();
  }

  protected final boolean isCheckBoxChecked()
  {
    return this.titleRightLayout.getCheckBoxCheckedState();
  }

  protected void onCheckBoxClick()
  {
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // Calls the framework version directly because this class's override adds into base_layout,
    // which exists only after this layout is inflated. Subclasses must call super.onCreate before
    // their own setContentView.
    super.setContentView(R.layout.activity_base_detail_title);
    this.titleLabel = ((TextView)findViewById(R.id.custom_title_label));
    this.titleLabel.setOnClickListener(this);
    this.titleLeftLayout = findViewById(R.id.custom_title_layout_left);
    this.titleLeftLayout.setOnClickListener(this);
    this.titleLogoLeft = ((ImageButton)findViewById(R.id.custom_title_logo_left));
    this.titleRightLayout = ((ActivityTitleRightLayout)findViewById(R.id.activity_title_right_layout));
    this.titleRightLayout.setCheckBoxOnClickListener(this);
    this.deleteButton = ((ImageButton)findViewById(R.id.custom_title_btn_delete));
    this.deleteButton.setOnClickListener(this);
  }

  protected void onDeleteClick()
  {
  }

  @Override
  public void onClick(View view)
  {
    // Unknown ids return early. The label and the left layout both go to onTitleClick, and the
    // delete button falls out of the switch to onDeleteClick.
    switch (view.getId())
    {
    default:
      return;
    case R.id.custom_title_label:
    case R.id.custom_title_layout_left:
      onTitleClick();
      return;
    case R.id.title_check_box:
      onCheckBoxClick();
      return;
    case R.id.custom_title_btn_delete:
    }
    onDeleteClick();
  }

  protected final void setLogoResource(int resId)
  {
    this.titleLogoLeft.setImageResource(resId);
  }

  // Places the subclass layout below the title bar inside the base layout.
  @Override
  public void setContentView(int layoutResId)
  {
    // Inflating with no parent leaves the size and position to the layout params passed to addView
    // below.
    View content = getLayoutInflater().inflate(layoutResId, null);
    // -1 is MATCH_PARENT for both width and height.
    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, -1);
    // Rule 3 is RelativeLayout.BELOW, anchoring the content under the title layout.
    layoutParams.addRule(3, R.id.detail_titile_layout);
    ((RelativeLayout)findViewById(R.id.base_layout)).addView(content, layoutParams);
  }

  protected final void setTitleText(int resId)
  {
    this.titleLabel.setText(resId);
  }

  protected final void showDeleteButton()
  {
    this.deleteButton.setVisibility(0);
  }

  protected void onTitleClick()
  {
  }

  protected final void updateCheckBox(long size, int count)
  {
    this.titleRightLayout.updateTitleRightLayoutCheckBoxAndTextView(size, count);
  }
}
