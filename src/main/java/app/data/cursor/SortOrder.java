package app.data.cursor;

/**
 * 排序方式
 */
public enum SortOrder {
    /**
     * Passed through mergeCursors to CursorFilter.filterAndMerge; UNKNOWN is the first constant.
     */
    UNKNOWN,
    SORT_DATE_ASC,
    SORT_DATE_DESC;
}
