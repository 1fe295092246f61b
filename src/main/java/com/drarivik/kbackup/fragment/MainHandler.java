/*
 * Routes messages posted by MainBottomFragment back into it: an adapter refresh, deferred
 * processing of a loading item, a scale change sent to the presenter (Float scale in obj, position
 * in arg2, skipped when obj is null) and the page-created notice to the listener. Other codes are
 * ignored.
 */
package com.drarivik.kbackup.fragment;

import android.os.Handler;
import android.os.Message;

public class MainHandler extends Handler {

    final MainBottomFragment fragment;
    
    public MainHandler(MainBottomFragment fragment) {
        this.fragment = fragment;
    }
    
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        switch (msg.what) {
        case 19015:
            fragment.adapter.notifyDataSetChanged();
            break;
        case 19018:
            int idx = msg.arg1;
            fragment.processPendingItem(idx);
            break;
            
        case 10004:
            if(msg.obj != null) {
                float scale = (Float)msg.obj;
                int position = msg.arg2;
                fragment.presenter.onScaleChanged(position, scale);
            }
            break;
            
        case 14004:
            if(fragment.pageListener != null) {
                fragment.pageListener.onPageCreated();
            }
            break;
        }
    }

}
