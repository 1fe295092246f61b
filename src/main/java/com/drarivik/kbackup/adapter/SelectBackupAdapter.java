/*
 * Lists the backup types the user can toggle by flattening the BackupSwitches type/item grid into
 * visible positions. Every builder, and saveChecked, walks the grid in the same order and skips
 * the same hidden cells, so a position k means the same cell in titles, icons, newTips and
 * checkedStates. buildTitles must run first because it sets skipSpecial, which the others read.
 * Clicks change only the in-memory state; saveChecked writes it to AppConfig, and reportChanges
 * notifies the engine when the checked pattern differs from the one recorded at load.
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
import com.drarivik.kbackup.config.AppConfig;
import com.drarivik.kbackup.define.BackupSwitches;
import com.drarivik.kbackup.engine.BackupEngineClient;

public final class SelectBackupAdapter extends BaseAdapter {

    /**
     * Indexed by a cell's place in the full grid, hidden cells included, so it needs one entry per
     * grid cell in grid order.
     */
    private static final int[] titleIds = new int[] { R.string.str_contacts,
            R.string.str_sms, R.string.str_calllog, R.string.str_calendar,
            R.string.str_alarms, R.string.str_bookmarks,
            R.string.str_dictionary, R.string.str_picture, R.string.str_music };

    /**
     * Parallel to titleIds, entry for entry.
     */
    private static final int[] iconIds = new int[] {
            R.drawable.title_logo_contact_normal,
            R.drawable.title_logo_sms_normal,
            R.drawable.title_logo_calllog_normal,
            R.drawable.title_logo_calendar, R.drawable.title_logo_alarm_normal,
            R.drawable.title_logo_bookmark_normal,
            R.drawable.title_logo_dictionary_normal,
            R.drawable.title_logo_picture_normal,
            R.drawable.title_logo_music_normal };

    /**
     * Maps a visible position to a title string resource; getItem and getItemId return the same
     * value.
     */
    SparseIntArray titles = null;

    private SparseIntArray icons = null;

    /**
     * Maps a visible position to its checked flag; a missing key reads as false.
     */
    SparseBooleanArray checkedStates = null;

    SparseBooleanArray newTips = null;

    /**
     * Read once in the constructor from the engine's isItemEnabled(9); it is not refreshed by
     * reload.
     */
    private boolean showAppsItem = false;

    /**
     * Set only by buildTitles, when the special cell is hidden.
     */
    private boolean skipSpecial = false;

    /**
     * Set on any row click and never cleared here.
     */
    boolean changed = false;

    /**
     * The checked pattern recorded at the last build or reload; reportChanges compares against it.
     */
    private String checkedSignature = "";

    private Context context = KBackupApplication.mContext;

    AppConfig backupConfig;

    /**
     * The order matters: buildTitles sets skipSpecial before buildNewTips and buildChecked use it.
     */
    public SelectBackupAdapter() {
        backupConfig = AppConfig.getInstance(context);
        BackupEngineClient backupEngine = BackupEngineClient.getInstance();
        showAppsItem = backupEngine.isItemEnabled(9);
        buildTitles();
        buildNewTips();
        buildChecked();
    }

    /**
     * totalDebug counts every grid cell while total counts only the visible ones. For example, if
     * the hidden apps cell is grid cell 5, the next cell becomes position 5 but takes titleIds[6]
     * and iconIds[6].
     */
    private void buildTitles() {
        if (titles == null) {
            titles = new SparseIntArray();
        }
        titles.clear();
        if (icons == null) {
            icons = new SparseIntArray();
        }
        icons.clear();
        int total = 0;
        int totalDebug = 0;
        for (int i = 0; i < BackupSwitches.types.length; i++) {
            for (int j = 0; j < BackupSwitches.typeItems[i].length; j++) {
                if (isAppsItem(i, j)) {
                    totalDebug++;
                } else if (isSpecialItem(i, j)
                        && !BackupSwitches.shouldShowSwitches()) {
                    totalDebug++;
                    skipSpecial = true;
                } else {
                    titles.put(total, titleIds[totalDebug]);
                    icons.put(total, iconIds[totalDebug]);
                    totalDebug++;
                    total++;
                }
            }
        }
    }

    /**
     * True only for cell (1,2), and only while the apps item is disabled.
     */
    private boolean isAppsItem(int typeIndex, int itemIndex) {
        return typeIndex == 1 && itemIndex == 2 && !showAppsItem;
    }

    /**
     * Reads AppConfig for every visible cell and stores it by visible position. The special cell,
     * when skipped, keeps its stored value untouched.
     */
    private void buildChecked() {
        if (checkedStates == null) {
            checkedStates = new SparseBooleanArray();
        }
        checkedStates.clear();
        boolean checked;
        int totalItems = 0;
        for (int i = 0; i < BackupSwitches.types.length; i++) {
            for (int j = 0; j < BackupSwitches.typeItems[i].length; j++) {
                checked = backupConfig.isBackupItemChecked(i, j);
                if (isAppsItem(i, j)) { // hidden apps item is stored as unchecked
                    backupConfig.setBackupItemChecked(i, j, false);
                } else if (isSpecialItem(i, j) && skipSpecial) // skip special
                                                               // enable state
                {
                    // do nothing
                } else {
                    checkedStates.put(totalItems, checked);
                    totalItems++;
                }
            }
        }
        checkedSignature = SelectBackupAdapter.serializeChecked(checkedStates);
    }

    /**
     * Appends each value in key order, so true then false gives "truefalse"; null gives "".
     */
    private static String serializeChecked(
            final SparseBooleanArray checkedStates) {
        if (checkedStates == null) {
            return "";
        }
        StringBuilder serializedBuilder = new StringBuilder();
        for (int i = 0, len = checkedStates.size(); i < len; i++) {
            serializedBuilder.append(checkedStates.valueAt(i));
        }
        return serializedBuilder.toString();
    }

    /**
     * Only the apps cell can show a tip, taken from AppConfig. A type-1 cell other than items 1
     * and 2 gets no entry, but it still uses up a position, which then reads as false.
     */
    private void buildNewTips() {
        if (newTips == null) {
            newTips = new SparseBooleanArray();
        }
        newTips.clear();
        int totalItems = 0;
        for (int i = 0; i < BackupSwitches.types.length; i++) {
            for (int j = 0; j < BackupSwitches.typeItems[i].length; j++) {
                if (isAppsItem(i, j)) {

                } else if (isSpecialItem(i, j) && skipSpecial) {

                } else {
                    if (i == 1) {
                        if (j == 2) {
                            boolean isNewItem = backupConfig.isAppNewItem();
                            newTips.put(totalItems, isNewItem);
                        } else if (j == 1) {
                            newTips.put(totalItems, false);
                        }
                    } else {
                        newTips.put(totalItems, false);
                    }
                    totalItems++;
                }
            }
        }
    }

    /**
     * Writes each visible position back to its grid cell; hidden cells are not written here.
     */
    public final void saveChecked() {
        int totalItems = 0;
        for (int i = 0; i < BackupSwitches.types.length; i++) {
            for (int j = 0; j < BackupSwitches.typeItems[i].length; j++) {
                if (isAppsItem(i, j)) {

                } else if (isSpecialItem(i, j) && skipSpecial) {

                } else {
                    backupConfig.setBackupItemChecked(i, j,
                            checkedStates.get(totalItems));
                    totalItems++;
                }
            }
        }
    }

    /**
     * Notifies the engine only when a signature was recorded and the pattern has changed. For
     * example, "truetrue" becoming "truefalse" notifies, while an empty recorded signature never
     * does.
     */
    public final void reportChanges() {
        String signature = SelectBackupAdapter
                .serializeChecked(checkedStates);
        if (!TextUtils.isEmpty(checkedSignature)
                && !checkedSignature.equals(signature)) {
            BackupEngineClient engine = BackupEngineClient.getInstance();
            if (engine != null) {
                engine.notifyChanged(1);
            }
        }
    }

    /**
     * The special cell is grid cell (1,1).
     */
    private static boolean isSpecialItem(int typeIndex, int itemIndex) {
        return typeIndex == 1 && itemIndex == 1;
    }

    public final void reload() {
        buildTitles();
        buildNewTips();
        buildChecked();
        // This recomputes the signature that buildChecked has just set, so later comparisons start
        // from the reloaded state.
        checkedSignature = SelectBackupAdapter
                .serializeChecked(checkedStates);
        this.notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        return titles.size();
    }

    @Override
    public final Object getItem(int position) {
        return titles.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return titles.get(position);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        SelectBackupViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.select_backup_item_layout,
                    parent, false);
            holder = new SelectBackupViewHolder(this);
            holder.stateImage = (ImageView) convertView.findViewById(R.id.select_state_img);
            holder.iconImage = (ImageView) convertView.findViewById(R.id.item_icon);
            holder.titleText = (TextView) convertView.findViewById(R.id.item_txt);
            holder.itemLayout = convertView.findViewById(R.id.select_backup_item_layout);
            holder.newTipImage = (ImageView) convertView.findViewById(R.id.new_tip);
            convertView.setTag(holder);
        } else {
            holder = (SelectBackupViewHolder) convertView.getTag();
        }

        holder.stateImage
                .setVisibility(checkedStates.get(position) ? View.VISIBLE
                        : View.INVISIBLE);
        holder.iconImage.setImageResource(icons.get(position));
        holder.titleText.setText(titles.get(position));
        // A new listener is attached on each bind and captures this row's position.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {

            public final void onClick(final View v) {
                switch (v.getId()) {
                case R.id.select_backup_item_layout: {
                    boolean isChecked = !checkedStates.get(position);
                    // Opening the apps or music item also clears that type's new-item flag in
                    // AppConfig; the row's tip is hidden for every type.
                    switch (titles.get(position)) {
                    case R.string.str_apps:
                        backupConfig.clearAppNewItem();
                        break;
                    case R.string.str_music:
                        backupConfig.setMusicNewItem(false);
                        break;
                    }
                    newTips.put(position, false);
                    checkedStates.put(position, isChecked);
                    // The toggle stays in memory until saveChecked is called.
                    changed = true;
                    notifyDataSetChanged();
                }
                    break;
                }
            }
        });
        holder.newTipImage.setVisibility(newTips.get(position) ? View.VISIBLE
                : View.GONE);
        return convertView;
    }

}
