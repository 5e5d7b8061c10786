/*
 * Which parser path claimed a tag; UNKNOWN marks signed-out scans that no path accepted.
 */
package com.mibetro.customerportal.ui.tags.data;

public enum TagOrigin
{
    MIBETRO,
    INTEL,
    UNKNOWN
}
