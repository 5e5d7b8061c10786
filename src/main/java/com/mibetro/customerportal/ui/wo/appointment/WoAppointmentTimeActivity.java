/*
 * Lets the user pick a date and time for a work-order appointment and returns the chosen moment
 * through a result handler carried in the launching intent. show packs the appointment and the
 * handler into the intent. DataSource loads the work zone's business calendar, rounding step and
 * earliest allowed start. DataHolder then combines those with the appointment's scheduled date to
 * build the editable UIDataHolder. Choosing a date clears the time and opens the time dialog at
 * once, and validation warns while no time is set. On save, a parcel copy of the appointment gets
 * the new scheduled date and goes to the handler.
 */
package com.mibetro.customerportal.ui.wo.appointment;

import android.content.Intent;
import android.util.Pair;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

import com.mibetro.common.CurrentTimeProvider;
import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.IntentHelper;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.serialization.SerializationUtils;
import com.mibetro.common.ui.controls.SafeClickListener;
import com.mibetro.common.ui.core.ActivityWithDataHolder;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.core.BaseDataHolder;
import com.mibetro.common.ui.core.StaticTitleProvider;
import com.mibetro.common.ui.core.TitleProvider;
import com.mibetro.common.ui.datasources.AbstractDataHolder;
import com.mibetro.common.ui.datasources.AbstractDataSource;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.common.ui.datasources.IEditDataHolder;
import com.mibetro.common.ui.datasources.PersistIsLoadedState;
import com.mibetro.common.ui.dialogs.datetime.PersistentDateTimeDialog;
import com.mibetro.common.ui.validation.ValidationMessageBuilder;
import com.mibetro.common.utils.tools.DateTools;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.corrigonet.locale.DateWithTimezone;
import com.mibetro.customerportal.R;
import com.mibetro.customerportal.ui.ActivityResultHandler;
import com.mibetro.customerportal.ui.BackButtonStyle;
import com.mibetro.customerportal.ui.controls.LabelValueLayout;
import com.mibetro.customerportal.ui.dialogs.AppointmentDateDialog;
import com.mibetro.customerportal.ui.dialogs.AppointmentTimeDialog;
import com.mibetro.customerportal.workzone.BusinessCalendar;
import com.mibetro.customerportal.workzone.WorkZoneSettings;
import com.mibetro.customerportal.workzone.WorkZoneSettingsManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The type parameters tie the screen to its editable state (UIDataHolder), its loaded state
 * (DataHolder) and its loader (DataSource), all nested below.
 */
public class WoAppointmentTimeActivity extends ActivityWithDataHolder<WoAppointmentTimeActivity.UIDataHolder, WoAppointmentTimeActivity.DataHolder, WoAppointmentTimeActivity.DataSource> {
    /**
     * These keys are read back by createDataSource, init and DataHolder.createDataHolder, so a key
     * must match in every one of those places.
     */
    private static final String INTENT_APPOINTMENT_DATA = "appointment";
    private static final String INTENT_RESULT_HANDLER = "resultHandler";
    private TextView _instruction;
    private LabelValueLayout _date;
    private LabelValueLayout _time;
    /**
     * Both fields are set only in init, and onFillUIImpl and saveImpl dereference them, so init
     * has to run before either.
     */
    private AppointmentData _appointment;
    private ActivityResultHandler<AppointmentData> _resultHandler;

    public WoAppointmentTimeActivity() {
    }

    /**
     * The handler travels inside the intent instead of being kept by the caller, and init reads it
     * back, so it must be storable through IntentHelper like the appointment.
     */
    public static void show(BaseActivity activity, AppointmentData appointment,
                            ActivityResultHandler<AppointmentData> result) {
        Intent intent = new Intent(activity, WoAppointmentTimeActivity.class);
        IntentHelper.putExtra(intent, INTENT_APPOINTMENT_DATA, appointment);
        IntentHelper.putExtra(intent, INTENT_RESULT_HANDLER, result);
        activity.startActivity(intent);
    }

