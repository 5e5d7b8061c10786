/*
 * Filter for paged requests that can also report whether it asks for the first page.
 */
package com.mibetro.common.filters;

public interface PaginationFilter extends MessageFilter {

    boolean isFirstPage();
}
