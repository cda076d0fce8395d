/*
 * Declares multi-field sorting. Each field has a direction and a null placement, set by
 * single-field or bulk sort calls and queried per field or as arrays, with apply.
 */
package com.jgoodies.binding.extras;

public interface Sortable extends SortableConstants {
    int nextDirection(int direction);

    void sort(String field, boolean extend, boolean toggle);

    void sort(String[] sortedFields, int[] directions, int[] nullParams);

    String[] getSortedFields();

    int[] getDirections();

    int getSortDirection(String field);

    int getSortNumber(String field);

    void apply();

    int getNullParam(String field);

    int[] getNullParams();

    int getDefaultNullParam();
}
