/*
 * Handles a tap on a row's tick button exactly as a row tap: it selects the captured position,
 * then notifies the adapter so all rows redraw.
 */
package com.drarivik.kbackup.BmKInfoc;

import android.view.View;

class FeedBackTickClickListener
  implements View.OnClickListener
{
  final FeedBackDialogAdapter adapter;
  final int position;

  FeedBackTickClickListener(FeedBackDialogAdapter adapter, int position)
  {
    this.adapter = adapter;
    this.position = position;
  }

  @Override
  public void onClick(View view)
  {
    this.adapter.selectItem(this.position);
    this.adapter.notifyDataSetChanged();
  }
}
