package com.drarivik.kbackup.model;

/**
 * A state of the main top view with the success and failure counts of the result it shows.
 * MainTopView copies the counts only for result states.
 */
public final class PageState {
    public int state;
    public int successCount;
    public int failCount;

    public PageState(int state) {
        this(state, 0, 0);
    }

    public PageState(int state, int successCount, int failCount) {
        this.state = state;
        this.successCount = successCount;
        this.failCount = failCount;
    }
}
