package com.drarivik.kbackup.animation;

/**
 * Declares no methods; SizeAnimator holds one as its listener field.
 */
public interface AnimationEndListener {
}
