/*
 * Handles taps on result rows; taps on header rows are dropped by comparing the ListView position
 * with the list's header count.
 */
package com.drarivik.kbackup.videomove;

import android.view.View;
import android.widget.AdapterView;

/**
 * 结果项点击监听器
 */
final class ResultItemClickListener implements AdapterView.OnItemClickListener {
    
    final VideoMoveResultPage outer;
    
    ResultItemClickListener(VideoMoveResultPage pageInstacnce) {
        outer = pageInstacnce;
    }

    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position < outer.resultList.getHeaderViewsCount()) {
            return;
        }
        
        // The adapter the list returns wraps the header and footer, so this count includes them.
        final int count = parent.getAdapter().getCount();
        
        if (position >= 0 && position < count) {
            parent.getAdapter().getItem(position);
        }
        
    }
}
