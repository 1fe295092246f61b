/*
 * Backs a grid of selectable backup items by flattening BackupItemDefine's group and sub-item
 * table into consecutive positions. It drops the apps entry when the engine lacks support and the
 * music entry when music is unsupported. Titles, icons, selection flags and new-tip flags are kept
 * per position in sparse arrays. Selections load from AccountSettings, toggle through click
 * listeners set in getView, and are written back by saveSelections using the same walk. A string
 * snapshot taken at load lets onSelectionChanged start an engine task only when the flags differ.
 */
package com.drarivik.kbackup.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarivik.kbackup.KBackupApplication;
import com.drarivik.kbackup.R;
import com.drarivik.kbackup.activity.MainActivity;
import com.drarivik.kbackup.config.AccountSettings;
import com.drarivik.kbackup.define.BackupItemDefine;
import com.drarivik.kbackup.engine.KEngineWrapper;

public class SelectBackupItemsGridViewAdapter extends BaseAdapter {

    /**
     * Indexed by the flattened position of every defined sub-item, hidden ones included, so
     * entries must follow BackupItemDefine's group and sub-item order; iconResIds shares this
     * indexing.
     */
    private static final int titleResIds[] = {
            R.string.str_contacts, R.string.str_sms, R.string.str_calllog,
            R.string.str_calendar, R.string.str_alarms, R.string.str_bookmarks,
            R.string.str_dictionary, R.string.str_picture, R.string.str_music
    };

    private static final int iconResIds[] = {
            R.drawable.title_logo_contact_normal, R.drawable.title_logo_sms_normal,
            R.drawable.title_logo_calllog_normal,
            R.drawable.title_logo_calendar, R.drawable.title_logo_alarm_normal,
            R.drawable.title_logo_bookmark_normal,
            R.drawable.title_logo_dictionary_normal, R.drawable.title_logo_picture_normal,
            R.drawable.title_logo_music_normal
    };

    private Context context;

    private AccountSettings configStore;

    private SparseIntArray titleIds = null;

    private SparseIntArray iconIds = null;

    /**
     * Keyed by visible grid position, not by group and sub-item.
     */
    SparseBooleanArray selectedStates = null;

    private SparseBooleanArray newTipStates = null;

    private boolean appsAvailable = false;

    /**
     * Set by buildItemList when the music entry is dropped; the tip pass, the selection pass and
     * saveSelections read it to skip the same entry, so buildItemList must run before them.
     */
    private boolean skipHiddenItems = false;

    boolean changed = false;

    /**
     * Concatenated selection flags as loaded; it stays empty when no item is shown, and then
     * onSelectionChanged never starts a task.
     */
    private String selectionSnapshot = "";

    public SelectBackupItemsGridViewAdapter(MainActivity activity) {
        initialize();
    }

    /**
     * Order matters: loadConfig sets appsAvailable, which every pass checks, and buildItemList
     * sets skipHiddenItems before the tip and selection passes use it.
     */
    private void initialize() {
        loadConfig();
        buildItemList();
        buildNewTipStates();
        buildSelectionStates();
    }

    private void loadConfig() {
        context = KBackupApplication.mContext;
        configStore = AccountSettings.getInstance(context);
        appsAvailable = KEngineWrapper.getInstance().isTypeSupported(9);
    }

    private void buildItemList() {
        if (titleIds == null) {
            titleIds = new SparseIntArray();
        }
        titleIds.clear();

        if (iconIds == null) {
            iconIds = new SparseIntArray();
        }
        iconIds.clear();

        int itemIndex = 0;
        int resourceIndex = 0;

        // resourceIndex walks every defined sub-item to stay aligned with the resource arrays,
        // while itemIndex counts only shown items. For example, with no earlier skips, hiding
        // group 0 sub-item 4 leaves itemIndex at 4 but moves resourceIndex to 5, so position 4
        // shows the sixth title.
        for (int groupIdx = 0; groupIdx < BackupItemDefine.groups.length; groupIdx++) {
            for (int subItemIdx = 0; subItemIdx < BackupItemDefine.items[groupIdx].length; subItemIdx++) {
                if (isAppsItemHidden(groupIdx, subItemIdx)) {
                    resourceIndex++;
                    continue;
                }

                if (isMusicItem(groupIdx, subItemIdx) && !BackupItemDefine.isMusicSupported()) {
                    resourceIndex++;
                    skipHiddenItems = true;
                    continue;
                }

                titleIds.put(itemIndex, titleResIds[resourceIndex]);
                iconIds.put(itemIndex, iconResIds[resourceIndex]);
                resourceIndex++;
                itemIndex++;
            }
        }
    }

