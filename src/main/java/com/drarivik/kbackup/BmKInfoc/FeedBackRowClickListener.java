/*
 * Handles a tap on a whole feedback row by selecting the position captured at bind time and making
 * the adapter rebind, which moves the tick and highlight.
 */
package com.drarivik.kbackup.BmKInfoc;

import android.view.View;

class FeedBackRowClickListener
  implements View.OnClickListener
{
  final FeedBackDialogAdapter adapter;
  final int position;

  FeedBackRowClickListener(FeedBackDialogAdapter adapter, int position)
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
