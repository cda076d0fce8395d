package com.jgoodies.binding.extras;

/**
 * Any null placement other than these two, such as 0, makes null compare equal.
 */
public interface SortableConstants {

    // Значения порядка сортировки.
    public static final int SORT_NO = 0;
    public static final int SORT_ASCENDING = 1;
    public static final int SORT_DESCENDING = -1;

    // Значения где ставить null
    public static final int NULLS_FIRST = -1;
    public static final int NULLS_LAST = 1;
}
