/*
 * Orders beans by the sort fields, directions and null placements read from its Sortable. It
 * compares property values fetched through BeanUtils one field at a time until a field decides.
 * When all fields tie, positions from the objectIndexes map break the tie, so distinct rows keep a
 * strict order. The Sortable and the map are supplied through setters before sorting; with no
 * Sortable, every pair compares equal.
 */
package com.jgoodies.binding.extras;

import com.jgoodies.binding.beans.BeanUtils;

import java.beans.PropertyDescriptor;
import java.util.HashMap;

public class DefaultSortComparator implements SortComparator {

    private HashMap<Object, Integer> objectIndexes;
    private Sortable sortable;

    public Sortable getSortable() {
        return sortable;
    }

    public void setSortable(Sortable sortable) {
        this.sortable = sortable;
    }

    public HashMap<Object, Integer> getObjectIndexes() {
        return objectIndexes;
    }

    public void setObjectIndexes(HashMap<Object, Integer> objectIndexes) {
        this.objectIndexes = objectIndexes;
    }

    /**
     * Rethrows any failure of the lookup unchecked, so compare need not declare it.
     */
    private PropertyDescriptor getPropertyDescriptor(Class cls, String propertyName) {
        try {
            return BeanUtils.getPropertyDescriptor(cls, propertyName);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns 0 for one reference or two nulls, a sign set by nullParam when only one side is
     * null, and null when neither is, leaving the comparison to the caller. With NULLS_FIRST and
     * o1 null it gives -1; any other param makes null equal.
     */
    private Integer checkNull(Object o1, Object o2, int nullParam) {
        if (o1 == o2) {
            return 0;
        }
        if (o1 == null) {
            if (nullParam == SortableConstants.NULLS_FIRST) {
                return -1;
            } else if (nullParam == SortableConstants.NULLS_LAST) {
                return 1;
            } else {
                return 0;
            }
        }
        if (o2 == null) {
            if (nullParam == SortableConstants.NULLS_FIRST) {
                return 1;
            } else if (nullParam == SortableConstants.NULLS_LAST) {
                return -1;
            } else {
                return 0;
            }
        }

        return null;
    }

    protected Object getPropertyValue(Object o, String propertyName) {
        Object value = null;
        // A property name equal to the object's class name compares the object's toString instead
        // of a bean property.
        if (o.getClass().getName().equals(propertyName)) {
            value = o.toString();
        } else {
            PropertyDescriptor descriptor = getPropertyDescriptor(o.getClass(), propertyName);
            value = BeanUtils.getValue(o, descriptor);
        }

        return value;
    }

    public int compare(Object o1, Object o2) {
        if (getSortable() == null) {    //сортировать нечего
            return 0;
        }
        Integer result = checkNull(o1, o2, sortable.getDefaultNullParam());
        if (result != null) {
            return result.intValue();
        }
        String[] fieldNames = sortable.getSortedFields();
        int[] directions = sortable.getDirections();
        for (int i = 0; i < fieldNames.length; i++) {
            String fieldName = fieldNames[i];
            Object value1 = getPropertyValue(o1, fieldName);
            Object value2 = getPropertyValue(o2, fieldName);
            result = checkNull(value1, value2, sortable.getNullParam(fieldName));
            if (result == null) {
                if (value1 instanceof Comparable) {
                    //значения не null - сравниваем их
                    result = ((Comparable) value1).compareTo(value2);
                } else if (value2 instanceof Comparable) {
                    // Only value2 is Comparable, so its result is negated to keep value1's side of
                    // the comparison.
                    result = -((Comparable) value2).compareTo(value1);
                } else {
                    // Neither value is Comparable, so the rows' own hash codes decide.
                    result = Integer.compare(o1.hashCode(), o2.hashCode());
                }
            }
            // A direction other than ascending or descending, such as SORT_NO, skips a non-zero
            // difference and moves on to the next field.
            if (result != 0) {
                if (directions[i] == SortableConstants.SORT_ASCENDING) {
                    return result;
                } else if (directions[i] == SortableConstants.SORT_DESCENDING) {
                    return -result;
                }
            }
        }

        //Сравниваем по индексу объекта, чтобы применялся строгий порядок и не было похожих строк
        if (objectIndexes != null) {
            Integer index1 = objectIndexes.get(o1);
            Integer index2 = objectIndexes.get(o2);
            // An object missing from the map reads as null and is placed by the default null
            // setting.
            result = checkNull(index1, index2, sortable.getDefaultNullParam());
            if (result != null) {
                return result.intValue();
            }
            return index1.compareTo(index2);
        }
        return 0;
    }
}
