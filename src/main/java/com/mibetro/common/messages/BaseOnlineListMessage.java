/*
 * Base for a JSON web request that fetches a page of a list. Filters are written into the request
 * in the order they were added. On response the base reads the search and more-records flags,
 * calls a hook for extra attributes, then has the subclass parse the items. The pagination filter
 * is also kept apart for paging checks.
 */
package com.mibetro.common.messages;

import com.mibetro.common.filters.MessageFilter;
import com.mibetro.common.filters.PaginationFilter;
import com.mibetro.customerportal.network.json.JsonNodeParser;
import com.mibetro.customerportal.network.json.JsonNodeWriter;
import com.mibetro.customerportal.network.messages.BaseJsonMessage;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseOnlineListMessage<T extends OnlineListDataObject> extends BaseJsonMessage {
    private List<MessageFilter> _filters = new ArrayList<MessageFilter>();

    private List<T> _list = new ArrayList<T>();
    private boolean _isSearchNeeded;
    private boolean _hasMoreItems;
    private final String _methodName;
    private PaginationFilter _paginationFilter;

    public BaseOnlineListMessage(String methodName) {
        _methodName = methodName;
    }

    public void addFilter(MessageFilter filter) {
        _filters.add(filter);
    }

    @Override
    public void fillRequest(JsonNodeWriter out) {
        for (MessageFilter filter : _filters) {
            filter.toJson(getContext(), out);
        }
    }

    public List<T> getList() {
        return _list;
    }

    @Override
    public final String getWebMethodName() {
        return _methodName;
    }

    public void handleCustomResponseAttributes(JsonNodeParser responseNode) {

    }

    @Override
    public void handleResponse(JsonNodeParser responseNode) {
        super.handleResponse(responseNode);

        try {
            // Both flags default to false when absent. Any exception here, including one from the
            // hook or parseChildren, is rethrown wrapped in a RuntimeException.
            _isSearchNeeded = responseNode.getBoolean("s", false);
            _hasMoreItems = responseNode.getBoolean("moreRecordsExist", false);
            handleCustomResponseAttributes(responseNode);
            _list = parseChildren(responseNode);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public boolean isEmptyFilters() {
        // True when there are no filters or the only one is the pagination filter, so a page
        // request alone counts as unfiltered.
        return _filters.isEmpty() || (1 == _filters.size() && _filters.contains(_paginationFilter));
    }

    public boolean isFirstPage() {
        return null == _paginationFilter || _paginationFilter.isFirstPage();
    }

    public boolean isHasMoreItems() {
        return _hasMoreItems;
    }

    public boolean isSearchNeeded() {
        return _isSearchNeeded;
    }

    public abstract List<T> parseChildren (JsonNodeParser responseNode);

    public void setFilters(List<MessageFilter> filters) {
        // Replaces the whole list and drops a pagination filter added earlier, while
        // _paginationFilter still refers to it. Call setPaginationFilter afterwards to have it
        // written.
        _filters = filters;
    }

    public void setPaginationFilter(PaginationFilter paginationFilter) {
        _paginationFilter = paginationFilter;
        addFilter(paginationFilter);
    }

}
