/*
 * Read-side entry point for static data, built on StaticDataDbHelper. It runs filtered and sorted
 * list queries and hides deleted rows of removable types. It looks up records by id and
 * substitutes unknown placeholders when a row is missing. It also reads the single-record settings
 * tables stored under SINGLE_ITEM_STATIC_DATA_SERVER_ID. StaticDataCache calls the settings and
 * label getters on each refresh.
 */
package com.mibetro.corrigonet.staticdata;

import com.mibetro.common.Tools;
import com.mibetro.common.persistence.Dao;
import com.mibetro.common.persistence.QueryBuilder;
import com.mibetro.common.ui.datasources.filters.DataFilterImpl;
import com.mibetro.common.ui.datasources.filters.DataFilterUtils;
import com.mibetro.common.ui.datasources.filters.db.DbFilterGenerator;
import com.mibetro.corrigonet.MibetroContext;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class StaticDataManager {
    private static final String TAG = "StaticDataManager";

    /**
     * Id, DisplayAs and Order map to the serverId, displayableName and sortOrder columns, and None
     * leaves the query unsorted.
     */
    public static enum SortBy {Id, DisplayAs, Order, None}

    private final MibetroContext _context;
    private final StaticDataDbHelper _helper;

    public StaticDataManager(MibetroContext mibetroContext){
        _context = mibetroContext;
        _helper = new StaticDataDbHelper(_context);
    }

    /**
     * Applies the given database filters to a fresh query on the type's table. Callers add further
     * conditions afterwards.
     */
    private <T extends StaticData> QueryBuilder<T, Integer> createQueryBuilder(Class<T> clazz, List<DataFilterImpl<?, DbFilterGenerator>> filters) {
        QueryBuilder<T, Integer> qb = _helper.queryBuilder(clazz);
        DataFilterUtils.addDbFilters(_context, qb, filters);

        return qb;
    }

    /**
     * Creates a new clazz instance and turns it into a placeholder for id. It is used wherever a
     * lookup finds no row.
     */
    private <T extends StaticData> T createUnknownItem(int id, Class<T> clazz) {
        T emptyItem = Tools.newInstance(clazz);
        emptyItem.initializeUnknownObject(_context, id);
        return emptyItem;
    }

    /**
     * Sorts ascending and case-insensitively on the chosen column. Order is only valid for
     * SortedStaticData tables, because other tables lack sortOrder.
     */
    private <T extends StaticData> List<T> getAll(QueryBuilder<T, ?> queryBuilder, SortBy sortBy) {
        String field;

        switch (sortBy){
            case Id:
                field = StaticData.SERVER_ID_FIELD;
                break;
            case DisplayAs:
                field = StaticData.DISPLAYABLE_NAME_FIELD;
                break;
            case Order:
                field = SortedStaticData.SORT_ORDER_FIELD;
                break;
            case None:
                field = null;
                break;
            default:
                throw new IllegalStateException("Unknown SortBy " + sortBy);
        }

        // Sort by field value if sorting is needed
        if (field != null) {
            queryBuilder.orderByCaseInsensitive(field, true);
        }

        return queryBuilder.query();
    }

    /**
     * Returns one slot per id, in the order the ids were given, and fills any id with no row with
     * a placeholder. For example, ids {5, 9} with only 5 stored give the stored 5 followed by an
     * unknown 9. A repeated id yields the same object twice.
     */
    private <T extends StaticData> T[] getAllByIds(int[] ids, Class<T> dataType) {
        int size = ids.length;
        QueryBuilder<T, Integer> qb = _helper.queryBuilder(dataType);
        Integer[] objIDs = new Integer[size];

        for (int i = 0; i < size; i++) {
            objIDs[i] = ids[i];
        }

        qb.where().in(StaticData.SERVER_ID_FIELD, (Object[]) objIDs);

        // The lookup map is built from every row of the table and then indexed by server id.
        List<T> items = _helper.getDao(dataType).queryForAll();
        Map<Integer, T> itemMap = new HashMap<Integer, T>();
        for (T item : items) {
            itemMap.put(item.getServerId(), item);
        }

        @SuppressWarnings("unchecked")
        T[] result = (T[]) Array.newInstance(dataType, size);
        for (int i = 0; i < result.length; i++) {
            T obj = itemMap.get(ids[i]);
            if (obj == null) {
                obj = createUnknownItem(ids[i], dataType);
            }
            result[i] = obj;
        }

        return result;
    }

    /**
     * A currentId of 0 or less never adds anything. If currentId is missing from the result and
     * has no row, a placeholder goes to index 0. A stored row goes to index 0 only when it is a
     * RemovableStaticData marked deleted, and otherwise the list is returned unchanged.
     */
    private <T extends StaticData> List<T> getAllHavingCurrent(QueryBuilder<T, ?> queryBuilder, Class<T> dataType, int currentId, SortBy sortBy) {
        // Keep the current item in the list even if it is unknown or deleted
        List<T> existingItems = getAll(queryBuilder, sortBy);
        if (!isServerIdInList(currentId, existingItems) && currentId > 0) {
            T item = getItem(currentId, dataType);
            if (item == null) {
                item = createUnknownItem(currentId, dataType);
                existingItems.add(0, item);
            } else {
                if ((item instanceof RemovableStaticData) && ((RemovableStaticData) item).isDeleted()) {
                    existingItems.add(0, item);
                }
            }
        }

        return existingItems;
    }

    private <T extends StaticData> T getItem(int id, Class<T> dataType) {
        return _helper.getByServerId(id, dataType);
    }

    /**
     * Unlike getItem, this never returns null; a missing row becomes a placeholder for id.
     */
    private <T extends StaticData> T getItemOrUnknown(int id, Class<T> dataType) {
        T obj = _helper.getByServerId(id, dataType);
        if (obj == null){
            obj = createUnknownItem(id, dataType);
        }
        return obj;
    }

    private <T extends StaticData> boolean isServerIdInList(int serverId, List<T> itemsList) {
        for (T item : itemsList) {
            if (item.getServerId() == serverId) {
                return true;
            }
        }
        return false;
    }

    /**
     * For removable types, a not-deleted condition is added after the caller's filters, so deleted
     * rows never appear here.
     */
    public <T extends StaticData> List<T> getAll(Class<T> dataType, List<DataFilterImpl<?, DbFilterGenerator>> filters, SortBy sortBy){
        QueryBuilder<T, Integer> qb = createQueryBuilder(dataType, filters);

        if (RemovableStaticData.class.isAssignableFrom(dataType)) {
            qb.andWhere().eq(RemovableStaticData.IS_DELETED_FIELD, false);
        }
        return getAll(qb, sortBy);
    }

    /**
     * getItem adds no placeholder, so this and the other single-record getters can return null
     * when nothing is stored.
     */
    public CompanySettings getCompanySettings(){
        return getItem(StaticData.SINGLE_ITEM_STATIC_DATA_SERVER_ID, CompanySettings.class);
    }

    public ContactPreferences getContactPreferences(){
        return getItem(StaticData.SINGLE_ITEM_STATIC_DATA_SERVER_ID, ContactPreferences.class);
    }

    public Currency getCurrencyOrUnknown(int id){
        return getItemOrUnknown(id, Currency.class);
    }

    /**
     * Picks the lowest server id among non-emergency priorities, and returns null when there is
     * none.
     */
    public Priority getDefaultDeEscalationPriority() {
        Dao<Priority, Integer> dao = _helper.getDao(Priority.class);
        QueryBuilder<Priority, Integer> qb = dao.queryBuilder();
        qb.where().eq(Priority.IS_EMERGENCY_FIELD, false);
        qb.orderBy(Priority.SERVER_ID_FIELD, true);
        return qb.queryForFirst();// Non-emergency priority with smallest id is default one
    }

    /**
     * Picks the lowest server id among emergency priorities, and returns null when there is none.
     */
    public Priority getDefaultEscalationPriority() {
        Dao<Priority, Integer> dao = _helper.getDao(Priority.class);
        QueryBuilder<Priority, Integer> qb = dao.queryBuilder();
        qb.where().eq(Priority.IS_EMERGENCY_FIELD, true);
        qb.orderBy(Priority.SERVER_ID_FIELD, true);
        return qb.queryForFirst(); // Emergency priority with smallest id is default one
    }

    public Priority getPriorityOrUnknown(int id) {
        return getItemOrUnknown(id, Priority.class);
    }

    /**
     * Uses the first row whose currencyId matches, and returns null when no rate is stored for
     * that currency.
     */
    public BigDecimal getRateByCurrencyId(int currencyId) {
        Dao<CurrencyRate, Integer> dao = _helper.getDao(CurrencyRate.class);
        QueryBuilder<CurrencyRate, Integer> qb = dao.queryBuilder();
        qb.where().eq("currencyId", currencyId);

        CurrencyRate rate = qb.queryForFirst();
        if (rate == null) {
            return null;
        }
        return rate.getRate();
    }

    public StaticDataHash getStaticDataHash(String requestMethodName) {
        return _helper.getStaticDataHash(requestMethodName);
    }

    public ThemeSettings getThemeSettings(){
        return getItem(StaticData.SINGLE_ITEM_STATIC_DATA_SERVER_ID, ThemeSettings.class);
    }

    /**
     * Loads every non-deleted label, unsorted and with no filters. A later label with the same key
     * replaces an earlier one in the map.
     */
    public HashMap<String, UiLabel> getUiLabels(){
        List<UiLabel> allUiLabels = getAll(UiLabel.class, new ArrayList<DataFilterImpl<?, DbFilterGenerator>>(), SortBy.None);
        HashMap<String, UiLabel> result = new HashMap<String, UiLabel>();

        for (UiLabel iLabel : allUiLabels){
            result.put(iLabel.getKey(), iLabel);
        }

        return result;
    }

    public void updateContactPreferences(ContactPreferences preferences) {
        // Forces the single-record id so the save replaces the one stored row instead of adding
        // another.
        preferences.setServerId(StaticData.SINGLE_ITEM_STATIC_DATA_SERVER_ID);
        _helper.saveToDB(preferences, ContactPreferences.class);
    }
}
