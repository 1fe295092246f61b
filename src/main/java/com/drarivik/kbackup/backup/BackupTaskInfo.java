/*
 * Holds one mutable set of task values: strings, counters, times and on/off flags. Most fields
 * have a public getter and setter that store and return the value exactly as given, with no
 * checks, conversion or copying, and no field is derived from another. Two flags differ: they have
 * no setter and can only be raised by a mark method, never lowered. The fields are neither
 * volatile nor guarded, so an instance shared between threads needs outside synchronization.
 */
package com.drarivik.kbackup.backup;

/**
 * The user status the server returns after login (net/UserStatusFetcher fills it from the JSON):
 * the backup version marks of each data type, the payment and quota values, the auto backup and
 * preference settings and the selected backup types. Each field keeps one JSON value; the
 * fetcher documents which.
 */
public final class BackupTaskInfo {
    /**
     * Like every int field here it starts at 0 until its setter runs, and no method in this class
     * sorts or compares by it.
     */
    private int sortOrder;
    /**
     * String fields start as null, not as an empty string, so a caller that concatenates or
     * compares them must handle null until a setter has run.
     */
    private String path;
    private String name;
    private String mimeType;
    private String sourceUrl;
    private String targetUrl;
    private String checksum;
    private String deviceId;
    private String accountName;
    /**
     * The secret and token are kept as plain strings until setSecret or setToken replaces them,
     * and toString is not overridden.
     */
    private String secret;
    private String token;
    /**
     * errorMessage and lastError are separate fields: setting one leaves the other and errorCode
     * unchanged.
     */
    private String errorMessage;
    private String lastError;
    private String summary;
    /**
     * No range is enforced, so any int, negative or large, is stored as given.
     */
    private int progress;
    private String extra;
    private int totalCount;
    private String label;
    private int errorCode;
    /**
     * startTime and endTime default to 0, and nothing keeps endTime at or after startTime; with
     * start 1000 and end never set, end minus start gives -1000.
     */
    private long startTime;
    private long endTime;
    /**
     * Boolean fields start as false until their setter runs.
     */
    private boolean enabled;
    private int priority;
    private boolean visible;
    private boolean autoStart;
    private boolean dirty;
    private String tag;
    private String description;
    /**
     * retryCount and maxRetry are never compared here; a retryCount of 5 with a maxRetry of 3 is
     * stored as is.
     */
    private int retryCount;
    private int maxRetry;
    private boolean locked;
    private boolean deleted;
    /**
     * offset/limit and pageIndex/pageSize are independent pairs with no conversion between them:
     * setPageIndex(2) leaves offset at 0.
     */
    private int offset;
    private int limit;
    private int pageIndex;
    private int pageSize;
    private int version;
    private int revision;
    private int mode;
    private int state;
    /**
     * Stored as one whole int; setFlags replaces every bit at once, and there are no helpers to
     * set or test single bits.
     */
    private int flags;
    /**
     * wifiOnly and chargingOnly are independent, and both may be true at the same time.
     */
    private boolean wifiOnly;
    private boolean chargingOnly;
    private boolean notify;
    private boolean silent;
    /**
     * paused, cancelled and completed are independent of one another, so any mix, such as paused
     * together with completed, can be held.
     */
    private boolean paused;
    private boolean cancelable;
    private boolean encrypted;
    private boolean compressed;
    private boolean ready;
    /**
     * There is no setter for this field: only markCancelled changes it, and only to true.
     */
    private boolean cancelled;
    /**
     * Raised only by markCompleted; nothing in this class resets it to false.
     */
    private boolean completed;

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public String getChecksum() {
        return checksum;
    }

    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getLastError() {
        return lastError;
    }

    public void setLastError(String lastError) {
        this.lastError = lastError;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Stores the value with no clamp or range check.
     */
    public void setProgress(int progress) {
        this.progress = progress;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isAutoStart() {
        return autoStart;
    }

    public void setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
    }

    public boolean isDirty() {
        return dirty;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public int getMaxRetry() {
        return maxRetry;
    }

    public void setMaxRetry(int maxRetry) {
        this.maxRetry = maxRetry;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getRevision() {
        return revision;
    }

    public void setRevision(int revision) {
        this.revision = revision;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public boolean isWifiOnly() {
        return wifiOnly;
    }

    public void setWifiOnly(boolean wifiOnly) {
        this.wifiOnly = wifiOnly;
    }

    public boolean isChargingOnly() {
        return chargingOnly;
    }

    public void setChargingOnly(boolean chargingOnly) {
        this.chargingOnly = chargingOnly;
    }

    public boolean isNotify() {
        return notify;
    }

    public void setNotify(boolean notify) {
        this.notify = notify;
    }

    public boolean isSilent() {
        return silent;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public boolean isCancelable() {
        return cancelable;
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public boolean isEncrypted() {
        return encrypted;
    }

    public void setEncrypted(boolean encrypted) {
        this.encrypted = encrypted;
    }

    public boolean isCompressed() {
        return compressed;
    }

    public void setCompressed(boolean compressed) {
        this.compressed = compressed;
    }

    public boolean isReady() {
        return ready;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    /**
     * Marks that the response carried the selected backup types.
     */
    public void markCancelled() {
        // Once raised, the flag stays true for the life of this object, and calling the method
        // again changes nothing; a reset means using a new instance.
        this.cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * Marks that the response carried the auto backup settings.
     */
    public void markCompleted() {
        // Works like markCancelled: one way, and repeat calls have no further effect.
        this.completed = true;
    }

    public boolean isCompleted() {
        return completed;
    }
}
