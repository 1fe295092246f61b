/*
 * Long-press handler for result rows; it returns false on every path, so the press is never
 * consumed and the list's normal long-press handling goes on. Header positions return early.
 */
package com.drarivik.kbackup.videomove;

import android.view.View;
import android.widget.AdapterView;

/**
 * 结果项长按监听器
 */
final class ResultItemLongClickListener implements AdapterView.OnItemLongClickListener {
    
    final VideoMoveResultPage outer;
    
    ResultItemLongClickListener(VideoMoveResultPage pageInstacnce) {
        outer = pageInstacnce;
    }
    
    public final boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (position < outer.resultList.getHeaderViewsCount()) {
            return false;
        }
        
        parent.getAdapter().getCount();
        
        return false;
    }
}
