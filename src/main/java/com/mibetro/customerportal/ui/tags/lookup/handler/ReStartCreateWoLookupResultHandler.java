/*
 * Handles the result of scanning a tag again inside the create-work-order wizard. The scan is
 * rejected with an error alert when the wizard is finished and the asset's work zone differs from
 * the current one, or in the add-item scenario when the asset has limited access. Otherwise
 * ContinueCreateWoWizardAction restarts the drill-down with the new asset and a work zone wrapper
 * built from the current one and the result's zone. For conference-room tags a dialog offers that
 * action or opening the room's URL in a browser. Both classes parcel their fields and read them
 * back in write order.
 */
package com.mibetro.customerportal.ui.tags.lookup.handler;

import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.core.ActivityWithDataSource;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.core.SimpleActivityAction;
import com.mibetro.corrigonet.wizard.AbstractStep;
import com.mibetro.customerportal.R;
import com.mibetro.customerportal.ui.createwo.CreateWoWizard;
import com.mibetro.customerportal.ui.createwo.ReStartDrillDownWithTagNavigation;
import com.mibetro.customerportal.ui.createwo.WoItemDataHolder;
import com.mibetro.customerportal.ui.createwo.WorkZoneWrapper;
import com.mibetro.customerportal.ui.dialogs.IntelSupportTypeDialog;
import com.mibetro.customerportal.ui.login.ShowIntelConfRoomUrlInBrowser;
import com.mibetro.customerportal.ui.tags.lookup.result.CreateWoTagLookupResult;

public class ReStartCreateWoLookupResultHandler extends TagLookupResultHandler<ActivityWithDataSource<?,?>, CreateWoTagLookupResult> {

        private final AbstractStep<WoItemDataHolder, ?> _wizardStep;

        private final WorkZoneWrapper _workZoneWrapper;

        /**
         * Reads base state, then the wizard step, then the work zone wrapper, the order
         * writeToParcel uses.
         */
        private ReStartCreateWoLookupResultHandler(ParcelReader in) {
            super(in);
            _wizardStep = in.readMibetroParcelable();
            _workZoneWrapper = in.readMibetroParcelable();
        }

        public ReStartCreateWoLookupResultHandler(AbstractStep<WoItemDataHolder, ?> wizardStep, WorkZoneWrapper workZoneWrapper) {
            super();
            _wizardStep = wizardStep;
            _workZoneWrapper = workZoneWrapper;
        }

        @Override
        public void handleResult(CreateWoTagLookupResult result, ActivityWithDataSource<?,?> fromActivity) {
            CreateWoWizard.Config wiConfig = _wizardStep.getWizardData().getConfig();
            // True only when the wizard is finished and the scanned asset's work zone server ID
            // differs from the current zone's.
            boolean restartRequired = wiConfig.isWizardFinished() && result.getWorkZone().getServerId() != _workZoneWrapper.getWorkZone().getServerId();
            // True in the add-item scenario when the scanned asset has limited access; this case
            // is also rejected with the alert below.
            boolean canBeAddedToWoItem = wiConfig.isAddItemScenario() && result.getCurrentAsset().isLimitedAccess();
            if (restartRequired || canBeAddedToWoItem)
                fromActivity.alert(LS.fromResId(R.string.Cmn_DlgTitle_Error), LS.fromResId(R.string.CreateWo_DlgMsg_AssetCantBeAdded));
            else {
                // Built before the branch so the conference-room dialog and the direct path run
                // the same continuation.
                ContinueCreateWoWizardAction action = new ContinueCreateWoWizardAction(_wizardStep, _workZoneWrapper, result);
                // Conference-room tags let the user choose between continuing the wizard and
                // opening the room's URL in a browser.
                if (result.getTagData().isIntelConfRoom()) {
                    fromActivity.showDialog(new IntelSupportTypeDialog(action, new ShowIntelConfRoomUrlInBrowser(result.getTagData())));
                }
                else
                    action.onAction(fromActivity);
            }
        }

        @Override
        public void writeToParcel(ParcelWriter out) {
            // Write order must match the parcel constructor: base, wizard step, work zone wrapper.
            super.writeToParcel(out);
            out.writeMibetroParcelable(_wizardStep);
            out.writeMibetroParcelable(_workZoneWrapper);
        }

        /**
         * Parcelable action that carries the wizard step, current work zone wrapper and lookup
         * result so the drill-down restart can run later from a dialog.
         */
        public static class ContinueCreateWoWizardAction extends SimpleActivityAction<BaseActivity> {

            private final AbstractStep<WoItemDataHolder, ?> _wizardStep;

            private final WorkZoneWrapper _workZoneWrapper;

            private final CreateWoTagLookupResult _lookupResult;

            public ContinueCreateWoWizardAction(AbstractStep<WoItemDataHolder, ?> wizardStep, WorkZoneWrapper workZoneWrapper, CreateWoTagLookupResult lookupResult) {
                super();
                _wizardStep = wizardStep;
                _workZoneWrapper = workZoneWrapper;
                _lookupResult = lookupResult;
            }

            /**
             * Reads base state, wizard step, work zone wrapper and lookup result in the order
             * writeToParcel writes them.
             */
            private ContinueCreateWoWizardAction(ParcelReader in) {
                super(in);
                _wizardStep = in.readMibetroParcelable();
                _workZoneWrapper = in.readMibetroParcelable();
                _lookupResult = in.readMibetroParcelable();
            }

            @Override
            public void onAction(BaseActivity fromActivity) {
                // A new wrapper combines the current wrapper with the result's work zone on each
                // call; the stored field is not reassigned.
                WorkZoneWrapper tmpWorkZoneWrapper = new WorkZoneWrapper(_workZoneWrapper, _lookupResult.getWorkZone());
                fromActivity.applyCompoundNavigation(new ReStartDrillDownWithTagNavigation<>(_wizardStep, tmpWorkZoneWrapper, _lookupResult));
            }

            @Override
            public void writeToParcel(ParcelWriter out) {
                // Write order must match the private parcel constructor.
                super.writeToParcel(out);
                out.writeMibetroParcelable(_wizardStep);
                out.writeMibetroParcelable(_workZoneWrapper);
                out.writeMibetroParcelable(_lookupResult);
            }
        }

    }
