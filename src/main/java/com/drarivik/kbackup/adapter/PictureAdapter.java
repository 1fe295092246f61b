/*
 * Adds selection tracking to the picture grid. A PictureCheckHelper records which pictures are
 * checked and their count and size. Every change redraws the grid and reports the new count and
 * size to the selection listener. A group click toggles all its pictures together, a picture click
 * goes through togglePicture, and selectAll switches everything at once. A picture with no
 * recorded choice falls back to a default taken from its backup or restore flag.
 */
package com.drarivik.kbackup.adapter;

import com.drarivik.kbackup.aidl.Picture;

import java.util.List;

public final class PictureAdapter
        extends PictureGridAdapter
{

    protected PictureCheckHelper selection;
    private PictureSelectionListener selectionListener;
    private boolean includeByDefault;

    public PictureAdapter(List<? extends PictureGroup2> groups,
                          boolean unmutable,
                          long totalPictures,
                          long totalSize,
                          PictureSelectionListener selectionListener)
    {
        super(groups, unmutable);
        selection = new PictureCheckHelper(totalPictures, totalSize);
        this.selectionListener = selectionListener;
    }

    /**
     * Toggle the check state of all pictures of the group.
     *
     * @see com.drarivik.kbackup.adapter.PictureGridAdapter#onGroupCheck(int)
     */
    @Override
    protected void onGroupCheck(int position)
    {
        PictureGroup2 group = getGroupItem(position);
        // The group's own flag flips first and then decides whether all its pictures are checked
        // or unchecked, regardless of their individual states.
        group.checked = !group.checked;

        List<Picture> pictures = getGroupItem(position).pictures;
        if (group.checked)
        {
            selection.checkPictures(pictures);
        }
        else
        {
            selection.uncheckPictures(pictures);
        }

        notifyDataSetChanged();
        selectionListener.onCountsChanged(
                selection.getCheckedCount(),
                selection.getCheckedSize());
    }

    /**
     * Determine if the picture is checked.
     *
     * @see com.drarivik.kbackup.adapter.PictureGridAdapter#isPictureChecked(com.drarivik.kbackup.aidl.Picture)
     */
    @Override
    protected boolean isPictureChecked(Picture picture)
    {
        // A null result means the helper has no explicit choice for this picture, so the default
        // applies: with includeByDefault the picture counts as checked when it is backed up,
        // otherwise when it is restored.
        Boolean ret = selection.isChecked(picture);
        if (ret == null)
        {
            return includeByDefault ? picture.isBackedUp() : picture.isRestored();
        }
        else
        {
            return ret;
        }
    }


    /**
     * Select all pictures or deselect all pictures.
     *
     * @param checked
     */
    public void selectAll(boolean checked)
    {
        if (checked)
        {
            selection.selectAll();
        }
        else
        {
            selection.deselectAll();
        }
        notifyDataSetChanged();
        selectionListener.onCountsChanged(
                selection.getCheckedCount(),
                selection.getCheckedSize());
    }


    /**
     * Selection is toggled when user clicks on a picture.
     *
     * @see com.drarivik.kbackup.adapter.PictureGridAdapter#onPictureCheck(com.drarivik.kbackup.aidl.Picture)
     */
    @Override
    protected void onPictureCheck(Picture picture)
    {
        togglePicture(picture);
    }

    public void togglePicture(Picture picture)
    {
        // Tests the effective state, default included, so a picture that is checked only by
        // default is explicitly unchecked on its first click.
        if (!isPictureChecked(picture))
        {
            selection.checkPicture(picture);
        }
        else
        {
            selection.uncheckPicture(picture);
        }
        notifyDataSetChanged();
        selectionListener.onCountsChanged(
                selection.getCheckedCount(),
                selection.getCheckedSize());
    }

    public CheckState getSelection()
    {
        return selection.getState();
    }

    public long getSelectedCount()
    {
        return selection.getCheckedCount();
    }

    /**
     * Unlike selectAll(false), this neither redraws nor notifies the listener, so the caller must
     * refresh the view and the counts.
     */
    public void clearSelection()
    {
        selection.deselectAll();
    }
}
