package com.drarivik.kbackup.BmKInfoc;

import android.view.View;

/**
 * Row tap: selects this position and redraws so every other row loses its tick.
 */
class FeedBackDialogAdapter$1
  implements View.OnClickListener
{
  final FeedBackDialogAdapter adapter;
  final int position;

  FeedBackDialogAdapter$1(FeedBackDialogAdapter paramFeedBackDialogAdapter, int paramInt)
  {
    this.adapter = paramFeedBackDialogAdapter;
    this.position = paramInt;
  }

  @Override
  public void onClick(View paramView)
  {
    this.adapter.selectItem(this.position);
    this.adapter.notifyDataSetChanged();
  }
}
