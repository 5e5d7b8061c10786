/*
 * Base for free-text pattern filters backed by a SearchPatternDataHolder. It adds a localized
 * placeholder that is parcelled after the superclass state. Two nested factories turn the holder's
 * pattern into a query: one into a FilterByName message filter on an XML attribute, the other into
 * a LIKE clause on a database field. Both generators keep the holder and read its value only when
 * they are applied, so they see edits made after they were created.
 */
package com.mibetro.common.ui.datasources.filters.filters;

import com.mibetro.common.filters.FilterByName;
import com.mibetro.common.filters.MessageFilter;
import com.mibetro.common.localization.LS;
import com.mibetro.common.persistence.QueryBuilder;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.datasources.filters.FilterGeneratorFactory;
import com.mibetro.common.ui.datasources.filters.SimpleDataFilter;
import com.mibetro.common.ui.datasources.filters.data.SearchPatternDataHolder;
import com.mibetro.common.ui.datasources.filters.db.DbFilterGenerator;
import com.mibetro.common.ui.datasources.filters.db.SingleFieldDbFilterGeneratorFactory;
import com.mibetro.common.ui.datasources.filters.online.OnlineFilterGenerator;
import com.mibetro.common.ui.datasources.filters.online.SingleAttributeOnlineFilterGeneratorFactory;

public abstract class BaseDataFilterByPattern<DataHolderT extends SearchPatternDataHolder, FilterGeneratorT>
        extends SimpleDataFilter<DataHolderT, FilterGeneratorT> {

    /**
     * Protected so that concrete subclasses can pass it to the UI filters they create.
     */
    protected final LS _placeholder;

    public BaseDataFilterByPattern(LS filterName, LS placeholder, DataHolderT searchPatternDataHolder,
                                   FilterGeneratorFactory<DataHolderT, FilterGeneratorT> filterGeneratorFactory) {
        super(filterName, searchPatternDataHolder, filterGeneratorFactory);
        _placeholder = placeholder;
    }

    public BaseDataFilterByPattern(ParcelReader in) {
        super(in);
        // Read order mirrors writeToParcel: superclass state first, then the placeholder.
        _placeholder = (LS) in.readSerializable();
    }


    public void writeToParcel(ParcelWriter out) {
        super.writeToParcel(out);
        out.writeSerializable(_placeholder);
    }

    public static class BaseOnlineFactory<DataHolderT extends SearchPatternDataHolder>
            extends SingleAttributeOnlineFilterGeneratorFactory<DataHolderT> {

        public BaseOnlineFactory(ParcelReader in) {
            super(in);
        }

        public BaseOnlineFactory(String attributeName) {
            super(attributeName);
        }

        /**
         * Uses the xmlAttribute argument as passed in; dataHolder.getValue() is called each time
         * createMessageFilter runs, not once here.
         */
        public OnlineFilterGenerator getFilterGenerator(final String xmlAttribute, final DataHolderT dataHolder) {
            return new OnlineFilterGenerator() {

                public MessageFilter createMessageFilter() {
                    return new FilterByName(dataHolder.getValue(), xmlAttribute);
                }

            };
        }
    }


    public static class BaseDbFactory<DataHolderT extends SearchPatternDataHolder>
            extends SingleFieldDbFilterGeneratorFactory<DataHolderT> {

        public BaseDbFactory(ParcelReader in) {
            super(in);
        }

        public BaseDbFactory(String dbFieldName) {
            super(dbFieldName);
        }

        @SuppressWarnings({"unchecked"})
        public DbFilterGenerator getFilterGenerator(final String dbFieldName, final DataHolderT dataHolder) {
            return new DbFilterGenerator() {
                // The value is wrapped in % on both sides, so a pattern "ab" becomes "%ab%" and an
                // empty pattern becomes "%%".
                public void addToWhere(QueryBuilder<?, ?> queryBuilder) {
                    // Substring match on the field
                    queryBuilder.andWhere().like(dbFieldName, "%" + dataHolder.getValue() + "%");
                }
            };
        }
    }
}
