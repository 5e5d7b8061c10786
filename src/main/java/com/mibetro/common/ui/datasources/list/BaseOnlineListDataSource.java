/*
 * Builds an online list request, sends it and merges the reply into a new data holder, with
 * support for loading page by page. A first load goes through loadDataListImpl, which starts from
 * index 0. Loading more goes through loadMoreData, which continues from the current holder's
 * loaded count. Both call the private loadOnlineList. It asks the subclass for a message, attaches
 * the permanent filters, the active UI filters and an optional pagination filter, then hands off
 * to the public loadOnlineList. That method sends the message and reads the reply from the same
 * message object. It then lets onHandleResponse add the records and update the search flags.
 */
package com.mibetro.common.ui.datasources.list;

import com.mibetro.common.core.BaseContext;
import com.mibetro.common.filters.DefaultPaginationFilter;
import com.mibetro.common.filters.MessageFilter;
import com.mibetro.common.filters.PaginationFilter;
import com.mibetro.common.messages.BaseOnlineListMessage;
import com.mibetro.common.messages.OnlineListDataObject;
import com.mibetro.common.queue.MessageSender;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.common.ui.datasources.PersistIsLoadedState;
import com.mibetro.common.ui.datasources.filters.DataFilterUtils;
import com.mibetro.common.ui.datasources.filters.SimpleDataFilter;
import com.mibetro.common.ui.datasources.filters.data.SearchPatternDataHolder;
import com.mibetro.common.ui.datasources.filters.online.OnlineFilterGenerator;
import com.mibetro.corrigonet.staticdata.CompanySettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Data source that is loaded using online server message.
 */
