/*
 * Lets the user choose how a work-order appointment is scheduled (a PteType) and, for appointment
 * scheduling, a time preference, then passes an updated copy of the appointment onward. show()
 * puts the appointment and a result handler into the intent, and init() reads them into fields
 * that the fill, settings and save methods all depend on, so init must run before any of them. The
 * two radio groups share one UIDataHolder: each group's listener rewrites the selection and
 * refills the other group. saveImpl either delivers the result at once or hands it to one of two
 * parcelable navigation actions that open the next screen.
 */
package com.mibetro.customerportal.ui.wo.appointment;

import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.mibetro.common.Displayable;
import com.mibetro.common.Tools;
import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.IntentHelper;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.serialization.SerializationUtils;
import com.mibetro.common.ui.controls.RadioGroup;
import com.mibetro.common.ui.core.ActivityWithDataHolder;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.core.BaseDataHolder;
import com.mibetro.common.ui.core.StaticTitleProvider;
import com.mibetro.common.ui.core.TitleProvider;
import com.mibetro.common.ui.datasources.AbstractDataHolder;
import com.mibetro.common.ui.datasources.EmptyDataSource;
import com.mibetro.common.ui.datasources.IEditDataHolder;
import com.mibetro.common.ui.delegatedactions.BaseGoOneBackNavigation;
import com.mibetro.common.ui.delegatedactions.CompoundNavigation;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.customerportal.R;
import com.mibetro.customerportal.ui.ActivityResultHandler;
import com.mibetro.customerportal.ui.BackButtonStyle;
import com.mibetro.customerportal.workzone.WorkZoneSettings;

import java.util.ArrayList;
import java.util.List;

public class WoAppointmentTypeActivity extends ActivityWithDataHolder<WoAppointmentTypeActivity.UIDataHolder, WoAppointmentTypeActivity.DataHolder, WoAppointmentTypeActivity.DataSource> {
    /**
     * Intent extra keys written by show() and read back by init(); the two must stay identical.
     */
    private static final String INTENT_APPOINTMENT_DATA = "appointment";
    private static final String INTENT_RESULT_HANDLER = "resultHandler";
    private TextView _instruction;
    private RadioGroup _type;
    private RadioGroup _timePref;
    /**
     * Appointment as received from the caller; saveImpl applies the user's choices to a parcel
     * copy of it, not to this field.
     */
    private AppointmentData _appointment;
    private ActivityResultHandler<AppointmentData> _resultHandler;

    /**
     * Inflates one button per item and stores the item in the button's tag, which is how the
     * listeners recover the selected value. It clears the group before adding, then checks the
     * button whose item equals activeType; when activeType is null or not in the list, nothing is
     * checked.
     */
    private <T extends Displayable> void fillRadioGroup(final RadioGroup radioGroup, final List<T> types, final T activeType, final CompoundButton.OnCheckedChangeListener changeListener) {
        final List<RadioButton> radioButtons = new ArrayList<>(types.size());

        for (final T type : types) {
            final RadioButton radioButton = (RadioButton) getLayoutInflaterWrapper().inflate(R.layout.component_radio_button, null);
            radioButton.setText(getString(type.getDisplayableName()));
            radioButton.setTag(type);
            radioButton.setOnCheckedChangeListener(changeListener);

            radioButtons.add(radioButton);
        }

        // These fill methods are called again from the listeners, so clearing first keeps buttons
        // from piling up on each refill.
        radioGroup.removeAllViews();
        for (final RadioButton radioButton : radioButtons) {
            radioGroup.addRadioButton(radioButton);
        }

        final int position = types.indexOf(activeType);
        if (position >= 0) {
            radioGroup.check(radioButtons.get(position).getId());
        }
    }

