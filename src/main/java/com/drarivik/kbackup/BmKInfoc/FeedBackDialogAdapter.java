/*
 * Backs a single-choice list of feedback options. setItems supplies the list, and getView binds
 * each row's title colour and tick drawable to its item's selected flag. The row and tick
 * listeners call selectItem and then notifyDataSetChanged, so every visible row redraws.
 * getSelectedItem reads back the chosen entry. The list is held by reference, so selection writes
 * into the caller's FeedBackItem objects.
 */
package com.drarivik.kbackup.BmKInfoc;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarivik.kbackup.R;

import java.util.List;

public class FeedBackDialogAdapter extends BaseAdapter
{
  private Context context;
  private LayoutInflater inflater;
  private List<FeedBackItem> items;
  private Resources resources;

  public FeedBackDialogAdapter(Context paramContext)
  {
    this.context = paramContext;
    this.inflater = LayoutInflater.from(this.context);
    this.resources = this.context.getResources();
  }

  // returns an empty string if the resource can't be resolved
  private String resolveText(int paramInt)
  {
    String str = "";
    try
    {
      str = this.context.getResources().getString(paramInt);
    }
    catch (Exception localException)
    {
    }
    return str;
  }

  @Override
  public int getCount()
  {
    // Before setItems, or after setItems(null), the list reports zero rows, so getView is not
    // asked for any row.
    return this.items != null ? this.items.size() : 0;
  }

  public FeedBackItem getItemAt(int paramInt)
  {
    // Unlike getCount, this has no null guard, so setItems must have been called with a list and
    // the position must be in range.
    return this.items.get(paramInt);
  }

  @Override
  public long getItemId(int paramInt)
  {
    return paramInt;
  }

  @Override
  public View getView(int paramInt, View paramView, ViewGroup paramViewGroup)
  {
    FeedBackItem localFeedBackItem = this.items.get(paramInt);
    FeedBackViewHolder localFeedBackViewHolder;
    // A recycled row already carries its holder in its tag, so inflation and the findViewById
    // lookups happen only for new rows.
    if (paramView == null)
    {
      localFeedBackViewHolder = new FeedBackViewHolder();
      paramView = this.inflater.inflate(R.layout.feedback_dialog_item, null);
      localFeedBackViewHolder.layout = ((RelativeLayout)paramView.findViewById(R.id.feedback_item_layoutid));
      localFeedBackViewHolder.title = ((TextView)paramView.findViewById(R.id.feedback_tvid));
      localFeedBackViewHolder.tick = ((Button)paramView.findViewById(R.id.feedback_btid));
      paramView.setTag(localFeedBackViewHolder);
    }
    else
    {
      localFeedBackViewHolder = (FeedBackViewHolder)paramView.getTag();
    }
    if (localFeedBackItem.selected)
    {
      localFeedBackViewHolder.tick.setBackgroundResource(R.drawable.setting_tick);
      localFeedBackViewHolder.title.setTextColor(this.resources.getColor(R.color.feedback_item_checkcolor));
    }
    else
    {
      localFeedBackViewHolder.tick.setBackgroundResource(R.drawable.setting_tick_uncheck);
      localFeedBackViewHolder.title.setTextColor(this.resources.getColor(R.color.dialog_title_color));
    }
    localFeedBackViewHolder.title.setText(resolveText(localFeedBackItem.textResId));
    // Listeners are replaced on every bind because a recycled view may earlier have shown a
    // different position, and each listener captures the position.
    paramView.setOnClickListener(new FeedBackRowClickListener(this, paramInt));
    localFeedBackViewHolder.tick.setOnClickListener(new FeedBackTickClickListener(this, paramInt));
    return paramView;
  }

  @Override
  public Object getItem(int paramInt)
  {
    return getItemAt(paramInt);
  }

  // marks only the item at the given position as selected
  public void selectItem(int paramInt)
  {
    if (this.items != null)
    {
      // Example: with three items and position 1, items 0 and 2 become false and item 1 becomes
      // true. An out-of-range position clears every item, and a null list is left untouched.
      for (int i = 0; i < this.items.size(); i++)
      {
        if (i == paramInt)
          this.items.get(i).selected = true;
        else
          this.items.get(i).selected = false;
      }
    }
  }

  public FeedBackItem getSelectedItem()
  {
    if (this.items != null)
    {
      for (int i = 0; i < this.items.size(); i++)
      {
        // Returns the lowest selected position. After selectItem at most one flag is set, but a
        // list passed in with several flags set yields the first of them.
        if (this.items.get(i).selected)
          return this.items.get(i);
      }
    }
    return null;
  }

  public void setItems(List<FeedBackItem> paramList)
  {
    this.items = paramList;
  }
}
