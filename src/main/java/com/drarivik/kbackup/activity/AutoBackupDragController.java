/*
 * Lets the user reorder auto-backup rows by dragging. The DragSortListView asks this controller
 * where a drag may start and how to draw and clamp the floating row. It then calls drop, which
 * passes the move to AutoBackupItemsAdapter.moveItem so the adapter's lists change along with the
 * screen.
 */
package com.drarivik.kbackup.activity;

import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;

import com.drarivik.kbackup.R;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

final class AutoBackupDragController extends DragSortController implements DragSortListView.DropListener {

    private DragSortListView listView;
    private AutoBackupItemsAdapter itemsAdapter;

    public AutoBackupDragController(final SelectAutoBackupItemsActivity activity, final DragSortListView listView,
            final AutoBackupItemsAdapter itemsAdapter) {
        // Drags start only from the row's pan icon, which the adapter shows while the activity is
        // editing. Removal is turned off on the next line.
        super(listView, R.id.select_auto_backup_list_cell_pan, 0, 0);
        this.activity = activity;

        setRemoveEnabled(false);

        this.listView = listView;

        this.itemsAdapter = itemsAdapter;
    }

    @Override
    public final int startDragPosition(final MotionEvent event) {
        int position = super.dragHandleHitPosition(event);
        // Section rows are disabled and cannot be dragged.
        if (position != -1 && !itemsAdapter.isEnabled(position)) {
            position = -1;
        }
        return position;
    }

    @Override
    public final View onCreateFloatView(final int position) {
        // The row is built with a null convertView, so the floating copy is a new view and not one
        // of the list's own rows.
        View view = itemsAdapter.getView(position, null, listView);
        view.setBackgroundDrawable(activity.getResources().getDrawable(R.color.little_bule));
        return view;
    }

    @Override
    public void onDragFloatView(View floatView, Point floatPoint, Point touchPoint) {
        // Keeps the floating view below the first row.
        final int first = listView.getChildAt(0).getHeight();
        if (floatPoint.y < first)
            floatPoint.y = first;
    }

    @Override
    public void onDestroyFloatView(View floatView) {

    }

    @Override
    public void drop(int from, int to) {
        // A drop on the same position is skipped, so the adapter does not rebuild its lists for
        // nothing.
        if (from != to) {
            itemsAdapter.moveItem(from, to);
        }
    }

    final SelectAutoBackupItemsActivity activity;
}