    @Override
    public WoAppointmentTimeActivity.DataSource createDataSource(Intent intent) {
        // The data source keeps its own copy of the appointment from the same extra, because it
        // needs the work zone and priority flags when loading.
        AppointmentData appointment = (AppointmentData) IntentHelper.getParcelableExtra(intent, INTENT_APPOINTMENT_DATA);
        return new DataSource(appointment);
    }

    @Override
    public void createUI() {
        this.setContentView(R.layout.activity_appointment_time);
        _instruction = (TextView) this.findViewById(R.id.appointment_time_instruction);
        _date = (LabelValueLayout) this.findViewById(R.id.appointment_time_date);
        _time = (LabelValueLayout) this.findViewById(R.id.appointment_time_time);
    }

    @Override
    public void fillDataHolder(UIDataHolder holder) {
    }

    @Override
    public void fillValidationMessageBuilder(UIDataHolder holder, ValidationMessageBuilder builder) {
        super.fillValidationMessageBuilder(holder, builder);
        // A new UI holder starts with the time set, and only a date change clears it, so this
        // warning appears only after a date was picked and before a time was chosen.
        if (!holder.isTimeSet()) {
            builder.addEmptyWarning(R.string.Wo_CellTitle_AppointmentTime);
        }
    }

    @Override
    public BackButtonStyle getBackButtonStyle() {
        return BackButtonStyle.BACK_CLOSE;
    }

    @Override
    public TitleProvider<? super DataHolder> getTitleProvider() {
        return StaticTitleProvider.fromResId(R.string.Wo_ScrTitle_SetAppointment);
    }

    @Override
    public void init(Intent parentActivityIntent) {
        super.init(parentActivityIntent);
        _appointment = (AppointmentData) IntentHelper.getParcelableExtra(parentActivityIntent, INTENT_APPOINTMENT_DATA);
        _resultHandler = (ActivityResultHandler) IntentHelper.getParcelableExtra(parentActivityIntent, INTENT_RESULT_HANDLER);
    }

    @Override
    public void onFillUIImpl(final DataHolder dataHolder, final UIDataHolder uiDataHolder) {
        super.onFillUIImpl(dataHolder, uiDataHolder);

        final WorkZoneSettings workZoneSettings = this.getContext().getWorkZoneSettingsManager().get(_appointment.getWorkZoneId());
        // The appointment window is divided by 60 with integer division, so 150 is shown as 2 and
        // 59 as 0.
        _instruction.setText(this.getStringFromResId(R.string.Wo_Value_InstructionAppointmentDate_1, LS.formatInteger(workZoneSettings.getAppointmentWindow() / 60)));

        _date.getLabelView().setText(this.getStringFromResId(R.string.Wo_CellTitle_AppointmentDate));
        _date.getValueView().setText(this.getString(DateTools.formatDate(uiDataHolder.getValue())));
        // The date dialog receives the current value, the business calendar and the earliest
        // allowed start. Its result comes back through OnDateSetListener rather than through this
        // anonymous class.
        _date.setEditBtnClickListener(new SafeClickListener() {
            @Override
            public void handle() {
                WoAppointmentTimeActivity.this.showDialog(new AppointmentDateDialog(
                        LS.fromResId(R.string.Cmn_DlgTitle_SetDate),
                        uiDataHolder.getValue(),
                        dataHolder.getBusinessCalendar(),
                        dataHolder.getClosestStartDateTime(),
                        new OnDateSetListener()));
            }
        });

        _time.getLabelView().setText(this.getStringFromResId(R.string.Wo_CellTitle_AppointmentTime));
        // While no time is chosen, the row shows the empty-field placeholder in the dimmer style
        // instead of a formatted time.
        _time.getValueView().setText(this.getString(uiDataHolder.isTimeSet() ? DateTools.formatTime(uiDataHolder.getValue()) : LS.EMPTY_FIELD_VALUE));
        TextViewCompat.setTextAppearance(_time.getValueView(), uiDataHolder.isTimeSet() ? R.style.Text1_clrStandard : R.style.Text1_clrMed2);
        _time.setEditBtnClickListener(new SafeClickListener() {
            @Override
            public void handle() {
                WoAppointmentTimeActivity.this.showTimeDialog();
            }
        });
    }

