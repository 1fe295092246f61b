/*
 * Concrete PictureViewHolder that PictureGridAdapter.createChildHolder returns for each grid row.
 */
package com.drarivik.kbackup.adapter;

public final class PictureGridRowViewHolder extends PictureViewHolder {
    
    protected PictureGridRowViewHolder()
    {
    }
}
