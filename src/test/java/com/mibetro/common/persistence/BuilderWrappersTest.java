/*
 * Runs the persistence layer's query, update and delete builder wrappers against real tables
 * opened through PersistenceHelper under Robolectric. setUp seeds four BlackoutDateRange rows,
 * identified here by startDate: 10 (zone 1, standard only), 20 (zone 1, critical only), 30 (zone
 * 1, both) and 40 (zone 2, both). Every expected list below is derived from these four rows.
 * tearDown releases the helper after each test.
 */
package com.mibetro.common.persistence;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.mibetro.common.settings.Setting;
import com.mibetro.corrigonet.persistence.PersistenceHelper;
import com.mibetro.customerportal.workzone.BlackoutDateRange;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Issue 3: the Where/builder wrappers run the app's queries, updates and deletes on a real ORMLite table. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BuilderWrappersTest {
    private PersistenceHelper _db;
    private Dao<BlackoutDateRange, Integer> _ranges;

    @Before
    public void setUp() {
        // The helper and its writable database are opened with the same passphrase before any DAO
        // is taken from it.
        _db = PersistenceHelper.getHelper(RuntimeEnvironment.getApplication(), "pw");
        _db.getWritableDatabase("pw");
        _ranges = _db.getDaoWrapper(BlackoutDateRange.class);
        add(1, 10, true, false);
        add(1, 20, false, true);
        add(1, 30, true, true);
        add(2, 40, true, true);
    }

    @After
    public void tearDown() {
        PersistenceHelper.releaseHelper();
    }

    private void add(int zone, long start, boolean standard, boolean critical) {
        BlackoutDateRange r = new BlackoutDateRange();
        r.setWorkZoneSettingsId(zone);
        r.setStartDate(start);
        // Each range ends one unit after its start; only the update test changes endDate.
        r.setEndDate(start + 1);
        r.setAppliesToStandardWorkOrders(standard);
        r.setAppliesToCriticalWorkOrders(critical);
        _ranges.create(r);
    }

    /**
     * Maps rows to their startDate, so assertions can be written as seed values in result order.
     */
    private static List<Long> starts(List<BlackoutDateRange> rows) {
        List<Long> result = new ArrayList<>();
        for (BlackoutDateRange r : rows) result.add(r.getStartDate());
        return result;
    }

    @Test
    public void queryBuilderSelectsWithChainedAndContinuedWhereClauses() {
        // As WorkZoneSettingsManager asks for a zone's ranges of critical orders.
        QueryBuilder<BlackoutDateRange, Integer> qb = _ranges.queryBuilder();
        // Zone 1 rows that apply to critical orders are 20 and 30, so ascending order gives [20,
        // 30].
        qb.where().eq("workZoneSettingsId", 1).and().eq("appliesToCriticalWorkOrders", Boolean.TRUE);
        assertEquals(Arrays.asList(20L, 30L), starts(qb.orderBy("startDate", true).query()));

        // andWhere continues the clause where() started, and starts one when there is none.
        QueryBuilder<BlackoutDateRange, Integer> continued = _ranges.queryBuilder();
        continued.where().eq("workZoneSettingsId", 1);
        continued.andWhere().eq("appliesToStandardWorkOrders", Boolean.TRUE);
        // Zone 1 rows that apply to standard orders are 10 and 30, and descending startDate gives
        // [30, 10].
        assertEquals(Arrays.asList(30L, 10L), starts(continued.orderBy("startDate", false).query()));
        QueryBuilder<BlackoutDateRange, Integer> fresh = _ranges.queryBuilder();
        // No where() was called, so andWhere begins the clause; "in" on zone 2 matches only row
        // 40.
        fresh.andWhere().in("workZoneSettingsId", 2);
        assertEquals(Arrays.asList(40L), starts(fresh.query()));

        QueryBuilder<BlackoutDateRange, Integer> notIn = _ranges.queryBuilder();
        notIn.where().notIn("workZoneSettingsId", Arrays.asList(2));
        // Excluding zone 2 leaves the three zone-1 rows.
        assertEquals(3, notIn.queryForCountAll());
    }

    @Test
    public void orderByCaseInsensitiveIgnoresCaseOfText() {
        Dao<Setting, String> settings = _db.getDaoWrapper(Setting.class);
        for (String key : new String[] {"b", "C", "a"}) settings.create(new Setting(key, new byte[0]));
        List<String> keys = new ArrayList<>();
        // SQLite's default binary collation would sort "C" before "a" and "b"; only
        // case-insensitive ordering yields a, b, C.
        for (Setting s : settings.queryBuilder().orderByCaseInsensitive(Setting.KEY_FIELD, true).query()) keys.add(s.getKey());
        assertEquals(Arrays.asList("a", "b", "C"), keys);
    }

    @Test
    public void updateAndDeleteBuildersTouchOnlyTheRowsTheirWhereSelects() {
        UpdateBuilder<BlackoutDateRange, Integer> ub = _ranges.updateBuilder();
        // updateColumnValue returns the builder, so where() can follow it; only row 40 is in zone
        // 2, hence one updated row.
        ub.updateColumnValue("endDate", 99L).where().eq("workZoneSettingsId", 2);
        assertEquals(1, ub.update());
        assertEquals(1, _ranges.queryForEq("endDate", 99L).size());
        assertEquals(40L, _ranges.queryForEq("endDate", 99L).get(0).getStartDate());

        DeleteBuilder<BlackoutDateRange, Integer> del = _ranges.deleteBuilder();
        // Zone 1 rows that apply to standard orders are 10 and 30, so two rows are deleted and 20
        // and 40 remain.
        del.where().eq("workZoneSettingsId", 1).and().eq("appliesToStandardWorkOrders", Boolean.TRUE);
        assertEquals(2, del.delete());
        assertEquals(Arrays.asList(20L, 40L), starts(_ranges.queryBuilder().orderBy("startDate", true).query()));

        // A builder taken from the helper with no where clause deletes every remaining row, which
        // here means the two left over.
        assertEquals(2, _db.deleteBuilder(BlackoutDateRange.class).delete());
        assertEquals(0, _ranges.countOf());
    }
}
