/*
 * Receives the adapter's group id and the row position when a row's delete button is clicked.
 */
package com.drarivik.kbackup.adapter;

public interface OnItemClickListener {
    public void onItemClick(int groupId, int position);
}
