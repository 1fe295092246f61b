package com.drarivik.kbackup.ui.widget;

/**
 * 顶部动画delegate
 */
public interface PullZoomLayout$PullDelegate {
    /**
     * onTopBegin runs before heights change and the slide starts; onTopEnd runs after it ends. top
     * is true when moving to the top state.
     */
    public abstract void onTopBegin(boolean top);
    public abstract void onTopEnd(boolean top);
}
