/*
 * Plain holder for one row's type, status, count and chosen resources.
 */
package com.drarivik.kbackup.adapter;

final class ItemViewState {
    public int type;
    public int status;
    public int count;
    
    public int iconRes;
    public int cycleRes;
    public int label;
}
