/*
 * Concrete TextViewHolder that PictureGridAdapter.createGroupHolder returns for each date header.
 */
package com.drarivik.kbackup.adapter;

public final class PictureGroupHeaderHolder extends TextViewHolder {
    
    protected PictureGroupHeaderHolder()
    {
    }
}
