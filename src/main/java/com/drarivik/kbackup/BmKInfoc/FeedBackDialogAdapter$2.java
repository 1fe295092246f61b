package com.drarivik.kbackup.BmKInfoc;

import android.view.View;

/**
 * Tick button tap has the same effect as tapping the row, using the position bound when the row
 * was drawn.
 */
class FeedBackDialogAdapter$2
  implements View.OnClickListener
{
  final FeedBackDialogAdapter adapter;
  final int position;

  FeedBackDialogAdapter$2(FeedBackDialogAdapter paramFeedBackDialogAdapter, int paramInt)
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