public abstract class BaseOnlineListDataSource<
        T extends OnlineListDataObject,
        MessageT extends BaseOnlineListMessage<? extends T>,
        DataHolderT extends BaseOnlineListDataHolder<T>>
        extends BaseFilteredListDataSource<T, DataHolderT, OnlineFilterGenerator>
        implements SearchOnlineListDataSource<T, DataHolderT> {

    /** Permanent filters which are included into every call to server */
    private List<MessageFilter> _permanentFilters = Collections.emptyList();

    /**
     * Uses PersistState, the same mode ParcelableListDataSource uses, whereas
     * NonParcelableListDataSource uses ReLoadAfterRestore.
     */
    public BaseOnlineListDataSource() {
        super(PersistIsLoadedState.PersistState);
    }

    /**
     * The permanent filters are read after the superclass state, matching
     * writeToParcelBeforeFilter, which writes them after the superclass fields.
     */
    public BaseOnlineListDataSource(ParcelReader parcelReader) {
        super(parcelReader);
        _permanentFilters = parcelReader.readTypedList();
    }

    @Override
    public final void setPermanentFilters(List<MessageFilter> permanentFilters) {
        // The list is kept as given and added to every outgoing message by fillMessageFilters, so
        // it must not be null there because it is passed to addAll.
        _permanentFilters = permanentFilters;
    }

    /**
     * Subclasses supply the request message for one load; loadOnlineList then sets its filters and
     * pagination before sending it.
     */
    abstract public MessageT createMessage(BaseContext context);

    /**
     * Returning false means no pagination filter is ever attached to the message.
     */
    public boolean isPaginationSupported() {
        return true;
    }

    /**
     * Returns null, so no paging is set, when company settings are missing. The start index is 0
     * on a fresh load and otherwise the number of items already loaded; the page size comes from
     * company settings. Example: 40 items loaded, page size 20 and clearCache false give a filter
     * starting at 40 for 20 items.
     */
    public PaginationFilter createPaginationFilter(DataHolderT curDataHolder, boolean clearCache,
                                                   BaseContext context) {
        final CompanySettings companySettings = context.getCompanySettings();
        if (companySettings == null) {
            return null;
        }
        final int startIdx = clearCache ? 0 : curDataHolder.getNumberOfLoadedItems();
        final int maxItems = companySettings.getListPageSize();
        return new DefaultPaginationFilter(startIdx, maxItems);
    }

    @Override
    public final void loadMoreData(BaseContext context, MessageSender messageSender) {
        // Passes clearCache false so paging continues from the loaded count, then installs the
        // returned holder as the current one.
        DataHolderT dataHolder = loadOnlineList(getDataHolder(), false, context, messageSender);
        setDataHolder(dataHolder);
    }

    @Override
    public final boolean isNeedsSearch(DataHolderT dataHolder) {
        return dataHolder.isNeedsSearch();
    }

    @Override
    public final void clearNeedsSearch() {
        // Does nothing before any holder exists; otherwise it clears both the current and the
        // last-reply search flags, then refreshes the search filter state.
        DataHolderT dataHolder = getDataHolder();
        if (dataHolder == null) {
            return;
        }
        dataHolder.setLastNeedsSearch(false);
        dataHolder.setNeedsSearch(false);
        updateSearchFilterState();
    }

    @Override
    public final DataHolderT loadDataListImpl(DataHolderT curDataHolder, boolean reload,
                                              DataSourceLoadingContext loadingContext) {
        // Passes clearCache true, so paging starts at index 0; the loading context serves both as
        // the BaseContext and as the MessageSender.
        return loadOnlineList(curDataHolder, true, loadingContext, loadingContext);
    }

    private DataHolderT loadOnlineList(DataHolderT curDataHolder, boolean clearCache,
                                       BaseContext context, MessageSender messageSender) {
        // Filters are rebuilt for each message, so changes to UI filters apply from the next load
        // on.
        final MessageT msg = createMessage(context);
        // add filters
        msg.setFilters(createMessageFilters(context));
        if (isPaginationSupported()) {
            final PaginationFilter paginationFilter = createPaginationFilter(curDataHolder,
                    clearCache, context);
            // When the pagination filter is null, for example because there are no company
            // settings, the message's paging is left unset.
            if (paginationFilter != null) {
                msg.setPaginationFilter(paginationFilter);
            }
        }
        return loadOnlineList(msg, curDataHolder, context, messageSender);
    }

    private List<MessageFilter> createMessageFilters(BaseContext context) {
        // Ensures the UI filters exist before fillMessageFilters reads them through getUiFilters.
        ensureUiFiltersCreated();
        ArrayList<MessageFilter> filters = new ArrayList<MessageFilter>();
        fillMessageFilters(context, filters);
        return filters;
    }

    /** Override to add your filters to online message. Call super to add filters defined on UI. */
    public void fillMessageFilters(BaseContext context, ArrayList<MessageFilter> list) {
        // add permanent filters
        list.addAll(_permanentFilters);

        // add regular UiFilters
        DataFilterUtils.addOnlineFilters(context, list, getUiFilters().getAllActiveFilters());
    }

    /* **********************************************************************************************
     *   PROCESS MESSAGE RESPONSE
     * ***********************************************************************************************/
    /** Loads actual data from server */
    public final DataHolderT loadOnlineList(MessageT message, DataHolderT curDataHolder, BaseContext context,
                                            MessageSender messageSender) {
        // The reply fields (list, first page, has more, search needed) are read from this same
        // message after the call returns.
        messageSender.sendMessageOnline(message);

        // Builds a new holder from the current one through createDataHolder; the caller decides
        // whether to install it.
        final DataHolderT dataHolder = (DataHolderT) createDataHolder(curDataHolder);
        // A first-page reply drops earlier rows and paging counters, so the counts below start
        // again from zero.
        if (message.isFirstPage()) {
            dataHolder.resetPaging();
            dataHolder.clearRecords();
        }
        onHandleResponse(dataHolder, curDataHolder, context, message);

        return dataHolder;
    }

    /**
     * Called from loadOnlineList with filled DataHolder only, need to get data from message.
     * Processes response filling data from message to DataHolder.
     */
    public void onHandleResponse(DataHolderT dataHolder, DataHolderT curOnlineDataHolder, BaseContext context,
                                 MessageT message) {
        // The page is copied before rows already in the current holder are removed, so rows
        // repeated across pages are skipped; matching uses the row type's equals. The loaded count
        // still grows by the full page size to keep the server offset aligned. Example: a page of
        // 20 with 3 rows already shown adds 17 records but advances the count by 20.
        List<T> singlePageList = new ArrayList<T>(message.getList());
        if (curOnlineDataHolder != null) {
            // Remove elements that are already loaded
            singlePageList.removeAll(curOnlineDataHolder.getRecords());
        }

        dataHolder.addRecords(singlePageList);
        dataHolder.increaseNumberOfLoadedItems(message.getList().size());

        // If already needs search, then leave it as needing search
        if (!dataHolder.isNeedsSearch()) {
            // if company supports CP3 and data collection is big enough to need a search filter
            if (context.isCP3Enabled()) {
                final CompanySettings companySetting = context.getCompanySettings();
                final int limit = companySetting != null ? companySetting.getSearchListMinSize() : 0;
                // Once true, needsSearch stays true, and it is only recomputed while CP3 is
                // enabled. It then becomes true if the server asks for search, more pages remain,
                // a search pattern is entered, or the page has more rows than the company minimum.
                // With no settings the minimum is 0, so any non-empty page sets it. Example: a
                // minimum of 15 and a last page of 10 with no search give false.
                final boolean needsSearch = message.isSearchNeeded()
                        || message.isHasMoreItems()
                        || isSearchFilterApplied()
                        || message.getList().size() > limit;
                dataHolder.setNeedsSearch(needsSearch);
            }
        }
        // Unlike needsSearch, the last-reply flag and hasMore are overwritten on every reply.
        dataHolder.setLastNeedsSearch(message.isSearchNeeded());
        dataHolder.setHasMore(message.isHasMoreItems());
        updateSearchFilterState(dataHolder);
    }

    private boolean isSearchFilterApplied() {
        // True only when a search filter exists and its pattern holder, cast to
        // SearchPatternDataHolder, is not empty.
        final SimpleDataFilter simpleDataFilter = getUiFilters().getSearchFilter();
        if (simpleDataFilter == null) {
            return false;
        }
        final SearchPatternDataHolder searchPatternDataHolder = (SearchPatternDataHolder)simpleDataFilter.getDataHolder();
        return !searchPatternDataHolder.isEmpty();
    }

    @Override
    public void writeToParcelBeforeFilter(ParcelWriter dest) {
        super.writeToParcelBeforeFilter(dest);
        // Written after the superclass state, in the order the parcel constructor reads it; it is
        // copied into an ArrayList for writeTypedList.
        dest.writeTypedList(new ArrayList<MessageFilter>(_permanentFilters));
    }

}
