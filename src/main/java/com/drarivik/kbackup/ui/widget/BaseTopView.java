/*
 * Abstract LinearLayout with no behaviour of its own. Subclasses implement the declared hooks:
 * activity pause and resume, top begin and end with a scroll flag, a handler setter, refresh
 * operations, and a hide animation on a given FrameLayout.
 */
package com.drarivik.kbackup.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public abstract class BaseTopView extends LinearLayout {

    public BaseTopView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseTopView(Context context) {
        super(context);
    }
    
    public abstract void onActivityPause();   
    
    public abstract void onActivityResume();

    public abstract void onTopBegin(boolean scrollTopFlag);

    public abstract void onTopEnd(boolean scrollTopFlag);

    public abstract void setMainHandler(Handler handler);

    public abstract boolean refreshDeviceIcon();

    public abstract void refreshUserInfo();

    public abstract void refreshSpaceInfo();

    public abstract void swithViewEnd();

    public abstract void startHideLayoutAnim(FrameLayout layout);
    
}
