/*
 * Decides for each object whether its row passes the filter.
 */
package com.jgoodies.binding.extras;

public interface RowsFilter {
    boolean satisfyFilter(Object object);
}
