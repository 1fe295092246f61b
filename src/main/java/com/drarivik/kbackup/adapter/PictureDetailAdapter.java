/*
 * Shows pictures three to a row in a grouped list and keeps two maps keyed by file id, one for a
 * display status and one for a row number. Selection is handled by a PictureCheckHelper built from
 * the total count and size. Every check change calls notifyDataSetChanged and reports the new
 * checked count and size to a SelectionListener3. The status methods write into the status map,
 * and bindChildHolder reads that map for each slot to decide which checkbox and overlay views
 * show. Group headers are empty layouts.
 */
package com.drarivik.kbackup.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.drarivik.kbackup.R;
import com.drarivik.kbackup.aidl.Picture;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// Picture detail view with status/check modes for multiple photos per row
public final class PictureDetailAdapter extends BasePictureDetailAdapter {
    // Status per picture: 0 checkbox shown, 1 failed, 2 succeeded, 3 all overlays hidden, 4 checkbox hidden
    private Map<Long, Integer> statusByPicture = new HashMap();
    /**
     * rowIndex and pictureCount persist across assignRows calls, so each new batch continues the
     * numbering; resetSelection does not clear them or rowByPicture.
     */
    private int rowIndex;
    /**
     * Maps file id to row index; only assignRows writes to it.
     */
    private Map<Long, Integer> rowByPicture = new HashMap();
    private int pictureCount;
    /**
     * Holds the checked state; isChecked can return null for a picture it has no entry for, which
     * isPictureChecked handles.
     */
    protected PictureCheckHelper selectionManager;
    SelectionListener3 selectionListener;

    public PictureDetailAdapter(List<? extends PictureGroup2> pictureGroups, long totalCount, long totalSize,
            SelectionListener3 listener) {
        super(pictureGroups);
        this.selectionManager = new PictureCheckHelper(totalCount, totalSize);
        this.selectionListener = listener;
    }

    // Assigns row numbers to pictures (3 per row)
    public final void assignRows(List<Picture> pictures) {
        if (pictures != null && !pictures.isEmpty()) {
            for (Picture picture : pictures) {
                // The row advances before the 4th, 7th and later pictures. For example, five
                // pictures on a new adapter get rows 0,0,0,1,1, and a later batch of two then gets
                // rows 1 and 2.
                if (this.pictureCount > 0 && this.pictureCount % 3 == 0) {
                    this.rowIndex++;
                }
                // A duplicate file id overwrites its earlier row yet still counts, which shifts
                // the rows of the pictures after it.
                this.rowByPicture.put(picture.getFileId(), this.rowIndex);
                this.pictureCount++;
            }
        }
    }

    // Gets row number for a picture
    public final int getRow(long id) {
        Integer row = this.rowByPicture.get(id);
        // Returns -1 for ids that were never passed to assignRows.
        return row != null ? row.intValue() : -1;
    }

    // Sets status for all given pictures
    public final void setStatusForAll(List<Picture> pictures, boolean isRestoreMode) {
        if (pictures != null && !pictures.isEmpty()) {
            // Restore mode gives status 4, which hides the checkbox; otherwise status 0 shows it.
            // No notify call happens here, so the list changes only when it is next refreshed.
            int status = isRestoreMode ? 4 : 0;
            for (Picture picture : pictures) {
                this.statusByPicture.put(picture.getFileId(), status);
            }
        }
    }

    // Hides all checkboxes
    public final void hideAllCheckboxes() {
        // Only pictures already in the map change, and pictures with no entry still render as
        // status 0. Replacing the values of existing keys is not a structural change, so iterating
        // keySet while calling put does not throw.
        for (Long id : this.statusByPicture.keySet()) {
            this.statusByPicture.put(id, Integer.valueOf(4));
        }
        notifyDataSetChanged();
    }

    // Resets all selection
    public final void resetSelection() {
        // With the statuses cleared, every picture falls back to status 0 and shows its checkbox
        // again.
        clearPhotoCache();
        this.statusByPicture.clear();
        this.selectionManager.clearAll();
        notifyDataSetChanged();
    }

    // Hides the checkbox and status overlay of a picture
    public final void markPictureDone(Picture picture) {
        // Status 3 also hides the status image, which status 4 leaves as it was.
        this.statusByPicture.put(picture.getFileId(), 3);
        notifyDataSetChanged();
    }

    // Shows the success or failure status for a picture
    public final void setPictureStatus(Picture picture, boolean success) {
        if (success) {
            this.statusByPicture.put(picture.getFileId(), 2);
        } else {
            this.statusByPicture.put(picture.getFileId(), 1);
        }
        notifyDataSetChanged();
    }

    // Selects/deselects all pictures
    public final void setAllSelected(boolean check) {
        if (check) {
            this.selectionManager.selectAll();
        } else {
            this.selectionManager.deselectAll();
        }
        notifyDataSetChanged();
        // The listener is called unconditionally, so it must be non-null.
        this.selectionListener.onSelectionChanged(this.selectionManager.getCheckedCount(),
                this.selectionManager.getCheckedSize());
    }

    // Gets check state
    public final CheckState getSelectionStatus() {
        return this.selectionManager.getState();
    }

    // Checks if picture is checked; unknown pictures count as checked
    @Override
    protected final boolean isPictureChecked(Picture picture) {
        Boolean checked = this.selectionManager.isChecked(picture);
        return checked == null ? true : checked.booleanValue();
    }

