package com.mibetro.common.utils;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Compares two items using one or more sequential other comparators
 * @param <T> The type of compared items
 */
public class CombinedComparator<T> implements Comparator<T> {

    /**
     * Kept by reference, so later changes to the passed list change the ordering.
     */
    private final List<Comparator<T>> _comparators;

    public CombinedComparator(List<Comparator<T>> comparators) {
        _comparators = comparators;
    }

    public CombinedComparator(Comparator<T>... comparators) {
        this(Arrays.asList(comparators));
    }

    /**
     * The first comparator giving a nonzero result decides; an empty list makes every pair equal
     * (0).
     */
    public int compare(T lhs, T rhs) {
        int result;
        for (Comparator<T> comparator : _comparators) {
            result = comparator.compare(lhs, rhs);
            if (result != 0) {
                return result;
            }
        }
        return 0;
    }
}
