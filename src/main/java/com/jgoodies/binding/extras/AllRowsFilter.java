/*
 * A row filter that accepts every object, hiding no rows.
 */
package com.jgoodies.binding.extras;

public class AllRowsFilter implements RowsFilter {

    public boolean satisfyFilter(Object object) {
        return true;
    }
}
