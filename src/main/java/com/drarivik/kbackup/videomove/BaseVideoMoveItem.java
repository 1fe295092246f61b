/*
 * Base for a selectable list entry owned by a VideoMoveActivity that reports changes through an
 * ItemSelectionListener. The final start and stop methods flip a private running flag and call the
 * abstract onStart or onStop only when the state actually changes. Subclasses also supply click
 * handling, refresh, index change and update hooks. Enter, leave, reset and message handling
 * default to doing nothing.
 */
package com.drarivik.kbackup.videomove;

import android.os.Message;
import android.view.View;

public abstract class BaseVideoMoveItem implements View.OnClickListener {
    protected VideoMoveActivity activity; //所属的activity
    protected ItemSelectionListener listener; //用于接收选择变化的接口
    protected int position; //位置信息
    protected boolean selectable; //该项目是否可以选择
    protected long lastActionTime = 0; //上一个动作的执行时间
    protected int state = 0; //状态变量
    //是否处于激活状态
    private boolean running;

    public BaseVideoMoveItem(VideoMoveActivity act, ItemSelectionListener listener, int position, boolean selectable) {
        this.activity = act;
        this.listener = listener;
        this.position = position;
        this.selectable = selectable;
    }

    /**
     * 激活处理，将处理切换为激活状态
     */
    protected final void start() {
        // Guarding on the flag makes start idempotent: a second call while running does not run
        // onStart again.
        if (!running) {
            running = true;
            onStart();
        }
    }

    /**
     * 开始事件
     */
    protected abstract void onStart();

    /**
     * 逆激活处理，将处理切换为逆激活状态
     */
    protected final void stop() {
        if (running) {
            running = false;
            onStop();
        }
    }

    /**
     * 停止处理
     */
    protected abstract void onStop();

    /**
     * 返回是否处于激活状态
     *
     * @return true处于激活状态，false非激活状态
     */
    public final boolean isRunning() {
        return running;
    }

    /**
     * 进度改变通知
     */
    public final void notifyProgress() {
        // Always reports the value 1, and does nothing when no listener was given.
        if (this.listener != null) this.listener.onItemSelected(1);
    }

    /**
     * 初始化处理
     */
    protected void onEnter() {

    }

    public abstract void onRefresh();

    public void onReset() {

    }

    public abstract void onIndexChanged(int newIndex);

    /**
     * 结束处理
     */
    protected void onLeave() {

    }

    /**
     * 激活更新操作
     */
    protected abstract void onUpdate();

    public void handleMessage(Message msg) {

    }
}
