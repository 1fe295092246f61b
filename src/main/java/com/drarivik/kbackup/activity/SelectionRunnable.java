/*
 * Selects a stored position in its PictureSlimController's picture list when run.
 */
package com.drarivik.kbackup.activity;

final class SelectionRunnable implements java.lang.Runnable {
    final PictureSlimController owner;
    private int position;

    SelectionRunnable(PictureSlimController owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        // If setPosition was never called, position is 0 and the first row is selected.
        owner.pictureListView.setSelection(position);
    }

    public final void setPosition(int p) {
        position = p;
    }
}