    // Gets group view (empty layout)
    @Override
    public final View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A recycled group view is returned unchanged, since groups have no content to bind.
        if (convertView == null) {
            return LayoutInflater.from(this.context).inflate(
                    R.layout.detail_list_item_empty_content_layout, parent, false);
        }
        return convertView;
    }

    // Binds group holder (empty)
    @Override
    protected final void bindGroupHolder(int groupPosition, PictureGroup2 group, TextViewHolder holder) {
    }

    // Binds child holder with status/checkbox support
    @Override
    protected final void bindChildHolder(int groupPosition, int childPosition, PictureViewHolder holder,
            List<Picture> childs) {
        int i = 0;
        PictureStatusHolder statusHolder = (PictureStatusHolder) holder;
        int size = childs.size();
        // Each row has three fixed slots. Slots beyond childs.size() become INVISIBLE so the row
        // keeps its width, and they lose their click listener so a recycled slot cannot act on a
        // stale picture.
        while (i < 3) {
            if (i < size) {
                final Picture picture = childs.get(i);
                // The raw ints are the View constants: 0 is VISIBLE, 4 is INVISIBLE and 8 is GONE.
                statusHolder.itemLayouts.get(i).setVisibility(0);
                loadThumbnail(statusHolder.photoViews.get(i), picture);
                Integer status = this.statusByPicture.get(Long.valueOf(picture.getFileId()));
                // A picture with no status entry is treated as status 0.
                switch (status != null ? status.intValue() : 0) {
                    case 0:
                        boolean checked = isPictureChecked(picture);
                        // The check highlight layout shows only for a checked picture, and the
                        // checkbox icon follows the same state.
                        statusHolder.checkLayouts.get(i).setVisibility(checked ? 0 : 8);
                        statusHolder.checkBoxes.get(i).setVisibility(0);
                        statusHolder.checkBoxes.get(i).setImageResource(getCheckIcon(checked));
                        // The listener captures this slot's picture and toggles it through the
                        // helper. It then redraws the list and reports the new count and size.
                        statusHolder.checkBoxes.get(i).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public final void onClick(View v) {
                                if (!isPictureChecked(picture)) {
                                    PictureDetailAdapter.this.selectionManager.checkPicture(picture);
                                } else {
                                    PictureDetailAdapter.this.selectionManager.uncheckPicture(picture);
                                }
                                notifyDataSetChanged();
                                selectionListener.onSelectionChanged(
                                        PictureDetailAdapter.this.selectionManager.getCheckedCount(),
                                        PictureDetailAdapter.this.selectionManager.getCheckedSize());
                            }
                        });
                        statusHolder.statusLayouts.get(i).setVisibility(8);
                        break;
                    // Status 4 hides the checkbox, its highlight and the status layout.
                    case 4:
                        statusHolder.checkLayouts.get(i).setVisibility(8);
                        statusHolder.checkBoxes.get(i).setVisibility(8);
                        statusHolder.statusLayouts.get(i).setVisibility(8);
                        break;
                    // Status 3 hides the same views as status 4 plus the status image.
                    case 3:
                        statusHolder.checkLayouts.get(i).setVisibility(8);
                        statusHolder.checkBoxes.get(i).setVisibility(8);
                        statusHolder.statusLayouts.get(i).setVisibility(8);
                        statusHolder.statusImages.get(i).setVisibility(8);
                        break;
                    // Statuses 2 and 1 replace the checkbox with the overlay, using the success
                    // icon for 2 and the fail icon for 1.
                    case 2:
                        statusHolder.checkLayouts.get(i).setVisibility(8);
                        statusHolder.checkBoxes.get(i).setVisibility(8);
                        statusHolder.statusLayouts.get(i).setVisibility(0);
                        statusHolder.statusImages.get(i).setVisibility(0);
                        statusHolder.statusImages.get(i).setImageResource(R.drawable.picture_slim_status_success);
                        break;
                    case 1:
                        statusHolder.checkLayouts.get(i).setVisibility(8);
                        statusHolder.checkBoxes.get(i).setVisibility(8);
                        statusHolder.statusLayouts.get(i).setVisibility(0);
                        statusHolder.statusImages.get(i).setVisibility(0);
                        statusHolder.statusImages.get(i).setImageResource(R.drawable.picture_slim_status_fail);
                        break;
                    default:
                        break;
                }
            } else {
                statusHolder.itemLayouts.get(i).setVisibility(4);
                statusHolder.checkBoxes.get(i).setOnClickListener(null);
            }
            i++;
        }
    }

    // Creates group holder (empty)
    @Override
    protected final TextViewHolder createGroupHolder() {
        // Pairs with the empty bindGroupHolder; the group row has nothing to fill.
        return new EmptyChildHolder();
    }

    // Creates child holder with status layouts
    @Override
    protected final PictureViewHolder createChildHolder(View convertView) {
        // Only the status views are assigned here. itemLayouts, photoViews, checkLayouts and
        // checkBoxes, which bindChildHolder reads, are inherited and not assigned in this method.
        PictureStatusHolder holder = new PictureStatusHolder();
        holder.leftLayout = convertView.findViewById(R.id.status_layout_left);
        holder.middleLayout = convertView.findViewById(R.id.status_layout_middle);
        holder.rightLayout = convertView.findViewById(R.id.status_layout_right);
        // The lists are ordered left, middle, right so that index i matches slot i in
        // bindChildHolder.
        holder.statusLayouts = new ArrayList<>(3);
        holder.statusLayouts.add(holder.leftLayout);
        holder.statusLayouts.add(holder.middleLayout);
        holder.statusLayouts.add(holder.rightLayout);
        holder.leftImage = (ImageView) convertView.findViewById(R.id.status_img_left);
        holder.middleImage = (ImageView) convertView.findViewById(R.id.status_img_middle);
        holder.rightImage = (ImageView) convertView.findViewById(R.id.status_img_right);
        holder.statusImages = new ArrayList<>(3);
        holder.statusImages.add(holder.leftImage);
        holder.statusImages.add(holder.middleImage);
        holder.statusImages.add(holder.rightImage);
        return holder;
    }
}
