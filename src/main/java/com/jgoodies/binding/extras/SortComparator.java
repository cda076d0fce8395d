/*
 * A Comparator that also exposes the Sortable and the object-to-index map it sorts with.
 */
package com.jgoodies.binding.extras;

import java.util.Comparator;
import java.util.HashMap;

public interface SortComparator extends Comparator {
    Sortable getSortable();

    void setSortable(Sortable sortable);

    HashMap<Object, Integer> getObjectIndexes();

    void setObjectIndexes(HashMap<Object, Integer> objectIndexes);
}
