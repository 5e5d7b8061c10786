package com.mibetro.common.ui.datasources.filters.online;

import com.mibetro.common.filters.MessageFilter;

/**
 * Turns one filter's value into a filter of an online message. May return null when there is
 * nothing to send.
 */
public interface OnlineFilterGenerator {
    MessageFilter createMessageFilter();
}
