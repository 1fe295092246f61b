/*
 * Feeds the auto-backup list from two structures kept in step: the caller's section list with its
 * section-to-children map, and displayItems, the flat order the ListView shows. The constructor
 * flattens the map into displayItems. A drag edits displayItems through moveItem, and
 * notifyDataSetChanged then rebuilds the caller's list and map from the new flat order before the
 * list redraws. Each row reads the activity's editing flag to show either a checkbox or a drag
 * handle. Checkbox clicks write back to the item and save the activity's configuration.
 */
package com.drarivik.kbackup.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarivik.kbackup.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class AutoBackupItemsAdapter extends BaseAdapter {

    /**
     * The section items, the children items of each section, and the mixed list
     * of sections followed by their children.
     */
    private List<AutoBackupItem> sections = null;
    private Map<AutoBackupItem, List<AutoBackupItem>> childrenBysection = null;
    List<AutoBackupItem> displayItems = null;

    /**
     * The inflater.
     */
    private LayoutInflater inflater = null;

    @Override
    public final Object getItem(final int position) {
        return displayItems.get(position);
    }

    public AutoBackupItemsAdapter(final SelectAutoBackupItemsActivity activity, final Context context, final List<AutoBackupItem> sections,
            final Map<AutoBackupItem, List<AutoBackupItem>> childrenMap) {
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.activity = activity;

        // The list and map are kept by reference, so notifyDataSetChanged rewrites the caller's
        // own objects.
        this.sections = sections;
        this.childrenBysection = childrenMap;
        buildDisplayItems();
    }

    /**
     * Merges sections and their children items into displayItems.
     */
    private void buildDisplayItems() {
        if (displayItems == null) {
            displayItems = new ArrayList<AutoBackupItem>();
        }
        displayItems.clear();

        for (AutoBackupItem section : sections) {
            displayItems.add(section);
            // Each section is followed by its children in list order, e.g. S0 with [a, b] and S1
            // with [c] give [S0, a, b, S1, c].
            displayItems.addAll(childrenBysection.get(section));
        }
    }

    /**
     * Moves the item at position <code>from</code> to position <code>to</code>.
     */
    public final void moveItem(int from, int to) {
        if (from != to) {
            // Remove, then insert at the target index. For example, [S0, a, b, S1, c] with
            // moveItem(4, 2) gives [S0, a, c, b, S1].
            final AutoBackupItem item = displayItems.remove(from);
            displayItems.add(to, item);
            notifyDataSetChanged();
        }
    }

    @Override
    public final void notifyDataSetChanged() {
        // Rebuilds sections and children by scanning the flat order: each type-0 row opens a
        // section and the rows after it join that section. With [S0, a, c, b, S1], S0 maps to [a,
        // c, b] and S1 gets no map entry, because an entry is created only when a first child
        // arrives. Rows that come before any section stay in displayItems but join no section.
        sections.clear();
        childrenBysection.clear();

        AutoBackupItem section = null;
        for (AutoBackupItem item : displayItems) {
            if (item.type == 0) {
                sections.add(item);
                section = item;
            } else if (section != null) {
                // Adds a child item into an existing section.
                List<AutoBackupItem> children = childrenBysection.get(section);
                if (children == null) {
                    children = new ArrayList<AutoBackupItem>();
                    childrenBysection.put(section, children);
                }
                children.add(item);
            }
        }

        // Runs after the rebuild, so the list redraws against the updated data.
        super.notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        return displayItems.size();
    }

    @Override
    public final boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public final boolean isEnabled(int position) {
        AutoBackupItem item = displayItems.get(position);
        if (item.type == 1)
            return true;
        else
            return false;
    }

    @Override
    public final int getViewTypeCount() {
        // Must cover both type values: getItemViewType returns the item's type directly, and
        // ListView expects a value below this count.
        return 2;
    }

    @Override
    public final long getItemId(final int position) {
        return position;
    }

    @Override
    public final int getItemViewType(final int position) {
        return displayItems.get(position).type;
    }

    @Override
    public final View getView(final int position, View convertView, final ViewGroup parent) {
        final int viewType = getItemViewType(position);
        AutoBackupItemHolder holder = null;

        // A tag marks an item row built here earlier. Section rows are never tagged, so they are
        // inflated fresh on each call.
        if (convertView != null && convertView.getTag() != null) {
            holder = (AutoBackupItemHolder) convertView.getTag();
        } else {
            if (viewType == 1) {
                convertView = inflater.inflate(R.layout.select_auto_backup_list_item, parent, false);

                holder = new AutoBackupItemHolder(this);
                holder.title = (TextView) convertView.findViewById(R.id.select_auto_backup_list_cell_title);
                holder.panIcon = (ImageView) convertView.findViewById(R.id.select_auto_backup_list_cell_pan);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.select_auto_backup_list_cell_checkbox);

                convertView.setTag(holder);
            } else {
                convertView = inflater.inflate(R.layout.select_auto_backup_items_section, parent, false);
                ((TextView) convertView.findViewById(R.id.select_auto_backup_items_section)).setText(displayItems.get(position).title);
            }
        }

        if (holder != null) {
            AutoBackupItem item = displayItems.get(position);
            holder.title.setText(item.title);

            // While editing, the checkbox is hidden and the pan drag handle is shown; otherwise
            // the reverse.
            final int cbVisibility = activity.editing ? View.GONE : View.VISIBLE;
            final int panVisibility = activity.editing ? View.VISIBLE : View.GONE;
            holder.checkBox.setVisibility(cbVisibility);
            holder.panIcon.setVisibility(panVisibility);
            holder.checkBox.setChecked(item.checked);

            // Bound on every call so a recycled row toggles the item it currently shows.
            holder.checkBox.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    AutoBackupItem item = displayItems.get(position);
                    item.checked = !item.checked;
                    activity.saveConfig();
                }
            });
        }

        return convertView;
    }

    final SelectAutoBackupItemsActivity activity;
}
