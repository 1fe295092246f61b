/*
 * Holds the page, worker thread and running flag that AnimationThread polls; clearing running
 * stops its fade loop once the current cycle finishes.
 */
package com.drarivik.kbackup.activity;

final class AnimationLoop {
    final OperateDoneResultPage page;
    Thread thread;
    boolean running;

    AnimationLoop(final OperateDoneResultPage operateDoneResultPage) {
        this.page = operateDoneResultPage;
        this.thread = null;
        this.running = false;
    }
}
