/*
 * Runs the appointment step of the work order creation wizard. start opens
 * WoAppointmentTypeActivity, and the chosen AppointmentData comes back through a
 * SimpleWizardActivityResultHandler bound to this step. ResultHandler sends an
 * UpdateAppointmentMessage online for a clone of the wizard data. If the server rejects the date
 * as a blackout date, the user only sees an alert. Any other outcome copies the returned wizard
 * and UI state into the clone and hands it to the parent handler.
 */
package com.mibetro.customerportal.ui.createwo.steps;

import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.common.ui.delegatedactions.DelegatedUIAction;
import com.mibetro.corrigonet.wizard.AbstractStep;
import com.mibetro.corrigonet.wizard.AbstractStepResultHandler;
import com.mibetro.customerportal.R;
import com.mibetro.customerportal.network.ServerErrorCode;
import com.mibetro.customerportal.network.ServerException;
import com.mibetro.customerportal.network.ServerExceptionHelper;
import com.mibetro.customerportal.network.json.JsonNodeWriter;
import com.mibetro.customerportal.ui.createwo.BaseUpdateWizardStateMessage;
import com.mibetro.customerportal.ui.createwo.CreateWoDataHolder;
import com.mibetro.customerportal.ui.createwo.SimpleWizardActivityResultHandler;
import com.mibetro.customerportal.ui.wo.appointment.AppointmentData;
import com.mibetro.customerportal.ui.wo.appointment.CreateWoAppointmentData;
import com.mibetro.customerportal.ui.wo.appointment.WoAppointmentTypeActivity;
import com.fasterxml.jackson.databind.JsonNode;

public class AppointmentStep extends AbstractStep<CreateWoDataHolder, AppointmentData> {

    public AppointmentStep() {
    }

    /**
     * Rebuilds the step from a parcel; all state reading is left to the base class.
     */
    public AppointmentStep(ParcelReader parcelReader) {
        super(parcelReader);
    }

    @Override
    public DelegatedUIAction<BaseActivity> start(DataSourceLoadingContext context) {
        return new DelegatedUIAction<BaseActivity>() {
            @Override
            public void showUI(BaseActivity activity) {
                // The screen gets a CreateWoAppointmentData built from the current wizard data,
                // and its result is routed back to this step.
                WoAppointmentTypeActivity.show(
                        activity,
                        new CreateWoAppointmentData(getWizardData()),
                        new SimpleWizardActivityResultHandler<AppointmentData>(AppointmentStep.this));
            }
        };
    }

    /**
     * Request to the RescheduleNewWorkOrder web method that adds the chosen appointment to the
     * base wizard-state payload. Once sent, the base class exposes the updated wizard and UI
     * state.
     */
    public final static class UpdateAppointmentMessage extends BaseUpdateWizardStateMessage {

        private final AppointmentData appointment;
        /**
         * Stays false unless handleError saw the blackout-date code as the only error.
         */
        private boolean isWorkOrderDateMustNotBeBlackoutDateError;

        public UpdateAppointmentMessage(CreateWoDataHolder wizardData, AppointmentData appointment) {
            super(wizardData);
            this.appointment = appointment;
        }

        @Override
        public void fillRequest(JsonNodeWriter writer) {
            super.fillRequest(writer);

            // The appointment type is always written, so getPteType must not return null here.
            writer.put("appointmentType", appointment.getPteType().getId());
            // Optional fields are written only when set. A null scheduled date is left out, and an
            // employee id or window bound of zero or less counts as absent. For example, an
            // employeeId of 0 produces no "employeeId" key.
            if (appointment.getScheduledDate() != null) {
                writer.putDateUtc("scheduleDateUtc", appointment.getScheduledDate().getDateUtc());
            }
            if (appointment.getEmployeeId() > 0) {
                writer.put("employeeId", appointment.getEmployeeId());
            }
            if (appointment.getAppointmentWindowStartUtc() > 0) {
                writer.putDateUtc("appointmentWindowStartUtc", appointment.getAppointmentWindowStartUtc());
            }
            if (appointment.getAppointmentWindowEndUtc() > 0) {
                writer.putDateUtc("appointmentWindowEndUtc", appointment.getAppointmentWindowEndUtc());
            }
        }

        @Override
        public String getWebMethodName() {
            return "RescheduleNewWorkOrder";
        }

        @Override
        public void handleError(ServerException exception, JsonNode data) {
            // Only an error set made up entirely of the blackout-date code is absorbed here; a mix
            // with any other code goes to the base handling.
            if (ServerExceptionHelper.hasSomeOfListedErrorsAndNoOthers(exception,
                    ServerErrorCode.WORK_ORDER_DATE_MUST_NOT_BE_BLACKOUT_DATE)) {
                isWorkOrderDateMustNotBeBlackoutDateError = true;
                // Returning without calling super records the error as a flag, so ResultHandler
                // can turn it into an alert.
                return;
            }
            super.handleError(exception, data);
        }

        public boolean isWorkOrderDateMustNotBeBlackoutDateError() {
            return isWorkOrderDateMustNotBeBlackoutDateError;
        }
    }

    static public class ResultHandler extends AbstractStepResultHandler<CreateWoDataHolder, AppointmentData> {

        public ResultHandler() {
        }

        public ResultHandler(ParcelReader parcelReader) {
            super(parcelReader);
        }

        @Override
        public DelegatedUIAction<BaseActivity> handleResult(DataSourceLoadingContext context, AppointmentData appointment, boolean isAutoCompleted) {
            // All changes go to the object returned by getWizardDataClone, and only that object is
            // handed on.
            final CreateWoDataHolder wizardData = getWizardDataClone();

            final UpdateAppointmentMessage message = new UpdateAppointmentMessage(wizardData, appointment);
            // The blackout flag is read right after this call, so this code relies on handleError
            // having run before sendMessageOnline returns.
            context.sendMessageOnline(message);

            // In the blackout case only an alert is returned; the parent handler is not called and
            // the returned state is not applied.
            if (message.isWorkOrderDateMustNotBeBlackoutDateError()) {
                return new DelegatedUIAction<BaseActivity>() {
                    @Override
                    public void showUI(BaseActivity activity) {
                        activity.alert(R.string.Wo_Validation_BlackoutDateCannotBeUsedForScheduling);
                    }
                };
            }

            // The server state is copied into the clone before it goes up. isAutoCompleted is
            // passed as false whatever value came in.
            wizardData.updateWoWizardState(message.getWoWizardState(), message.getUiState());
            return getParentHandler().handleResult(context, wizardData, false);
        }

    }
}
