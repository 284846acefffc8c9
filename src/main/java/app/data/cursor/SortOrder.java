package app.data.cursor;

/**
 * 排序方式
 */
public enum SortOrder {
    /**
     * Passed through mergeCursors to CursorMerger.merge; UNKNOWN is the first constant.
     */
    UNKNOWN,
    SORT_DATE_ASC,
    SORT_DATE_DESC;
}
