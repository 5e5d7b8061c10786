/*
 * A single-method test that tells whether one item matches.
 */
package com.mibetro.common.utils.tools;

public interface Predicate<T> {
    boolean matches(T item);
}
