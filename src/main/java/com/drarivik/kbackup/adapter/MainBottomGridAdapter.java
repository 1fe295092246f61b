/*
 * Renders the main screen's category grid, where each GridItemInfo becomes a cell with an icon, a
 * ring image, a title, a progress bar and either a count badge or a dot. buildGridItemInfo maps a
 * (type, status) pair to drawables and a title, and bindGridItem turns the status into badge,
 * progress and click-overlay visibility. Edit mode and the click listener are static, so they are
 * shared by every instance. Edit mode is read only while binding, so changing it needs the cells
 * to be bound again, while the listener is read when a click happens and receives (groupType,
 * position). Type 0 is a "more" cell that is hidden in edit mode and can show a tip.
 */
package com.drarivik.kbackup.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.drarivik.kbackup.KBackupApplication;
import com.drarivik.kbackup.R;
import com.drarivik.kbackup.config.BackupController;
import com.drarivik.kbackup.define.CategoryIds;
import com.drarivik.kbackup.define.CategoryTitles;

import java.util.List;

/**
 * 主界面九宫格adapter
 * 
 */
public class MainBottomGridAdapter extends BasicAdapter<GridItemInfo> {

    /**
     * This is the same list that is passed to the base class, kept here so getItemType can check
     * positions against its size.
     */
    private List<GridItemInfo> items2 = null;
    /**
     * Static, so switching edit mode affects every grid adapter at once, but only after each one
     * binds its views again.
     */
    static boolean editMode = false;
    /**
     * Passed back to the click listener so it can tell which grid a click came from.
     */
    int groupType = 0;
    /**
     * Static and read only inside the click handler, so the most recently set listener receives
     * clicks from every adapter's cells, and a null listener makes clicks do nothing.
     */
    static OnGridItemClickListener clickListener = null;
    /**
     * Fetched lazily on the first call to updateBadgeVisibility and then reused.
     */
    BackupController backupConfig = null;

    public static boolean isEditMode() {
        return editMode;
    }

    public static void setEditMode(boolean isEditMode) {
        MainBottomGridAdapter.editMode = isEditMode;
    }

    public MainBottomGridAdapter(Context context, List<GridItemInfo> data, int type) {
        super(context, data);
        this.items2 = data;
        this.groupType = type;
    }

