/*
 * Lists the kinds of coverage a warranty can have, plus UNKNOWN.
 */
package com.mibetro.customerportal.ui.createwo.warranty;

public enum WarrantyCoverageType {
    UNKNOWN,
    LABOR,
    MATERIALS,
    OTHER
}
