/*
 * Static builders that create search, parent-id and static-data filters, each paired with a
 * generator factory. Most return OnlineFilterGenerator filters that target a server field name.
 * createDbInstantSearchFilter and createStaticDataInstantSearchFilter instead return
 * DbFilterGenerator filters that target a database column. The public createInstantSearchFilter
 * overloads all end in one private method, which fills in the default search-pattern attribute and
 * a false screen-width flag when the caller leaves them out. The first constructor argument is
 * true for every instant builder and false only in createSearchFilter.
 */
package com.mibetro.common.ui.datasources.filters;

import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.ui.datasources.filters.db.DbFilterGenerator;
import com.mibetro.common.ui.datasources.filters.filters.BaseDataFilterForSearch;
import com.mibetro.common.ui.datasources.filters.filters.DataFilterByParentId;
import com.mibetro.common.ui.datasources.filters.filters.DataFilterByStaticData;
import com.mibetro.common.ui.datasources.filters.filters.DataFilterForSearch;
import com.mibetro.common.ui.datasources.filters.filters.DataFilterForSearchWithMap;
import com.mibetro.common.ui.datasources.filters.filters.StaticDataFilterModel;
import com.mibetro.common.ui.datasources.filters.online.OnlineFilterByServerIdGeneratorFactory;
import com.mibetro.common.ui.datasources.filters.online.OnlineFilterGenerator;
import com.mibetro.common.ui.filters.UIFilterByParentServerId;
import com.mibetro.common.ui.filters.UIFilterEditor;
import com.mibetro.common.utils.IdAndName;
import com.mibetro.corrigonet.staticdata.StaticData;
import com.mibetro.customerportal.ui.createwo.WorkZoneWrapper;

public class CommonOnlineFiltersFactory {
    /**
     * Builds a search filter whose generator produces database conditions on dbColumnName rather
     * than server message filters.
     */
    public static DataFilterForSearch<DbFilterGenerator> createDbInstantSearchFilter(LS uiLabel, String dbColumnName) {
        return new DataFilterForSearch<DbFilterGenerator>(
                true, uiLabel,
                new DataFilterForSearch.DbFactory(dbColumnName));
    }

    /**
     * The intersection bound requires one type argument to be both the filter editor and
     * MibetroParcelable.
     */
    public static <U extends UIFilterEditor<UIFilterByParentServerId> & MibetroParcelable>
    DataFilterByParentId<U, OnlineFilterGenerator> createFilterByParentServerId(LS uiLabel, String fieldName,
            U uiEditor) {
        // Uses uiEditor as the parent picker and builds the online condition on fieldName through
        // a server-id generator factory.
        return new DataFilterByParentId<U, OnlineFilterGenerator>(uiLabel, uiEditor,
                new OnlineFilterByServerIdGeneratorFactory(fieldName));
    }

    /**
     * Works like the overload above, but also passes objectIdAndName to the filter constructor.
     */
    public static <U extends UIFilterEditor<UIFilterByParentServerId> & MibetroParcelable>
    DataFilterByParentId<U, OnlineFilterGenerator> createFilterByParentServerId(LS uiLabel, String fieldName,
            IdAndName objectIdAndName, U uiEditor) {
        return new DataFilterByParentId<U, OnlineFilterGenerator>(uiLabel, objectIdAndName, uiEditor,
                new OnlineFilterByServerIdGeneratorFactory(fieldName));
    }

    /**
     * Resolves to the String overload, because the default attribute is passed where the String
     * fieldName goes. The result has a null label, the default field and no width constraint.
     */
    public static DataFilterForSearch<OnlineFilterGenerator> createInstantSearchFilter() {
        return createInstantSearchFilter(BaseDataFilterForSearch.DEFAULT_SEARCH_PATTERN_XML_ATTRIBUTE);
    }

    /**
     * The label is supplied; the field name defaults and the width constraint is false.
     */
    public static DataFilterForSearch<OnlineFilterGenerator> createInstantSearchFilter(LS uiLabel) {
        return createInstantSearchFilter(uiLabel, false);
    }

    /**
     * Every public createInstantSearchFilter overload ends here. The first argument, true, marks
     * the filter as instant, and OnlineFactory targets fieldName.
     */
    private static DataFilterForSearch<OnlineFilterGenerator> createInstantSearchFilter(LS uiLabel, String fieldName,
            boolean isConstrainedToScreenWidth) {
        return new DataFilterForSearch<OnlineFilterGenerator>(true, isConstrainedToScreenWidth, uiLabel,
                new DataFilterForSearch.OnlineFactory(fieldName));
    }

    public static DataFilterForSearch<OnlineFilterGenerator> createInstantSearchFilter(LS uiLabel, boolean isConstrainedToScreenWidth) {
        return createInstantSearchFilter(uiLabel, BaseDataFilterForSearch.DEFAULT_SEARCH_PATTERN_XML_ATTRIBUTE,
                isConstrainedToScreenWidth);
    }

    public static DataFilterForSearch<OnlineFilterGenerator> createInstantSearchFilter(String fieldName) {
        // Passes null for the label, so only the field name is chosen by the caller.
        return createInstantSearchFilter(null/*uiLabel*/, fieldName,false/*isConstrainedToScreenWidth*/);
    }

    /**
     * Takes the same instant flag and default search field as the plain instant builders, and also
     * hands workZoneWrapper to the map-aware filter.
     */
    public static DataFilterForSearchWithMap<OnlineFilterGenerator> createInstantSearchFilterWithMap(
            LS uiLabel, WorkZoneWrapper workZoneWrapper) {
        return new DataFilterForSearchWithMap<OnlineFilterGenerator>(
                true, uiLabel,
                new DataFilterForSearchWithMap.OnlineFactory(BaseDataFilterForSearch.DEFAULT_SEARCH_PATTERN_XML_ATTRIBUTE),
                workZoneWrapper);
    }

    /**
     * Differs from the instant builders only in passing false as the first argument; it always
     * uses the default search field.
     */
    public static DataFilterForSearch<OnlineFilterGenerator> createSearchFilter(LS uiLabel) {
        return new DataFilterForSearch<OnlineFilterGenerator>(
                false, uiLabel,
                new DataFilterForSearch.OnlineFactory(BaseDataFilterForSearch.DEFAULT_SEARCH_PATTERN_XML_ATTRIBUTE));
    }

    /**
     * Lets the user pick StaticData entries of type T through filterModel, and sends the choice to
     * the server as an id condition on fieldName.
     */
    public static <T extends StaticData> DataFilterByStaticData<T, OnlineFilterGenerator> createStaticDataFilter(
            LS uiLabel, String fieldName, StaticDataFilterModel<T> filterModel) {
        return new DataFilterByStaticData<T, OnlineFilterGenerator>(
                uiLabel, filterModel, new OnlineFilterByServerIdGeneratorFactory(fieldName));
    }

     public static DataFilterForSearch<DbFilterGenerator> createStaticDataInstantSearchFilter(LS uiLabel) {
        // Static data is searched through the database generator on the displayableName column.
        return CommonOnlineFiltersFactory.createDbInstantSearchFilter(uiLabel, "displayableName");
    }
}