    private void fillTypeView() {
        fillRadioGroup(_type, getAvailablePteTypes(), getUiDataHolder().getPteType(), new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                if (checked) {
                    PteType selected = (PteType) compoundButton.getTag();
                    // The time-preference listener refills this group with the current type;
                    // returning here when the same type is reported again keeps the chosen time
                    // preference from being reset below.
                    if (selected == getUiDataHolder().getPteType()) {
                        return;
                    }

                    getUiDataHolder().setPteType(selected);
                    // Choosing APPOINTMENT defaults the preference to BEST, and any other type
                    // clears it to null. So switching from APPOINTMENT with LATE to another type
                    // and back yields BEST, not LATE.
                    getUiDataHolder().setTimePrefType(selected == PteType.APPOINTMENT ? TimePrefType.BEST : null);
                    fillTimePrefView();
                }
            }
        });
    }

    private void fillTimePrefView() {
        final WorkZoneSettings workZoneSettings = getWorkZoneSettings();
        // Shown only when all of these hold: no custom schedule, the work zone allows time
        // preferences, and APPOINTMENT is selected. The group is still refilled below even when it
        // is hidden.
        _timePref.setVisibility(
                !isCustomScheduleType(workZoneSettings) && workZoneSettings.isTimePreferenceAllowed() && PteType.APPOINTMENT == getUiDataHolder().getPteType()
                        ? View.VISIBLE
                        : View.GONE);

        fillRadioGroup(_timePref, getAvailableTimePrefTypes(), getUiDataHolder().getTimePrefType(), new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                if (checked) {
                    // Picking a time preference implies appointment scheduling, so the type is
                    // forced to APPOINTMENT and the type group is refilled to show that.
                    getUiDataHolder().setPteType(PteType.APPOINTMENT);
                    getUiDataHolder().setTimePrefType((TimePrefType) compoundButton.getTag());
                    fillTypeView();
                }
            }
        });
    }

    private List<PteType> getAvailablePteTypes() {
        // The offered types depend on the appointment's current PteType, so the list can differ
        // per appointment in the same work zone.
        return getWorkZoneSettings().getAvailablePteTypes(_appointment.getPteType());
    }

    private List<TimePrefType> getAvailableTimePrefTypes() {
        return TimePrefType.getAvailableTypes();
    }

    /**
     * Starts the screen without a request code; the outcome is reported through the result handler
     * carried in the intent rather than an activity result.
     */
    public static void show(final BaseActivity activity, final AppointmentData appointmentData, final ActivityResultHandler<AppointmentData> resultHandler) {
        final Intent intent = new Intent(activity, WoAppointmentTypeActivity.class);
        IntentHelper.putExtra(intent, INTENT_APPOINTMENT_DATA, appointmentData);
        IntentHelper.putExtra(intent, INTENT_RESULT_HANDLER, resultHandler);

        activity.startActivity(intent);
    }

    @Override
    public DataSource createDataSource(final Intent intent) {
        return new DataSource();
    }

    @Override
    public void createUI() {
        setContentView(R.layout.activity_appointment_type);

        _instruction = (TextView) findViewById(R.id.appointment_type_instruction);
        _type = (RadioGroup) findViewById(R.id.appointment_type_type);
        _timePref = (RadioGroup) findViewById(R.id.appointment_type_time_preference);
    }

    /**
     * Nothing is copied in: the UI holder starts empty, so neither radio group has a checked
     * button on first display.
     */
    @Override
    public void fillDataHolder(UIDataHolder convertedHolder) {
    }

    @Override
    public boolean fillValidationUi(final UIDataHolder holder) {
        // A missing or NOT_APPLICABLE type shows an error and returns false before the base
        // validation runs.
        if (holder.getPteType() == null || PteType.NOT_APPLICABLE == holder.getPteType()) {
            error(R.string.Wo_DlgMsg_SchedulingOptionNotSelected);
            return false;
        }

        return super.fillValidationUi(holder);
    }

    @Override
    public BackButtonStyle getBackButtonStyle() {
        return BackButtonStyle.BACK_CLOSE;
    }

    @Override
    public TitleProvider<? super DataHolder> getTitleProvider() {
        return StaticTitleProvider.fromResId(R.string.Wo_ScrTitle_ReSchedule);
    }

    @Override
    public void init(final Intent intent) {
        super.init(intent);

        _appointment = IntentHelper.getParcelableExtra(intent, INTENT_APPOINTMENT_DATA);
        _resultHandler = IntentHelper.getParcelableExtra(intent, INTENT_RESULT_HANDLER);
    }

    @Override
    public void onFillUIImpl(final DataHolder holder, final UIDataHolder convertedHolder) {
        super.onFillUIImpl(holder, convertedHolder);
        final String instructionPteType = getStringFromResId(R.string.Wo_Value_InstructionAppointmentType);
        final String instructionPteTypeAppointment = getStringFromResId(R.string.Wo_Value_InstructionAppointmentTypeSingleOption);

        String instruction;
        // With several options only the general instruction is shown. With one or none, the
        // single-option text is used, prefixed by the general text and a blank line when that text
        // is not empty, e.g. "A" and "B" give "A\n\nB".
        if (getAvailablePteTypes().size() > 1) {
            instruction = instructionPteType;
        } else {
            instruction = Tools.isEmpty(instructionPteType) ? instructionPteTypeAppointment :
                    getString(LS.fromFormatString("{0}\n\n{1}", instructionPteType, instructionPteTypeAppointment));
        }

        _instruction.setText(instruction);
        // The instruction view is hidden when both texts resolve to empty.
        _instruction.setVisibility(Tools.isEmpty(instruction) ? View.GONE : View.VISIBLE);

        fillTypeView();
        fillTimePrefView();
    }

    private WorkZoneSettings getWorkZoneSettings() {
        // Settings are looked up by the appointment's work zone on every call, not cached.
        return getContext().getWorkZoneSettingsManager().get(_appointment.getWorkZoneId());
    }

    private boolean isCustomScheduleType(final WorkZoneSettings workZoneSettings) {
        // An appointment already sent to a provider is handled like a custom-schedule work zone,
        // which hides the time preference and changes the save path.
        return workZoneSettings.isCustomScheduleType() || _appointment.isSentToProvider();
    }

    @Override
    public void saveImpl(final UIDataHolder data) {
        final AppointmentData appointmentData = SerializationUtils.cloneViaParcel(_appointment);
        appointmentData.setPteType(data.getPteType());

        // Only APPOINTMENT continues to another screen; every other type finishes here through the
        // handler.
        if (PteType.APPOINTMENT == data.getPteType()) {
            BaseGoOneBackNavigation forwardAction;
            // On a custom schedule the time preference is not copied and the time screen opens;
            // otherwise the preference is copied and the slot list opens.
            if (isCustomScheduleType(getWorkZoneSettings())) {
                forwardAction = new ShowAppointmentTimeUiAction(appointmentData, _resultHandler);
            } else {
                appointmentData.setTimePrefType(data.getTimePrefType());
                forwardAction = new ShowSelectAppointmentAction(appointmentData, _resultHandler);
            }
            applyCompoundNavigation(forwardAction);
        } else {
            // The handler receives the copy with only the PteType changed.
            _resultHandler.handleResult(this, appointmentData);
        }
    }

    /**
     * Supplies no data of its own; the reader constructor rebuilds it from a parcel.
     */
    public static class DataSource extends EmptyDataSource<DataHolder> {
        public DataSource() {
        }

        public DataSource(final ParcelReader reader) {
            super(reader);
        }

        @Override
        public DataHolder createEmptyDataHolder() {
            return new DataHolder();
        }
    }

    /**
     * Carries no fields; its only job is to create a fresh UIDataHolder with both selections null.
     */
    public static class DataHolder extends AbstractDataHolder implements IEditDataHolder<UIDataHolder> {
        public DataHolder() {
        }

        private DataHolder(final ParcelReader reader) {
            super(reader);
        }

        public DataHolder(final DataHolder obj) {
            super(obj);
        }

        @Override
        public UIDataHolder createDataHolder(final MibetroContext context, final Intent intent) {
            return new UIDataHolder();
        }
    }

    /**
     * Holds the current type and time preference selections, both of which may be null, and
     * survives parcelling.
     */
    public static class UIDataHolder extends BaseDataHolder {
        private PteType _pteType;
        private TimePrefType _timePrefType;

        public UIDataHolder() {
        }

        public UIDataHolder(final ParcelReader reader) {
            super(reader);

            // Read in the same order writeToParcel writes them; changing one order without the
            // other swaps or corrupts the values.
            _pteType = (PteType) reader.readSerializable();
            _timePrefType = (TimePrefType) reader.readSerializable();
        }

        public PteType getPteType() {
            return _pteType;
        }

        public TimePrefType getTimePrefType() {
            return _timePrefType;
        }

        public void setPteType(PteType pteType) {
            _pteType = pteType;
        }

        public void setTimePrefType(TimePrefType timePrefType) {
            _timePrefType = timePrefType;
        }

        @Override
        public void writeToParcel(ParcelWriter writer) {
            super.writeToParcel(writer);

            writer.writeSerializable(_pteType);
            writer.writeSerializable(_timePrefType);
        }
    }

    /**
     * Forward navigation to the slot list; it keeps the appointment copy and handler so it can be
     * parcelled and run later.
     */
    public static class ShowSelectAppointmentAction extends BaseGoOneBackNavigation {
        private final AppointmentData _appointment;
        private final ActivityResultHandler<AppointmentData> _resultHandler;

        public ShowSelectAppointmentAction(final AppointmentData appointment, final ActivityResultHandler<AppointmentData> resultHandler) {
            _appointment = appointment;
            _resultHandler = resultHandler;
        }

        public ShowSelectAppointmentAction(ParcelReader reader) {
            super(reader);
            // Reads fields in the order writeToParcel writes them: appointment first, then
            // handler.
            _appointment = reader.readMibetroParcelable();
            _resultHandler = reader.readMibetroParcelable();
        }

        @Override
        public CompoundNavigation.NavigationKind doForwardNavigation(final BaseActivity activity) {
            // Opens the slot list with the same handler, so the final result reaches the original
            // caller, and reports that forward navigation is done.
            WoAppointmentSlotsListActivity.show(activity, _appointment, _resultHandler);
            return CompoundNavigation.NavigationKind.ForwardNavigationDone;
        }

        @Override
        public void writeToParcel(ParcelWriter writer) {
            super.writeToParcel(writer);
            writer.writeMibetroParcelable(_appointment);
            writer.writeMibetroParcelable(_resultHandler);
        }
    }

    /**
     * Forward navigation to the time screen used on custom schedules; it is parcelled the same way
     * as ShowSelectAppointmentAction.
     */
    public static class ShowAppointmentTimeUiAction extends BaseGoOneBackNavigation {
        private final AppointmentData _appointment;
        private final ActivityResultHandler<AppointmentData> _resultHandler;

        public ShowAppointmentTimeUiAction(final AppointmentData appointment, final ActivityResultHandler<AppointmentData> resultHandler) {
            _appointment = appointment;
            _resultHandler = resultHandler;
        }

        public ShowAppointmentTimeUiAction(ParcelReader reader) {
            super(reader);
            // Reads fields in the order writeToParcel writes them: appointment first, then
            // handler.
            _appointment = reader.readMibetroParcelable();
            _resultHandler = reader.readMibetroParcelable();
        }

        @Override
        public CompoundNavigation.NavigationKind doForwardNavigation(final BaseActivity activity) {
            // Opens the time screen with the same handler, so the final result reaches the
            // original caller, and reports that forward navigation is done.
            WoAppointmentTimeActivity.show(activity, _appointment, _resultHandler);
            return CompoundNavigation.NavigationKind.ForwardNavigationDone;
        }

        @Override
        public void writeToParcel(ParcelWriter writer) {
            super.writeToParcel(writer);
            writer.writeMibetroParcelable(_appointment);
            writer.writeMibetroParcelable(_resultHandler);
        }
    }
}
