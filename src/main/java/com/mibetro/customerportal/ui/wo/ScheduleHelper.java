/*
 * Decides whether a work order's schedule can be viewed or edited, and builds its display text.
 * The work zone settings are looked up by id once in the constructor; the theme settings are also
 * read then. canEditSchedule and canViewSchedule both ask those work zone settings for the PTE
 * types available from the current one, and getScheduleValue uses the zone's appointment window
 * length.
 */
package com.mibetro.customerportal.ui.wo;

import com.mibetro.common.localization.LS;
import com.mibetro.common.utils.tools.DateTools;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.corrigonet.locale.DateWithTimezone;
import com.mibetro.corrigonet.staticdata.ThemeSettings;
import com.mibetro.customerportal.R;
import com.mibetro.customerportal.ui.wo.appointment.PteType;
import com.mibetro.customerportal.workzone.WorkZoneSettings;

import java.util.List;

public class ScheduleHelper {
    private final WorkZoneSettings _wzSettings;
    private final ThemeSettings _themeSettings;
    private final PteType _pteType;
    private final DateWithTimezone _scheduleDate;
    private final DateWithTimezone _appointmentWindowStart;
    private final DateWithTimezone _appointmentWindowEnd;

    public ScheduleHelper(MibetroContext context,
                          int workZoneId,
                          PteType pteType,
                          DateWithTimezone scheduleDate,
                          DateWithTimezone appointmentWindowStart,
                          DateWithTimezone appointmentWindowEnd) {
        _appointmentWindowStart = appointmentWindowStart;
        _appointmentWindowEnd = appointmentWindowEnd;
        _wzSettings = context.getWorkZoneSettingsManager().get(workZoneId);
        _themeSettings = context.getThemeSettings();
        _pteType = pteType;
        _scheduleDate = scheduleDate;
    }

    private List<PteType> getAvailablePteTypes() {
        return _wzSettings.getAvailablePteTypes(_pteType);
    }

    public boolean canEditSchedule() {
        return !getAvailablePteTypes().isEmpty();
    }

    /**
     * Requires the theme's display flag, and then either a PTE type other than NOT_APPLICABLE or
     * at least one available type.
     */
    public boolean canViewSchedule() {
        return _themeSettings.isDisplaySchedule()
                && (PteType.NOT_APPLICABLE != _pteType || !getAvailablePteTypes().isEmpty());
    }

    public LS getScheduleValue() {
        LS scheduleValue;
        // Only an appointment with a non-empty schedule date gets a time range. Any other type, or
        // an empty date, shows just the type's displayable name.
        if (_pteType == PteType.APPOINTMENT && !_scheduleDate.isEmpty()) {
            DateWithTimezone startDate;
            DateWithTimezone endDate;
            // Unless both window ends are present, the range starts at the schedule date and lasts
            // the work zone's appointment window in minutes. For example, a 10:00 date with a
            // 120-minute window gives 10:00 to 12:00.
            if (_appointmentWindowStart.isEmpty() || _appointmentWindowEnd.isEmpty()) {
                startDate = _scheduleDate;
                endDate = DateTools.addMinutesToDate(startDate, _wzSettings.getAppointmentWindow());
            } else {
                startDate = _appointmentWindowStart;
                endDate = _appointmentWindowEnd;
            }
            LS timeString = DateTools.formatTimeInterval(startDate, endDate, true);
            // Joins the type name and the time range through a two-argument label/value string
            // resource.
            scheduleValue = LS.fromResId(R.string.Cmn_Value_LabelValue_2,
                    _pteType.getValueDisplayableName(), timeString);
        } else {
            scheduleValue = _pteType.getValueDisplayableName();
        }
        return scheduleValue;
    }
}
