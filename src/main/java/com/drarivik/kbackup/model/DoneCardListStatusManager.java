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
    public boolean showPeddleCloud = false;
    public List<RetryStats> pendingCards = null;
    public List<RetryStats> doneCards = null;
    public List<RetryStats> failedCards = null;
    public boolean showAutoBackupAdvise = false;
    public boolean autoBackupAdviseOnTop = false;
    public boolean showCloudPicShortcut = false;
    public boolean showPictureSlim = false;
    public boolean showGooglePlus = false;
    public boolean showBindPhoneNum = false;
    public int totalCount;

    /**
     * showPictureSlim, showGooglePlus, showBindPhoneNum and totalCount are not set here and keep
     * false and 0.
     */
    public DoneCardListStatusManager() {
        state = 0;
        showPeddleCloud = false;
        pendingCards = null;
        doneCards = null;
        failedCards = null;
        showAutoBackupAdvise = false;
        autoBackupAdviseOnTop = false;
        showCloudPicShortcut = false;
    }

    /**
     * failedCards is always null after this constructor, and both lists are kept by reference, not
     * copied.
     */
    public DoneCardListStatusManager(int inputsms, boolean inputinit, List<RetryStats> inputpending,
            List<RetryStats> inputdone,
            boolean nodata, boolean showProgress2, int totalCount) {
        state = inputsms;
        showPeddleCloud = inputinit;
        pendingCards = inputpending;
        doneCards = inputdone;
        failedCards = null;
        showAutoBackupAdvise = nodata;
        this.autoBackupAdviseOnTop = showProgress2;
        this.totalCount = totalCount;
    }

    /**
     * All three lists start null, and showPictureSlim, showGooglePlus and showBindPhoneNum stay
     * false.
     */
    public DoneCardListStatusManager(int inputsms, boolean inputinit, boolean nodata, boolean showProgress2,
            int totalCount) {
        state = inputsms;
        showPeddleCloud = inputinit;
        pendingCards = null;
        doneCards = null;
        failedCards = null;
        showAutoBackupAdvise = nodata;
        this.autoBackupAdviseOnTop = showProgress2;
        this.totalCount = totalCount;
    }

    /**
     * Sets state 3, a picture slim result, and offers the cloud picture shortcut; the slim result
     * page replaces that flag with whether the whole directory was slimmed. Lists are stored by
     * reference, and failedCards is left as it was.
     */
    public final void updateCards(List<RetryStats> addCards, List<RetryStats> doneCards, int totalCount) {
        state = 3;
        pendingCards = addCards;
        this.doneCards = doneCards;
        this.totalCount = totalCount;
        showCloudPicShortcut = true;
    }

}
