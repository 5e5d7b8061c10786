/*
 * Keeps a local database copy of work zone settings and builds BusinessCalendar objects from it.
 * loadIfMissing fetches a zone's settings from the server only when none are stored. It then
 * stores the settings row and replaces that zone's business hours and blackout ranges inside a
 * batch. getBusinessCalendar later combines the stored weekday hours, the holidays, and the
 * blackout ranges that apply to the order's urgency. clean empties all three tables.
 */
package com.mibetro.customerportal.workzone;

import com.mibetro.common.persistence.Dao;
import com.mibetro.common.persistence.DeleteBuilder;
import com.mibetro.common.persistence.QueryBuilder;
import com.mibetro.corrigonet.MibetroContext;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

public class WorkZoneSettingsManager {
    private final MibetroContext _context;


    public WorkZoneSettingsManager(MibetroContext context) {
        _context = context;
    }

    private com.mibetro.common.persistence.Dao<BlackoutDateRange, Integer> getBlackoutDateRangeDao() {
        return _context.getDBHelper().getDaoWrapper(BlackoutDateRange.class);
    }

    private List<BusinessCalendar.DateRange> getBlackoutDateRanges(WorkZoneSettings workZone, boolean isUrgentOrDispatched, boolean isRestrictedWorkOrder) {
        // Restricted work orders ignore blackout ranges entirely, so their calendar is closed only
        // by weekday hours and holidays.
        if (isRestrictedWorkOrder) {
            return Collections.emptyList();
        }

        QueryBuilder<BlackoutDateRange, Integer> qb = getBlackoutDateRangeDao().queryBuilder();
        // Each range carries two flags. Urgent or dispatched orders match on the critical flag and
        // other orders on the standard flag, so a range with only one flag set affects only that
        // kind of order.
        qb.where().eq("workZoneSettingsId", workZone.getId()).and()
                .eq(isUrgentOrDispatched ? "appliesToCriticalWorkOrders" : "appliesToStandardWorkOrders", Boolean.TRUE);

        List<BlackoutDateRange> ranges = qb.query();
        return ranges.stream().map(r -> new BusinessCalendar.DateRange(r.getStartDate(), r.getEndDate())).collect(Collectors.toList());
    }

    private HashMap<Integer, BusinessHours> getBusinessHours(WorkZoneSettings workZone) {
        HashMap<Integer, BusinessHours> businessHours = new HashMap<>();
        for (BusinessHours bh : workZone.getBusinessHours()) {
            // Keyed by dayId. If two rows share a day, the one iterated last wins.
            businessHours.put(bh.getDayId(), bh);
        }

        return businessHours;
    }

    private com.mibetro.common.persistence.Dao<BusinessHours, Integer> getBusinessHoursDao() {
        return _context.getDBHelper().getDaoWrapper(BusinessHours.class);
    }

    private Dao<WorkZoneSettings, Integer> getDao() {
        return _context.getDBHelper().getDaoWrapper(WorkZoneSettings.class);
    }
    private void updateBlackoutDateRanges(WorkZoneSettings workZone, WorkZoneSettingsMessage workZoneMessage) {
        int workZoneId = workZone.getId();
        com.mibetro.common.persistence.Dao<BlackoutDateRange, Integer> dao = getBlackoutDateRangeDao();

        // clear
        DeleteBuilder<BlackoutDateRange, Integer> deleteBuilder = dao.deleteBuilder();
        // Existing ranges for this zone are deleted first, so a reload replaces them instead of
        // adding duplicates.
        deleteBuilder.where().eq("workZoneSettingsId", workZoneId);
        deleteBuilder.delete();

        //create new
        for (BlackoutDateRange range : workZoneMessage.getBlackoutDateRanges()) {
            // Each incoming range is tagged with the zone id before insert, and
            // getBlackoutDateRanges filters on that column.
            range.setWorkZoneSettingsId(workZoneId);
            dao.create(range);
        }
    }

    private void updateBusinessHours(WorkZoneSettings workZone, WorkZoneSettingsMessage workZoneMessage) {
        com.mibetro.common.persistence.Dao<BusinessHours, Integer> businessHoursDao = getBusinessHoursDao();

        //clear
        DeleteBuilder<BusinessHours, Integer> deleteBuilder = businessHoursDao.deleteBuilder();
        // Filters on the foreign key column using the settings object, so rows of other zones
        // stay.
        deleteBuilder.where().eq(BusinessHours.WORK_ZONE_SETTINGS_FIELD, workZone);
        deleteBuilder.delete();

        //create new
        for (BusinessHours bh : workZoneMessage.getBusinessHours()) {
            // The foreign key cannot be null, so each row is linked to the zone before create.
            bh.setWorkZoneSettings(workZone);
            businessHoursDao.create(bh);
        }
    }

    public void clean() {
        // Deletes every row of settings, hours and blackout ranges for all zones.
        getDao().deleteBuilder().delete();
        getBusinessHoursDao().deleteBuilder().delete();
        getBlackoutDateRangeDao().deleteBuilder().delete();
    }

    public WorkZoneSettings get(int workZoneId) {
        return getDao().queryForId(workZoneId);
    }

    public BusinessCalendar getBusinessCalendar(WorkZoneSettings workZone, boolean isUrgentOrDispatched, boolean isRestrictedWorkOrder) {
        return new BusinessCalendar(getBusinessHours(workZone), workZone.getHolidays(), getBlackoutDateRanges(workZone, isUrgentOrDispatched, isRestrictedWorkOrder));
    }

    public void loadIfMissing(int workZoneId) {
        // Stored settings are not refreshed here. Only a missing id triggers a request.
        if (get(workZoneId) == null) {
            WorkZoneSettingsMessage message = new WorkZoneSettingsMessage(workZoneId);
            _context.getHttpClient().sendMessage(message);
            // The parsed result is read straight after sendMessage, so the response must have been
            // handled by then.
            final WorkZoneSettings workZoneSettings = message.getWorkZoneSettings();
            // The settings row is created before its child rows, which reference it.
            getDao().create(workZoneSettings);
            // Both replacements run inside one batch call.
            getDao().callBatchTasks(
                    ()->{
                        updateBusinessHours(workZoneSettings, message);
                        updateBlackoutDateRanges(workZoneSettings, message);
                        return null;
                    }
            );
        }
    }
}
