/*
 * Shows a restore list filled with 1000 generated sample items instead of real data. The list is
 * backed by AppRestoreAdapter, and the title-bar controls close the screen. If ItemSizeCache has
 * not marked sizes ready, one adapter refresh is scheduled shortly after setup.
 */
package com.drarivik.kbackup.activity;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.drarivik.kbackup.R;
import com.drarivik.kbackup.adapter.AppRestoreAdapter;
import com.drarivik.kbackup.adapter.AppRestoreItem;
import com.drarivik.kbackup.adapter.ItemSizeCache;

import java.util.ArrayList;

public class AppRestoreActivity extends BaseActivity implements View.OnClickListener
{
  AppRestoreAdapter adapter = null;
  Handler handler = new Handler();
  ListView listView;

  @Override
  public void onClick(View view)
  {
    // Unknown ids return early. The three title-bar ids fall out of the switch to reach finish()
    // below it.
    switch (view.getId())
    {
    default:
      return;
    case R.id.custom_title_btn_left:
    case R.id.custom_title_label:
    case R.id.custom_title_logo_left:
    }
    finish();
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_app_restore);
    ArrayList<AppRestoreItem> items = new ArrayList<AppRestoreItem>();
    // The loop has no exit condition of its own. When i reaches 1000 it wires the adapter and
    // views, then returns from onCreate, so every list item exists before the adapter is created.
    for (int i = 0; ; i++)
    {
      if (i >= 1000)
      {
        this.adapter = new AppRestoreAdapter(this, items);
        this.listView = ((ListView)findViewById(R.id.app_list_detail));
        this.listView.setAdapter(this.adapter);
        findViewById(R.id.custom_title_btn_left).setOnClickListener(this);
        ImageButton logoButton = (ImageButton)findViewById(R.id.custom_title_logo_left);
        TextView titleLabel = (TextView)findViewById(R.id.custom_title_label);
        logoButton.setOnClickListener(this);
        titleLabel.setOnClickListener(this);
        titleLabel.setText(R.string.app_restore_view_title);
        // The check is made once, at creation. If sizes are not ready, the list is redrawn a
        // single time after 10 ms, with no retry if they still are not ready.
        if (!ItemSizeCache.sizeReady)
          this.handler.postDelayed(new Runnable()
          {
            @Override
            public final void run()
            {
              AppRestoreActivity.this.adapter.notifyDataSetChanged();
            }
          }
          , 10L);
        return;
      }
      AppRestoreItem item = new AppRestoreItem();
      item.uin = i;
      // Each item gets its own bitmap decoded from the same drawable resource.
      item.icon = BitmapFactory.decodeResource(getResources(), R.drawable.icon_about_shared1);
      item.appName = ("name-" + i);
      item.packageName = ("v" + i);
      // Width ratios repeat every ten items: item 23 gets (23 % 10) / 10 = 0.3, and item 30 gets
      // 0.0.
      item.widthRatio = ((i % 10) / 10.0F);
      item.progress = 0;
      items.add(item);
    }
  }
}