    @Override
    public void saveImpl(UIDataHolder holder) {
        // The appointment is cloned so that _appointment stays unchanged. The result carries the
        // UI holder's value in the timezone of the initial date.
        AppointmentData copy = SerializationUtils.cloneViaParcel(_appointment);
        copy.setScheduledDate(holder.getValue());
        _resultHandler.handleResult(this, copy);
    }

    /**
     * These listeners are static and receive the activity as an argument instead of capturing it.
     * Each edits a clone of the UI holder and swaps it in with setDataHolderAndRebuildUI, so the
     * screen redraws from the new values.
     */
    public static class OnDateSetListener implements PersistentDateTimeDialog.DateSetListener<WoAppointmentTimeActivity> {
        private OnDateSetListener() {
        }

        @Override
        public void onDateSet(WoAppointmentTimeActivity activity, long value) {
            UIDataHolder uiHolder = activity.getUiDataHolderClone();
            uiHolder.setDate(value);
            activity.setDataHolderAndRebuildUI(uiHolder);
            // Picking a date leaves the time unset, so the time dialog is chained straight after
            // it.
            activity.showTimeDialog();
        }
    }

    public static class OnTimeSetListener implements PersistentDateTimeDialog.DateSetListener<WoAppointmentTimeActivity> {
        private OnTimeSetListener() {
        }

        @Override
        public void onDateSet(WoAppointmentTimeActivity activity, long value) {
            UIDataHolder uiHolder = activity.getUiDataHolderClone();
            uiHolder.setTime(value);
            activity.setDataHolderAndRebuildUI(uiHolder);
        }
    }

    /**
     * Unlike the date dialog, the time dialog also gets the rounding step, and both dialogs read
     * the same earliest start from the loaded holder.
     */
    private void showTimeDialog() {
        showDialog(new AppointmentTimeDialog(
                LS.fromResId(R.string.Cmn_DlgTitle_SetTime),
                getUiDataHolder().getValue(),
                getDataHolder().getBusinessCalendar(),
                getDataHolder().getRoundingStep(),
                getDataHolder().getClosestStartDateTime(),
                new OnTimeSetListener()));
    }

    public static class DataSource extends AbstractDataSource<DataHolder> {
        private final AppointmentData _appointment;

        /**
         * Restores in the order writeToParcel writes: base state first, then the appointment.
         */
        public DataSource(ParcelReader reader) {
            super(reader);
            _appointment = reader.readMibetroParcelable();
        }

        public DataSource(AppointmentData appointment) {
            super(PersistIsLoadedState.ReLoadAfterRestore);
            _appointment = appointment;
        }

        @Override
        public DataHolder createEmptyDataHolder() {
            return new DataHolder();
        }

