package com.bravimex.weather.core.model;

/**
 * Plain options bean. Numeric fields default to 0, strings to null, and both flags to false. No
 * value is checked for range.
 */
public class QueryOptions {

    private int pageIndex;
    private int pageSize;

    private String sortKey;
    private String sortOrder;

    private String keyword;

    private boolean useCache = false;
    private boolean forceRefresh = false;

    /**
     * timestamp has no getter or setter, so it always stays 0 from outside this class.
     */
    private long timestamp = 0;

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

    public String getSortKey() {
        return sortKey;
    }

    public void setSortKey(String sortKey) {
        this.sortKey = sortKey;
    }

    public String getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(String sortOrder) {
        this.sortOrder = sortOrder;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public boolean isUseCache() {
        return useCache;
    }

    public void setUseCache(boolean useCache) {
        this.useCache = useCache;
    }

    public boolean isForceRefresh() {
        return forceRefresh;
    }

    public void setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
    }
}
