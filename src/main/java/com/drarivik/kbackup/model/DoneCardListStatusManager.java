package com.drarivik.kbackup.model;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable with no explicit serialVersionUID, so changing the fields changes the default id
 * and older serialized data no longer reads back.
 */
public class DoneCardListStatusManager implements Serializable {
    // 状态相关内部变量
    public int state = 0;
    public boolean initialized = false;
    public List<RetryStats> pendingCards = null;
    public List<RetryStats> doneCards = null;
    public List<RetryStats> failedCards = null;
    public boolean showTip = false;
    public boolean showProgress = false;
    public boolean needRefresh = false;
    public boolean loading = false;
    public boolean hasMore = false;
    public boolean inited = false;
    public int totalCount;

    /**
     * loading, hasMore, inited and totalCount are not set here and keep false and 0.
     */
    public DoneCardListStatusManager() {
        state = 0;
        initialized = false;
        pendingCards = null;
        doneCards = null;
        failedCards = null;
        showTip = false;
        showProgress = false;
        needRefresh = false;
    }

    /**
     * failedCards is always null after this constructor, and both lists are kept by reference, not
     * copied.
     */
    public DoneCardListStatusManager(int inputsms, boolean inputinit, List<RetryStats> inputpending,
            List<RetryStats> inputdone,
            boolean nodata, boolean showProgress2, int totalCount) {
        state = inputsms;
        initialized = inputinit;
        pendingCards = inputpending;
        doneCards = inputdone;
        failedCards = null;
        showTip = nodata;
        this.showProgress = showProgress2;
        this.totalCount = totalCount;
    }

    /**
     * All three lists start null, and loading, hasMore and inited stay false.
     */
    public DoneCardListStatusManager(int inputsms, boolean inputinit, boolean nodata, boolean showProgress2,
            int totalCount) {
        state = inputsms;
        initialized = inputinit;
        pendingCards = null;
        doneCards = null;
        failedCards = null;
        showTip = nodata;
        this.showProgress = showProgress2;
        this.totalCount = totalCount;
    }

    /**
     * Sets state 3 and needRefresh so the holder reports new data. Lists are stored by reference,
     * and failedCards is left as it was.
     */
    public final void updateCards(List<RetryStats> addCards, List<RetryStats> doneCards, int totalCount) {
        state = 3;
        pendingCards = addCards;
        this.doneCards = doneCards;
        this.totalCount = totalCount;
        needRefresh = true;
    }

}