        @Override
        public DataHolder loadDataImpl(DataHolder reusableData, boolean forceLoad, DataSourceLoadingContext context) {
            // Takes all settings from the appointment's work zone. The calendar also depends on
            // the critical-facility and emergency flags, so those appointments may get different
            // open days and hours.
            WorkZoneSettingsManager manager = context.getWorkZoneSettingsManager();
            WorkZoneSettings workZoneSettings = manager.get(_appointment.getWorkZoneId());
            BusinessCalendar businessCalendar = manager.getBusinessCalendar(workZoneSettings, _appointment.isCriticalFacilityWorkOrder(), _appointment.isPriorityEmergency());

            int roundingStep = workZoneSettings.getStartTimeRoundingIncrement();
            DateWithTimezone woDateTime = _appointment.getScheduledDate();
            TimeZone timeZone = woDateTime.getTimeZone();
            SimpleDateFormat logFormat = new SimpleDateFormat("HH:mm:ss", Locale.ROOT);
            logFormat.setTimeZone(timeZone);

            // current time in UTC
            long currentTime = CurrentTimeProvider.currentLocalUtcTime();
            // closest start time for an appointment
            long closestTimeUtc = DateTools.getTimeWithoutSeconds(currentTime);
            // The now-without-seconds instant is wrapped with the scheduled date's timezone, so
            // later calendar math and display use the work order's zone, not the device's.
            DateWithTimezone closestDateTime = new DateWithTimezone(closestTimeUtc, woDateTime);
            // The notice is given in hours and converted to minutes. For example, 09:47 with 2
            // hours of notice becomes 11:47 before rounding.
            closestDateTime = DateTools.addMinutesToDate(closestDateTime, workZoneSettings.getAdvancedNoticeHours() * 60);
            // Rounding to the zone's start-time increment gives the earliest start the dialogs and
            // the initial date are built from.
            DateWithTimezone closestStartDtTimezone = BusinessCalendar.roundStartTime(closestDateTime, roundingStep);
            DateWithTimezone initialDate = getInitialDate(businessCalendar, closestStartDtTimezone, roundingStep);
            DataHolder dataHolder = createDataHolder(reusableData);
            dataHolder.setRoundingStep(roundingStep);
            dataHolder.setBusinessCalendar(businessCalendar);
            dataHolder.setInitialDate(initialDate);
            dataHolder.setClosestStartDateTime(closestStartDtTimezone);
            return dataHolder;
        }

        /**
         * Finds the first usable start on or after dateTimezone by checking up to 30 consecutive
         * days of the business calendar.
         */
        private DateWithTimezone getInitialDate(BusinessCalendar businessCalendar, DateWithTimezone dateTimezone, int roundingStep) {
            // The calendar begins at the current moment in the work order's zone, not at
            // dateTimezone's day, so the scan starts from today.
            Calendar c = Calendar.getInstance(dateTimezone.getTimeZone());
            for (int i = 0; i < 30; i++) {
                if (!businessCalendar.isClosed(c)) {
                    Pair<Long, Long> businessHours = businessCalendar.getBusinessHours(c, roundingStep);
                    long dayStartUtc = businessHours.first;
                    long dayEndUtc = businessHours.second;
                    // If the earliest start falls within that day's hours, it is used as is. For
                    // example, with hours 08:00–17:00, a start of 11:45 is returned unchanged.
                    if (dayStartUtc <= dateTimezone.getDateUtc() && dateTimezone.getDateUtc() <= dayEndUtc) {
                        return dateTimezone;
                    } else if (dateTimezone.getDateUtc() < dayStartUtc) {
                        return new DateWithTimezone(dayStartUtc, dateTimezone);
                    }
                }
                // Closed days, and days whose hours end before the earliest start, both move the
                // scan one day forward.
                c.add(Calendar.DATE, 1);
            }
            // Reached when none of the 30 days checked has hours that end at or after the earliest
            // start.
            throw new IllegalStateException("Failed to select start time");
        }

        @Override
        public void writeToParcel(ParcelWriter writer) {
            super.writeToParcel(writer);
            writer.writeMibetroParcelable(_appointment);
        }
    }

    public static class UIDataHolder extends BaseDataHolder {
        private final DateWithTimezone _initialDate;
        private boolean _timeSet;
        private long _date;

        /**
         * Builds a new DateWithTimezone on each call, using _date with the initial date's
         * timezone, so callers cannot change the holder through it.
         */
        public DateWithTimezone getValue() {
            return new DateWithTimezone(_date, _initialDate);
        }

        public boolean isTimeSet() {
            return _timeSet;
        }

        /**
         * Starts with the time marked as set, so validation passes until the user changes the
         * date.
         */
        public UIDataHolder(DateWithTimezone initialDate) {
            _initialDate = initialDate;
            _date = initialDate.getDateUtc();
            _timeSet = true;
        }