    public static void setClickListener(OnGridItemClickListener listener) {
        MainBottomGridAdapter.clickListener = listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        GridItemInfo item = getItem(position);
        GridItemHolder holder = null;

        if (convertView == null) {
            convertView = getInflater().inflate(R.layout.fragment_main_item, parent, false);
            // GridItemHolder is built from the freshly inflated view and stored as its tag, so
            // recycled views reuse it instead of looking up children again.
            holder = new GridItemHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (GridItemHolder) convertView.getTag();
        }
        // A new listener is set on every bind because a recycled view may now stand for a
        // different position. The final position captured here is the value reported.
        holder.clickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onGridItemClick(groupType, position);
                }
            }
        });

        // bindGridItem returns the same view it receives, after setting that view's own
        // visibility.
        return this.bindGridItem(convertView, holder, item);
    }

    private View bindGridItem(View itemView, GridItemHolder holder, GridItemInfo gridItem) {

        if (gridItem.type == 0) {// 更多项特殊处理
            holder.dotView.setVisibility(View.GONE);
            holder.countView.setVisibility(View.GONE);

            holder.titleView.setText(R.string.backup_more);
            holder.cycleView.setVisibility(View.VISIBLE);
            holder.cycleView.setImageResource(R.drawable.cycle_green);
            holder.iconView.setImageResource(R.drawable.icon_green_more);
            // The click overlay is never shown on the more cell, so in edit mode that cell takes
            // no clicks through it.
            holder.clickView.setVisibility(View.INVISIBLE);

            // Edit mode hides the more cell whatever its own visibility flag says. The tip check
            // runs only when the cell is actually shown, so the prompt is never used up on a
            // hidden cell.
            if (MainBottomGridAdapter.isEditMode()) {
                itemView.setVisibility(View.GONE);
            } else {
                if (!gridItem.isVisible()) {
                    itemView.setVisibility(View.GONE);
                } else {
                    itemView.setVisibility(View.VISIBLE);
                    updateBadgeVisibility(holder.tipView);
                }
            }

        } else {
            // For a type the switch does not list, or a status outside 1 to 4, icon and cycle keep
            // the values MainGridItemInfo starts with and are still passed to setImageResource.
            MainGridItemInfo itemInfo = MainBottomGridAdapter.buildGridItemInfo(gridItem);
            holder.titleView.setText(itemInfo.title);
            holder.iconView.setImageResource(itemInfo.icon);
            holder.cycleView.setImageResource(itemInfo.cycle);

            // The progress bar appears only for status 4. INVISIBLE keeps its space in the layout,
            // so cells of different statuses keep the same size.
            if (4 == itemInfo.status) {
                holder.progressView.setVisibility(View.VISIBLE);
                holder.progressView.setProgress(gridItem.progress);
            } else {
                holder.progressView.setVisibility(View.INVISIBLE);
            }

            // Statuses 2 and 4 share the blue badge background. Status 2 hides the count, and
            // status 4 writes the count text and shows it.
            if (2 == itemInfo.status || 4 == itemInfo.status) {
                if (2 == itemInfo.status) {
                    holder.countView.setBackgroundResource(R.drawable.tips_blue);
                    holder.countView.setVisibility(View.INVISIBLE);
                } else {
                    holder.countView.setVisibility(View.VISIBLE);

                    holder.countView.setBackgroundResource(R.drawable.tips_blue);
                    holder.countView.setText("" + itemInfo.count);
                }
                holder.dotView.setVisibility(View.INVISIBLE);

            } else if (3 == itemInfo.status) {
                holder.countView.setVisibility(View.INVISIBLE);
                holder.dotView.setVisibility(View.VISIBLE);
            } else if (1 == itemInfo.status && itemInfo.count > 0) {

                holder.dotView.setVisibility(View.INVISIBLE);
                holder.countView.setBackgroundResource(R.drawable.tips_blue);
                holder.countView.setText("" + itemInfo.count);
                holder.countView.setVisibility(View.VISIBLE);
            } else {
                holder.countView.setVisibility(View.INVISIBLE);
                holder.dotView.setVisibility(View.INVISIBLE);
            }

            // In edit mode, statuses 1 and 3 drop both indicators and show the click overlay. An
            // INVISIBLE view receives no touches, so only these cells can be clicked, and only in
            // edit mode. For example, status 3 in edit mode hides the dot set just above it.
            if (MainBottomGridAdapter.isEditMode()
                    && (1 == gridItem.status
                    || 3 == gridItem.status)) {

                holder.dotView.setVisibility(View.INVISIBLE);
                holder.countView.setVisibility(View.INVISIBLE);
                holder.clickView.setVisibility(View.VISIBLE);
            } else {
                holder.clickView.setVisibility(View.INVISIBLE);
            }

            // The tip belongs only to the more cell, so it is hidden here in case this view was
            // recycled from that cell.
            holder.tipView.setVisibility(View.GONE);

            if (!gridItem.isVisible()) {
                itemView.setVisibility(View.GONE);
            } else {
                itemView.setVisibility(View.VISIBLE);
            }
        }

        return itemView;

    }

    // Shows the tip view once while the mode is 1, hides it otherwise.
    private void updateBadgeVisibility(View tipView) {
        // The controller comes from the application context, not the adapter's context, and is
        // kept after the first lookup.
        if (backupConfig == null) {
            backupConfig = BackupController.getInstance(KBackupApplication.mContext);
        }

        // In mode 1 the tip is shown only while the prompt is not yet marked as shown, and the
        // mark is set at once, so later binds leave the view's visibility unchanged. Any other
        // mode hides the tip.
        if (1 == backupConfig.getMode()) {
            if (!backupConfig.isPromptShown()) {
                tipView.setVisibility(View.VISIBLE);
                BackupController.getInstance(KBackupApplication.mContext).setPromptShown(true);
            }
        } else {
            tipView.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the type at a position, or -1 when the position is outside the list. For example,
     * with 9 items both -1 and 9 return -1.
     */
    public int getItemType(int position) {

        if (position >= 0 && position < items2.size()) {
            return items2.get(position).type;
        }

        return -1;
    }

    /**
     * 创建主页面九宫格显示信息, 包括图标和动态效果
     * 
     * @param info 九宫格条目信息
     * @return 主页面格子信息
     */
    public static MainGridItemInfo buildGridItemInfo(
            GridItemInfo info) {
        // Copies type, status and count, then picks the drawables. Status 1 gives a blue icon and
        // a blue ring, 3 a green icon and a green ring, 2 a gray icon and a blue-gray ring, and 4
        // a gray icon and a green-gray ring. For example, type 2 with status 4 gives icon_gray_sms
        // and cycle_green_gray. A type or status not matched leaves icon and cycle unassigned
        // here.
        MainGridItemInfo gridInfo = new MainGridItemInfo();
        gridInfo.type = info.type;
        gridInfo.status = info.status;
        gridInfo.count = info.count;

        switch (gridInfo.type) {
            case 1:
                if (1 == info.status) {
                    gridInfo.icon = R.drawable.icon_blue_contacts;
                    gridInfo.cycle = R.drawable.cycle_blue;
                } else if (3 == info.status) {
                    gridInfo.icon = R.drawable.icon_green_contacts;
                    gridInfo.cycle = R.drawable.cycle_green;
                } else if (2 == info.status) {
                    gridInfo.icon = R.drawable.icon_gray_contacts;
                    gridInfo.cycle = R.drawable.cycle_blue_gray;
                } else if (4 == info.status) {
                    gridInfo.icon = R.drawable.icon_gray_contacts;
                    gridInfo.cycle = R.drawable.cycle_green_gray;
                }
                break;
            case 2:
                if (1 == info.status) {
                    gridInfo.icon = R.drawable.icon_blue_sms;
                    gridInfo.cycle = R.drawable.cycle_blue;
                } else if (3 == info.status) {
                    gridInfo.icon = R.drawable.icon_green_sms;
                    gridInfo.cycle = R.drawable.cycle_green;
                } else if (2 == info.status) {
                    gridInfo.icon = R.drawable.icon_gray_sms;
                    gridInfo.cycle = R.drawable.cycle_blue_gray;
                } else if (4 == info.status) {
                    gridInfo.icon = R.drawable.icon_gray_sms;
                    gridInfo.cycle = R.drawable.cycle_green_gray;
                }
                break;
            case 3:
                if (1 == info.status) {
                    gridInfo.icon = R.drawable.icon_blue_calllog;
                    gridInfo.cycle = R.drawable.cycle_blue;
                } else if (3 == info.status) {
                    gridInfo.icon = R.drawable.icon_green_calllog;
                    gridInfo.cycle = R.drawable.cycle_green;
                } else if (2 == info.status) {
                    gridInfo.icon = R.drawable.icon_gray_calllog;
                    gridInfo.cycle = R.drawable.cycle_blue_gray;
                } else if (4 == info.status) {
                    gridInfo.icon = R.drawable.icon_gray_calllog;
                    gridInfo.cycle = R.drawable.cycle_green_gray;
                }
                break;
            case 10:
                if (1 == info.status) {
                    gridInfo.icon = R.drawable.icon_blue_bookmark;
                    gridInfo.cycle = R.drawable.cycle_blue;
                } else if (3 == info.status) {
                    gridInfo.icon = R.drawable.icon_green_bookmark;
                    gridInfo.cycle = R.drawable.cycle_green;
                } else if (2 == info.status) {
                    gridInfo.icon = R.drawable.icon_gray_bookmark;
                    gridInfo.cycle = R.drawable.cycle_blue_gray;
                } else if (4 == info.status) {
                    gridInfo.icon = R.drawable.icon_gray_bookmark;
                    gridInfo.cycle = R.drawable.cycle_green_gray;
                }
                break;
            case 7:
                if (1 == info.status) {
                    gridInfo.icon = R.drawable.icon_blue_dictionary;
                    gridInfo.cycle = R.drawable.cycle_blue;
                } else if (3 == info.status) {
                    gridInfo.icon = R.drawable.icon_green_dictionary;
                    gridInfo.cycle = R.drawable.cycle_green;
                } else if (2 == info.status) {
                    gridInfo.icon = R.drawable.icon_gray_dictionary;
                    gridInfo.cycle = R.drawable.cycle_blue_gray;
                } else if (4 == info.status) {
                    gridInfo.icon = R.drawable.icon_gray_dictionary;
                    gridInfo.cycle = R.drawable.cycle_green_gray;
                }
                break;
            case 9:
                if (1 == info.status) {
                    gridInfo.icon = R.drawable.icon_blue_alarm;
                    gridInfo.cycle = R.drawable.cycle_blue;
                } else if (3 == info.status) {
                    gridInfo.icon = R.drawable.icon_green_alarm;
                    gridInfo.cycle = R.drawable.cycle_green;
                } else if (2 == info.status) {
                    gridInfo.icon = R.drawable.icon_gray_alarm;
                    gridInfo.cycle = R.drawable.cycle_blue_gray;
                } else if (4 == info.status) {
                    gridInfo.icon = R.drawable.icon_gray_alarm;
                    gridInfo.cycle = R.drawable.cycle_green_gray;
                }
                break;
            case 12:
                if (1 == info.status) {
                    gridInfo.icon = R.drawable.icon_blue_photo;
                    gridInfo.cycle = R.drawable.cycle_blue;
                } else if (3 == info.status) {
                    gridInfo.icon = R.drawable.icon_green_photo;
                    gridInfo.cycle = R.drawable.cycle_green;
                } else if (2 == info.status) {
                    gridInfo.icon = R.drawable.icon_gray_photo;
                    gridInfo.cycle = R.drawable.cycle_blue_gray;
                } else if (4 == info.status) {
                    gridInfo.icon = R.drawable.icon_gray_photo;
                    gridInfo.cycle = R.drawable.cycle_green_gray;
                }
                break;
            case 4:
                if (1 == info.status) {
                    gridInfo.icon = R.drawable.icon_blue_calendar;
                    gridInfo.cycle = R.drawable.cycle_blue;
                } else if (3 == info.status) {
                    gridInfo.icon = R.drawable.icon_green_calendar;
                    gridInfo.cycle = R.drawable.cycle_green;
                } else if (2 == info.status) {
                    gridInfo.icon = R.drawable.icon_gray_calendar;
                    gridInfo.cycle = R.drawable.cycle_blue_gray;
                } else if (4 == info.status) {
                    gridInfo.icon = R.drawable.icon_gray_calendar;
                    gridInfo.cycle = R.drawable.cycle_green_gray;
                }
                break;
            case 14:
                if (1 == info.status) {
                    gridInfo.icon = R.drawable.icon_blue_music;
                    gridInfo.cycle = R.drawable.cycle_blue;
                } else if (3 == info.status) {
                    gridInfo.icon = R.drawable.icon_green_music;
                    gridInfo.cycle = R.drawable.cycle_green;
                } else if (2 == info.status) {
                    gridInfo.icon = R.drawable.icon_gray_music;
                    gridInfo.cycle = R.drawable.cycle_blue_gray;
                } else if (4 == info.status) {
                    gridInfo.icon = R.drawable.icon_gray_music;
                    gridInfo.cycle = R.drawable.cycle_green_gray;
                }
                break;
            case 13:
                if (1 == info.status) {
                    gridInfo.icon = R.drawable.icon_blue_app;
                    gridInfo.cycle = R.drawable.cycle_blue;
                } else if (3 == info.status) {
                    gridInfo.icon = R.drawable.icon_green_app;
                    gridInfo.cycle = R.drawable.cycle_green;
                } else if (2 == info.status) {
                    gridInfo.icon = R.drawable.icon_gray_app;
                    gridInfo.cycle = R.drawable.cycle_blue_gray;
                } else if (4 == info.status) {
                    gridInfo.icon = R.drawable.icon_gray_app;
                    gridInfo.cycle = R.drawable.cycle_green_gray;
                }
                break;
            default:
                break;

        }

        // The title is looked up for every type, including type 0 and any type the switch skips.
        gridInfo.title = CategoryTitles.getTitle(info.type);

        return gridInfo;
    }

    public static boolean isValidType(int type) {
        // Type 0 counts as valid even if CategoryIds.ids does not list it, while any other type is
        // valid only when the array contains it. For example, 12 returns true only if 12 appears
        // in ids, and the loop stops at the first match.
        boolean found = type == 0 ? true : false;

        for (int i = 0; i < CategoryIds.ids.length; i++) {
            if (CategoryIds.ids[i] == type) {
                found = true;
                break;
            }
        }

        return found;
    }


}
