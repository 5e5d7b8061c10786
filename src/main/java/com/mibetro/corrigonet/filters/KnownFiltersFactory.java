/*
 * Builds message filters keyed by fixed parameter names. Filtering by an asset ID or a customer ID
 * wraps the ID in a FilterByParentServerId under its key. The mappable filter is a FilterByBoolean
 * that is always set to true. These static factories extend CommonKnownMessageFiltersFactory.
 */
package com.mibetro.corrigonet.filters;

import com.mibetro.common.filters.CommonKnownMessageFiltersFactory;
import com.mibetro.common.filters.FilterByBoolean;
import com.mibetro.common.filters.FilterByParentServerId;
import com.mibetro.common.filters.MessageFilter;

public class KnownFiltersFactory extends CommonKnownMessageFiltersFactory {

    /**
     * A customer ID is filed under the key "leaseId", so a filter built by
     * createFilterByCustomerId carries that name rather than a customer-named one.
     */
    private static final String FILTER_CONTACTS_BY_CUSTOMER_ID = "leaseId";
    private static final String FILTER_CONTACTS_BY_FIRST_ASSET_ID = "assetId";
    private static final String FILTER_LOCATIONS_BY_COORDINATES_AVAILABILITY = "mappableOnly";

    public static MessageFilter createFilterByAssetId(int assetId) {
        return new FilterByParentServerId(FILTER_CONTACTS_BY_FIRST_ASSET_ID, assetId);
    }

    public static MessageFilter createFilterByCustomerId(int customerId) {
        return new FilterByParentServerId(FILTER_CONTACTS_BY_CUSTOMER_ID, customerId);
    }

    public static MessageFilter createFilterByMappable() {
        return new FilterByBoolean(FILTER_LOCATIONS_BY_COORDINATES_AVAILABILITY, true);
    }
}
