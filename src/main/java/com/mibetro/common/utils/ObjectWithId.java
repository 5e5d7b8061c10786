package com.mibetro.common.utils;

/**
 * An item identified by an int id.
 */
public interface ObjectWithId {
    int getId();
}