        public UIDataHolder(ParcelReader reader) {
            super(reader);
            _initialDate = (DateWithTimezone) reader.readSerializable();
            _date = reader.readLong();
            _timeSet = reader.readBool();
        }

        /**
         * Replaces the whole instant with the picked date and marks the time as missing, which
         * turns on the validation warning and the placeholder.
         */
        public void setDate(long date) {
            _date = date;
            _timeSet = false;
        }

        public void setTime(long time) {
            // Merges the picked time into the current day in the initial date's timezone, so the
            // day chosen earlier is kept.
            _date = DateTools.mergeDateAndTime(_initialDate.getTimeZone(), _date, time);
            _timeSet = true;
        }

        /**
         * Writes in the same order as the reader constructor reads: initial date, then instant,
         * then flag.
         */
        @Override
        public void writeToParcel(ParcelWriter writer) {
            super.writeToParcel(writer);
            writer.writeSerializable(_initialDate);
            writer.writeLong(_date);
            writer.writeBool(_timeSet);
        }
    }

    /**
     * Holds what DataSource loads and creates the UI holder from it together with the intent's
     * appointment.
     */
    public static class DataHolder extends AbstractDataHolder implements IEditDataHolder<UIDataHolder> {
        private BusinessCalendar _businessCalendar;
        private DateWithTimezone _initialDate;
        private DateWithTimezone _closestStartDateTime;
        private int _roundingStep;

        @Override
        public UIDataHolder createDataHolder(MibetroContext context, Intent intent) {
            AppointmentData appointment = (AppointmentData) IntentHelper.getParcelableExtra(intent, INTENT_APPOINTMENT_DATA);
            DateWithTimezone woDateTime = appointment.getScheduledDate();
            // The larger of the earliest allowed start and the current scheduled date is used. A
            // schedule later than the initial date is kept, and an earlier one is moved up to it.
            // Requires loadDataImpl to have set _initialDate first.
            DateWithTimezone date = new DateWithTimezone(Math.max(_initialDate.getDateUtc(), woDateTime.getDateUtc()), _initialDate);
            return new UIDataHolder(date);
        }

        public DataHolder() {
        }

        public DataHolder(DataHolder dataHolder) {
            super(dataHolder);
        }

        /**
         * The read order must mirror writeToParcel: calendar, initial date, closest start, then
         * rounding step.
         */
        private DataHolder(ParcelReader reader) {
            super(reader);
            _businessCalendar = reader.readMibetroParcelable();
            _initialDate = (DateWithTimezone) reader.readSerializable();
            _closestStartDateTime = (DateWithTimezone) reader.readSerializable();
            _roundingStep = reader.readInt();
        }

        public DateWithTimezone getClosestStartDateTime() {
            return _closestStartDateTime;
        }

        public void setClosestStartDateTime(DateWithTimezone closestStartDateTime) {
            _closestStartDateTime = closestStartDateTime;
        }

        public void setInitialDate(DateWithTimezone initialDate) {
            _initialDate = initialDate;
        }

        public void setBusinessCalendar(BusinessCalendar businessCalendar) {
            _businessCalendar = businessCalendar;
        }

        public BusinessCalendar getBusinessCalendar() {
            return _businessCalendar;
        }

        public void setRoundingStep(int roundingStep) {
            _roundingStep = roundingStep;
        }

        public int getRoundingStep() {
            return _roundingStep;
        }

        /**
         * Any new field must be added both here and in the reader constructor, at the same
         * position in each.
         */
        @Override
        public void writeToParcel(ParcelWriter writer) {
            super.writeToParcel(writer);
            writer.writeMibetroParcelable(_businessCalendar);
            writer.writeSerializable(_initialDate);
            writer.writeSerializable(_closestStartDateTime);
            writer.writeInt(_roundingStep);
        }
    }
}
