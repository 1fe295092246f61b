/*
 * A TextViewHolder subtype with no members; PictureDetailAdapter returns it as its group holder.
 */
package com.drarivik.kbackup.adapter;

public final class EmptyChildHolder extends TextViewHolder {
    protected EmptyChildHolder() {
    }
}
