/*
 * Backs a cloud category list in which each row shows one CategoryItem from a shared list, drawn
 * according to the adapter's mode and the item's numeric status. Rows are inflated once, wrapped
 * in a CloudItemHolder kept as the view tag, and rebound on reuse. In mode 2 each row gets a
 * checkbox. Its click writes the new checked state into the item, notifies the listener, updates
 * SwitchIndexMap and the backup engine, recomputes selectedCount and redraws the list. refreshItem
 * lets callers reset one category's selection from outside.
 */
package com.drarivik.kbackup.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.drarivik.kbackup.R;
import com.drarivik.kbackup.animation.AnimationFactory;
import com.drarivik.kbackup.define.SwitchIndexMap;
import com.drarivik.kbackup.engine.BackupEngineClient;

import java.util.ArrayList;

public final class CloudListAdapter extends BaseAdapter {
    /**
     * The list is held by reference and getItems hands out the same list, so changes made through
     * it or by the checkbox handler show on the next redraw; getCount and getItem expect it to be
     * non-null.
     */
    private ArrayList<CategoryItem> items;

    /**
     * 更新category回调接口
     */
    CloudItemListener listener;
    /**
     * 执行CloudListAdapter的上下文
     */
    private Context context;

    /**
     * CloudListAdapter的显示模式，2为还原
     */
    private int mode = 0;

    /**
     * 构造函数。
     *
     * @param context
     * @param items
     * @param mode
     */
    public CloudListAdapter(final Context context,
                            final ArrayList<CategoryItem> items,
                            final int mode) {
        this.context = context;
        this.items = items;
        // Mode picks the row layout in getView: 0, 1 and 2 each have a branch, and any other value
        // leaves a recycled row's views as they were apart from icon and name.
        this.mode = mode;
    }

    /**
     * Optional; it may be set after construction, and the checkbox handler skips the callback
     * while it is null.
     */
    public void setListener(final CloudItemListener listener) {
        this.listener = listener;
    }

    public int getMode() {
        return this.mode;
    }

    /**
     * Returns the list the adapter draws from, so edits made through it need notifyDataSetChanged
     * before they appear.
     */
    public ArrayList<CategoryItem> getItems() {
        return this.items;
    }