    private boolean isAppsItemHidden(int groupIndex, int subItemIndex) {
        return groupIndex == 0 && subItemIndex == 4 && !appsAvailable;
    }

    private void buildSelectionStates() {
        if (selectedStates == null) {
            selectedStates = new SparseBooleanArray();
        }
        selectedStates.clear();

        int itemIndex = 0;

        for (int groupIdx = 0; groupIdx < BackupItemDefine.groups.length; groupIdx++) {
            for (int subItemIdx = 0; subItemIdx < BackupItemDefine.items[groupIdx].length; subItemIdx++) {
                boolean isSelected = configStore.isItemSelected(groupIdx, subItemIdx);

                // The hidden apps entry is also forced to unselected in the stored settings, so it
                // is not left selected while it is not shown.
                if (isAppsItemHidden(groupIdx, subItemIdx)) {
                    configStore.setItemSelected(groupIdx, subItemIdx, false);
                    continue;
                }

                if (isMusicItem(groupIdx, subItemIdx) && skipHiddenItems) {
                    continue;
                }

                selectedStates.put(itemIndex, isSelected);
                itemIndex++;
            }
        }

        selectionSnapshot = serializeStates(selectedStates);
    }

    /**
     * Appends each flag in ascending key order, e.g. {0:true, 1:false} gives "truefalse", so two
     * snapshots match only when the flags match position by position.
     */
    private String serializeStates(SparseBooleanArray states) {
        if (states == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        final int size = states.size();

        for (int i = 0; i < size; i++) {
            sb.append(states.valueAt(i));
        }
        return sb.toString();
    }

    private void buildNewTipStates() {
        if (newTipStates == null) {
            newTipStates = new SparseBooleanArray();
        }
        newTipStates.clear();

        int itemIndex = 0;

        for (int groupIdx = 0; groupIdx < BackupItemDefine.groups.length; groupIdx++) {
            for (int subItemIdx = 0; subItemIdx < BackupItemDefine.items[groupIdx].length; subItemIdx++) {
                if (isAppsItemHidden(groupIdx, subItemIdx)) {
                    continue;
                }

                if (isMusicItem(groupIdx, subItemIdx) && skipHiddenItems) {
                    continue;
                }

                // Only group 1 sub-item 2 reads a stored new-tip flag; other positions get no tip.
                if (groupIdx == 1) {
                    if (subItemIdx == 2) {
                        boolean showNewTip = configStore.shouldShowNewTip();
                        newTipStates.put(itemIndex, showNewTip);
                    } else if (subItemIdx == 1) {
                        newTipStates.put(itemIndex, false);
                    }
                } else {
                    newTipStates.put(itemIndex, false);
                }
                itemIndex++;
            }
        }
    }

    /**
     * Walks items in the same order and with the same skips as buildSelectionStates, so itemIndex
     * lines up with selectedStates; changing one walk without the other would save flags to the
     * wrong sub-items.
     */
    public void saveSelections() {
        int itemIndex = 0;

        for (int groupIdx = 0; groupIdx < BackupItemDefine.groups.length; groupIdx++) {
            for (int subItemIdx = 0; subItemIdx < BackupItemDefine.items[groupIdx].length; subItemIdx++) {
                if (groupIdx == 0 && subItemIdx == 4 && !appsAvailable) {
                    continue;
                }

                if (isMusicItem(groupIdx, subItemIdx) && skipHiddenItems) {
                    continue;
                }

                boolean isSelected = selectedStates.get(itemIndex);
                configStore.setItemSelected(groupIdx, subItemIdx, isSelected);
                itemIndex++;
            }
        }
    }

    public void onSelectionChanged() {
        String currentSnapshot = serializeStates(selectedStates);

        // An empty snapshot means nothing was loaded, so no task starts; otherwise any differing
        // flag string starts the engine task.
        if (!TextUtils.isEmpty(selectionSnapshot)
                && !selectionSnapshot.equals(currentSnapshot)) {
            KEngineWrapper engine = KEngineWrapper.getInstance();
            if (engine != null) {
                engine.startTaskByType(1);
            }
        }
    }

    private boolean isMusicItem(int groupIndex, int subItemIndex) {
        return groupIndex == 1 && subItemIndex == 1;
    }

    /**
     * Rebuilds in the same order as initialize so skip flags are in place before the tip and
     * selection passes, then redraws the grid.
     */
    public void refresh() {
        buildItemList();
        buildNewTipStates();
        buildSelectionStates();
        selectionSnapshot = serializeStates(selectedStates);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The count comes from the visible titles, so hidden entries never get a position.
        return titleIds.size();
    }

    @Override
    public Object getItem(int position) {
        // The title string resource id stands in for both the item and its id.
        return titleIds.get(position);
    }

    @Override
    public long getItemId(int position) {
        return titleIds.get(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        SelectItemHolder holder = null;

        // Inflates and caches child views in a holder only for new rows; recycled rows reuse the
        // holder from the tag.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.select_backup_item_layout, parent, false);
            holder = new SelectItemHolder(this);

            holder.selectStateImage = (ImageView) convertView.findViewById(R.id.select_state_img);
            holder.itemIcon = (ImageView) convertView.findViewById(R.id.item_icon);
            holder.itemText = (TextView) convertView.findViewById(R.id.item_txt);
            holder.itemLayout = convertView.findViewById(R.id.select_backup_item_layout);
            holder.newTip = (ImageView) convertView.findViewById(R.id.new_tip);
            convertView.setTag(holder);
        } else {
            holder = (SelectItemHolder) convertView.getTag();
        }

        boolean isSelected = selectedStates.get(position);
        int visibility = isSelected ? View.VISIBLE : View.INVISIBLE;
        holder.selectStateImage.setVisibility(visibility);
        holder.itemIcon.setImageResource(iconIds.get(position));
        holder.itemText.setText(titleIds.get(position));

        // The listener is replaced on every bind because a recycled row may now show a different
        // position.
        holder.itemLayout.setOnClickListener(createClickListener(position));

        boolean showNewTip = newTipStates.get(position);
        holder.newTip.setVisibility(showNewTip ? View.VISIBLE : View.GONE);
        return convertView;
    }

    private View.OnClickListener createClickListener(final int position) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int viewId = v.getId();

                switch (viewId) {

                    case R.id.select_backup_item_layout: {
                        // Computes the toggled flag; handleItemClick runs before the flag is
                        // stored, then the redraw shows the new check state and cleared tip.
                        boolean currentSelection = !selectedStates.get(position);
                        handleItemClick(position, currentSelection);
                        selectedStates.put(position, currentSelection);
                        changed = true;
                        notifyDataSetChanged();
                        break;
                    }

                    default: {
                        break;
                    }
                }
            }
        };
    }

    /**
     * Any click clears the position's new tip; for the apps and music titles the stored tip
     * setting is cleared too, so the tip stays off after a reload.
     */
    private void handleItemClick(int position, boolean currentSelection) {
        int titleResId = titleIds.get(position);

        switch (titleResId) {
            case R.string.str_apps:
                configStore.setAppsNewTip(false);
                newTipStates.put(position, false);
                break;

            case R.string.str_music:
                configStore.setMusicNewTip(false);
                newTipStates.put(position, false);
                break;

            default:
                newTipStates.put(position, false);
                break;
        }
    }
}
