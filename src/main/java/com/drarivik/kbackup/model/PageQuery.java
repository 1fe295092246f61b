/*
 * Holds paging, sorting and filtering parameters for a query in plain mutable fields; values are
 * stored as given with no checks, so zero or negative sizes and null keys pass through unchanged.
 */
package com.drarivik.kbackup.model;

public final class PageQuery {
    private int pageSize;
    private int pageIndex;

    private String sortKey;
    private String filterKey;
    /**
     * offset, limit and total are set independently; nothing here derives them from pageIndex and
     * pageSize.
     */
    private int offset;
    private int limit;
    private int total;

    private String cursor;

    public final void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public final int getPageSize() {
        return pageSize;
    }

    public final void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public final String getSortKey() {
        return sortKey;
    }

    public final void setSortKey(String sortKey) {
        this.sortKey = sortKey;
    }

    public final String getFilterKey() {
        return filterKey;
    }

    public final void setFilterKey(String filterKey) {
        this.filterKey = filterKey;
    }

    public final int getOffset() {
        return offset;
    }

    public final void setOffset(int offset) {
        this.offset = offset;
    }

    public final int getLimit() {
        return limit;
    }

    public final void setLimit(int limit) {
        this.limit = limit;
    }

    public final int getTotal() {
        return total;
    }

    public final void setTotal(int total) {
        this.total = total;
    }

    public final String getCursor() {
        return cursor;
    }

    public final void setCursor(String cursor) {
        this.cursor = cursor;
    }
}
