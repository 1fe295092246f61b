package com.drarivik.kbackup.videomove;

import com.nineoldandroids.animation.Animator;

/**
 * 空实现的动画监听器
 */
public class EmptyAnimatorListener implements Animator.AnimatorListener {
    /**
     * 动画取消
     *
     * @param animation 动画
     */
    @Override
    public void onAnimationCancel(Animator animation) {

    }

    /**
     * 动画结束
     *
     * @param animation 动画
     */
    @Override
    public void onAnimationEnd(Animator animation) {

    }

    /**
     * 动画重复
     *
     * @param animation 动画
     */
    @Override
    public void onAnimationRepeat(Animator animation) {

    }

    /**
     * 动画开始
     *
     * @param animation 动画
     */
    @Override
    public void onAnimationStart(Animator animation) {

    }
}