    /**
     * 手动刷新某个item
     *
     * @param category
     */
    public void refreshItem(final int category) {
        // Looks up the first item whose category matches; if none does, nothing changes and no
        // redraw is requested. A match ends up unchecked with selectedCount 0, so an item showing
        // 12 of 12 drops to 0 of 12.
        if (this.items != null) {
            CategoryItem i = null;
            if (items != null) {
                for (final CategoryItem item : items) {
                    if (item.category == category) {
                        i = item;
                        break;
                    }
                }
            }

            if (i != null) {
                i.checked = false;

                if (i.checked) {
                    i.selectedCount = i.totalCount;
                } else {
                    i.selectedCount = 0;
                }

                // Redraws every row, not only the matched one.
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public View getView(final int arg0, View arg1, final ViewGroup arg2) {
        CloudItemHolder holder;
        // Inflate and attach a new holder only when there is no recycled view; a recycled view
        // already carries its holder as the tag, so the cast relies on every row coming from this
        // method.
        if (arg1 == null) {
            arg1 = LayoutInflater.from(context).inflate(R.layout.cloud_list_item, null);
            holder = new CloudItemHolder(arg1);
            arg1.setTag(holder);
        } else {
            holder = (CloudItemHolder) arg1.getTag();
        }

        final CategoryItem item = (CategoryItem) getItem(arg0);

        holder.icon.setImageResource(item.iconRes);
        holder.nameView.setText(item.name);

        // Each branch sets the views it touches explicitly because the row may be recycled from an
        // item in a different state.
        switch (mode) {
            case 0:
                holder.expanded = true;
                holder.subTextLayout.setVisibility(View.VISIBLE);
                holder.checkBox.setVisibility(View.INVISIBLE);
                holder.statusImage.setBackgroundResource(R.drawable.right_arrow);
                holder.addCountView.setVisibility(View.VISIBLE);
                holder.phoneNumView.setVisibility(View.VISIBLE);
                holder.cloudNumView.setText(context.getString(
                        R.string.cloud_item_cloud_num, item.cloudCount));
                holder.phoneNumView.setText(context.getString(
                        R.string.cloud_item_phone_num, item.phoneCount));
                holder.checkNumView.setVisibility(View.INVISIBLE);
                // Status 1 hides the arrow; status 0 and every other value show it.
                switch (item.status) {
                    case 0:
                        holder.statusImage.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        holder.statusImage.setVisibility(View.INVISIBLE);
                        break;
                    default:
                        holder.statusImage.setVisibility(View.VISIBLE);
                        break;
                }
                break;
            // Mode 1 matches mode 0 except that the arrow stays visible whatever the status.
            case 1:
                holder.expanded = true;
                holder.subTextLayout.setVisibility(View.VISIBLE);
                holder.statusImage.setVisibility(View.VISIBLE);
                holder.checkBox.setVisibility(View.INVISIBLE);

                holder.statusImage.setBackgroundResource(R.drawable.right_arrow);
                holder.addCountView.setVisibility(View.VISIBLE);
                holder.phoneNumView.setVisibility(View.VISIBLE);
                holder.cloudNumView.setText(context.getString(
                        R.string.cloud_item_cloud_num, item.cloudCount));
                holder.phoneNumView.setText(context.getString(
                        R.string.cloud_item_phone_num, item.phoneCount));
                holder.checkNumView.setVisibility(View.INVISIBLE);
                break;

            case 2:
                // In mode 2 the row counts as expanded only for supported items.
                holder.expanded = item.supported;
                // Statuses 0 and 1 show the counts, 2 shows the checkbox for supported items, 3
                // spins the running icon over the item's progress, 4 shows a waiting icon, 5 shows
                // the finished icon with a full ring, and 6 shows progress with the running icon
                // still; other values change nothing here.
                switch (item.status) {
                    case 0:
                    case 1:
                        holder.statusLayout.setVisibility(View.INVISIBLE);
                        holder.statusImage.setImageResource(R.drawable.restore_wait);
                        holder.checkBox.setVisibility(View.INVISIBLE);
                        holder.subTextLayout.setVisibility(View.VISIBLE);
                        // Unsupported items hide the phone count and reuse the cloud count view
                        // for a notice chosen by category.
                        if (!item.supported) {
                            holder.phoneNumView.setVisibility(View.GONE);
                            setStatusText(item.category, holder.cloudNumView);
                        } else {
                            holder.phoneNumView.setVisibility(View.VISIBLE);
                        }
                        break;

                    case 2:
                        holder.statusLayout.setVisibility(View.INVISIBLE);
                        if (!item.supported) {
                            holder.checkBox.setVisibility(View.INVISIBLE);
                            holder.phoneNumView.setVisibility(View.GONE);
                            holder.subTextLayout.setVisibility(View.VISIBLE);
                            setStatusText(item.category, holder.cloudNumView);
                        } else {
                            holder.checkBox.setVisibility(View.VISIBLE);
                            holder.subTextLayout.setVisibility(View.GONE);
                        }
                        break;

                    case 4:
                        holder.statusLayout.setVisibility(View.VISIBLE);
                        holder.statusImage.setVisibility(View.VISIBLE);
                        holder.statusImage.setImageResource(R.drawable.restore_wait);
                        holder.progressBar.setVisibility(View.INVISIBLE);
                        holder.checkBox.setVisibility(View.INVISIBLE);
                        holder.subTextLayout.setVisibility(View.GONE);
                        break;

                    case 5:
                        holder.statusLayout.setVisibility(View.VISIBLE);
                        holder.statusImage.setVisibility(View.VISIBLE);
                        // Clears any spin left on a recycled row that was previously running.
                        holder.statusImage.clearAnimation();
                        holder.statusImage.setImageResource(R.drawable.restore_finish);
                        holder.progressBar.setVisibility(View.VISIBLE);
                        // Progress runs out of 100, so 100.0F draws a full ring.
                        holder.progressBar.setProgress(100.0F);
                        holder.checkBox.setVisibility(View.INVISIBLE);
                        holder.subTextLayout.setVisibility(View.GONE);
                        break;

                    case 3:
                        holder.statusLayout.setVisibility(View.VISIBLE);
                        holder.statusImage.setVisibility(View.VISIBLE);
                        holder.progressBar.setVisibility(View.VISIBLE);
                        holder.progressBar.setProgress(item.progress);
                        holder.statusImage.setImageResource(R.drawable.restore_running);
                        AnimationFactory factory = AnimationFactory.getInstance();
                        // The spin is started on each bind of a running row, so each redraw
                        // restarts it.
                        holder.statusImage.startAnimation(factory.createSpinAnimation());
                        holder.checkBox.setVisibility(View.INVISIBLE);
                        holder.subTextLayout.setVisibility(View.GONE);
                        break;

                    case 6:
                        holder.statusLayout.setVisibility(View.VISIBLE);
                        holder.statusImage.setVisibility(View.VISIBLE);
                        holder.progressBar.setVisibility(View.VISIBLE);
                        holder.progressBar.setProgress(item.progress);
                        holder.statusImage.setImageResource(R.drawable.restore_running);
                        AnimationFactory.getInstance();
                        // Stops any spin so the running icon stays still while progress is still
                        // shown.
                        holder.statusImage.clearAnimation();
                        holder.checkBox.setVisibility(View.INVISIBLE);
                        holder.subTextLayout.setVisibility(View.GONE);
                        break;

                    default:
                        break;
                }

                holder.addCountView.setVisibility(View.GONE);
                // Sets the stored checked state before the listener is attached, so a recycled
                // checkbox does not keep the previous item's tick.
                holder.checkBox.setChecked(item.checked);
                holder.checkNumView.setVisibility(View.VISIBLE);
                // Unsupported items show only the total, e.g. "(5)"; supported ones show selected
                // over total, e.g. "(3/5)".
                if (!item.supported) {
                    holder.checkNumView.setText("(" + item.totalCount + ")");
                } else {
                    holder.checkNumView.setText("(" + item.selectedCount + "/" + item.totalCount + ")");
                }

                final CheckBox checkBox = holder.checkBox;

                // A new listener replaces the previous one on every bind, so a click always acts
                // on the item the row currently shows.
                checkBox.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(final View v) {
                        // Reads the box after the click has already toggled it.
                        item.checked = checkBox.isChecked();

                        if (listener != null) {
                            listener.onItemChanged(item);
                        }
                        SwitchIndexMap.setSwitchEnabled(item.category, item.checked);
                        final BackupEngineClient client = BackupEngineClient.getInstance();
                        // selectedCount is recomputed only when the engine client exists: checked
                        // gives selectedCount = totalCount and unchecked gives 0, e.g. 7 of 7 or 0
                        // of 7.
                        if (client != null) {
                            client.setCategoryEnabled(item.category, item.checked);
                            if (item.checked) {
                                item.selectedCount = item.totalCount;
                            } else {
                                item.selectedCount = 0;
                            }
                        }
                        // Redraws so the count label shows the new selectedCount.
                        notifyDataSetChanged();
                    }
                });

                break;

            default:
                break;
        }

        return arg1;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(final int arg0) {
        return this.items.get(arg0);
    }

    @Override
    public long getItemId(final int arg0) {
        final CategoryItem item = (CategoryItem) getItem(arg0);
        // The category serves as the row id, so two items with the same category would share an
        // id.
        return item.category;
    }

    private static void setStatusText(final int category, final TextView view) {
        // Categories 7, 9 and 10 get the restore-not-supported notice and 4 the calendar login
        // notice; any other category clears the text so a recycled view shows nothing stale.
        switch (category) {
            case 7:
            case 9:
            case 10:
                view.setText(R.string.notice_restore_not_supported);
                break;

            case 4:
                view.setText(R.string.notice_calendar_not_login);
                break;

            default:
                view.setText("");
                break;
        }
    }
}
