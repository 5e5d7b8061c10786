/*
 * An empty public class with no fields or methods.
 */
package com.mibetro.common.utils;

public class AndroidVersion {
}
