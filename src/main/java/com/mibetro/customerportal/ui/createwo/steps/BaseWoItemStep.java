/*
 * Merges one edited work order item back into the whole work order wizard.
 * BaseResultHandler.handleResult takes a finished WoItemDataHolder and a clone of the
 * CreateWoDataHolder. It reloads custom fields if the work zone changed, copies the zone and key,
 * lets a subclass apply the item change, raises the drill-down flag, and then starts ContactStep
 * or returns to the parent handler. ResultHandler only stores the item and is the only subclass
 * that can lead to ContactStep. AddResultHandler and DeleteResultHandler send a matching server
 * message and apply the returned state. UpdateResultHandler does the same unless it recalculates
 * the wizard state instead.
 */
package com.mibetro.customerportal.ui.createwo.steps;

import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.common.ui.delegatedactions.DelegatedUIAction;
import com.mibetro.corrigonet.wizard.AbstractStep;
import com.mibetro.corrigonet.wizard.AbstractStepResultHandler;
import com.mibetro.customerportal.network.json.JsonNodeWriter;
import com.mibetro.customerportal.ui.createwo.BaseUpdateWizardStateMessage;
import com.mibetro.customerportal.ui.createwo.CreateWoDataHolder;
import com.mibetro.customerportal.ui.createwo.CreateWoWizard;
import com.mibetro.customerportal.ui.createwo.WoItemDataHolder;
import com.mibetro.customerportal.ui.createwo.WorkZoneWrapper;

public abstract class BaseWoItemStep extends AbstractStep<CreateWoDataHolder, WoItemDataHolder> {

    public BaseWoItemStep() {
    }

    public BaseWoItemStep(ParcelReader parcelReader) {
        super(parcelReader);
    }

    public static abstract class BaseResultHandler extends AbstractStepResultHandler<CreateWoDataHolder, WoItemDataHolder> {

        public BaseResultHandler() {
        }

        public BaseResultHandler(ParcelReader parcelReader) {
            super(parcelReader);
        }

        /**
         * Declared final so every item handler shares the same merge order; subclasses change only
         * the two abstract hooks.
         */
        @Override
        final public DelegatedUIAction<BaseActivity> handleResult(DataSourceLoadingContext ctx, WoItemDataHolder woItemDataHolder, boolean isAutoCompleted) {
            final CreateWoDataHolder wizardData = getWizardDataClone();
            final WorkZoneWrapper workZoneWrapper = woItemDataHolder.getWorkZoneWrapper();
            // The comparison must run before setWorkZoneWrapper on the line below. Once the zone
            // is set, isSameWorkZone would always hold and the custom fields would never be
            // reloaded.
            if (!wizardData.isSameWorkZone(workZoneWrapper)) {
                wizardData.setWoCustomFields(CreateWoWizard.loadWoCustomFields(ctx, workZoneWrapper));
            }
            wizardData.setWorkZoneWrapper(workZoneWrapper);
            wizardData.setWoKey(woItemDataHolder.getWoKey());

            // The hook runs after the zone and key are in place, so any message it builds sees
            // them. It also runs before the drill-down flag is raised, so UpdateResultHandler
            // reads the wizard's previous flag.
            handleResultImpl(ctx, wizardData, woItemDataHolder);
            // The wizard flag is only ever switched on here, never off. An item flag of true with
            // a wizard flag of false gives true, and an item flag of false leaves the wizard flag
            // as it was.
            if (woItemDataHolder.getConfig().isDrillDownWizard() && !wizardData.getConfig().isDrillDownWizard()) {
                wizardData.getConfig().setDrillDownWizard(woItemDataHolder.getConfig().isDrillDownWizard());
            }

            if (showContactStep(ctx, wizardData)) {
                return startNextStep(
                        ctx,
                        ContactStep.class,
                        ContactStep.ResultHandler.class,
                        wizardData);
            } else {
                // isAutoCompleted is passed through unchanged when there is no contact step.
                return getParentHandler().handleResult(ctx, wizardData, isAutoCompleted);
            }
        }

        /**
         * Applies the item change to wizardData; it may also send server messages and update the
         * wizard state.
         */
        public abstract void handleResultImpl(DataSourceLoadingContext ctx, CreateWoDataHolder wizardData, WoItemDataHolder woItemDataHolder);

        /**
         * Decides whether ContactStep runs before control returns to the parent handler.
         */
        public abstract boolean showContactStep(DataSourceLoadingContext ctx, CreateWoDataHolder wizardData);

    }

    /**
     * Plain item handler: it stores the item and leaves the contact-step decision to
     * ContactStep.isContactStepRequired.
     */
    static public class ResultHandler extends BaseResultHandler {

        public ResultHandler() {
        }

        private ResultHandler(ParcelReader parcelReader) {
            super(parcelReader);
        }

        @Override
        public void handleResultImpl(DataSourceLoadingContext ctx, CreateWoDataHolder wizardData, WoItemDataHolder woItemDataHolder) {
            wizardData.setWoItem(woItemDataHolder);
        }

        @Override
        public boolean showContactStep(DataSourceLoadingContext ctx, CreateWoDataHolder wizardData) {
            return ContactStep.isContactStepRequired(ctx, wizardData);
        }
    }

    /**
     * Adds a new item, registers it on the server and never shows the contact step.
     */
    static public class AddResultHandler extends BaseResultHandler {

        public AddResultHandler() {
        }

        private AddResultHandler(ParcelReader parcelReader) {
            super(parcelReader);
        }

        @Override
        public void handleResultImpl(DataSourceLoadingContext ctx, CreateWoDataHolder wizardData, WoItemDataHolder woItemDataHolder) {
            wizardData.setWoItem(woItemDataHolder);

            final AddWoItemMessage message = new AddWoItemMessage(wizardData,
                    woItemDataHolder.getAssetId(),
                    woItemDataHolder.getTaskId(),
                    woItemDataHolder.getDescription()
            );
            ctx.sendMessageOnline(message);
            // The state the server returns replaces the wizard state in the clone.
            wizardData.updateWoWizardState(message.getWoWizardState(), message.getUiState());
        }

        @Override
        public boolean showContactStep(DataSourceLoadingContext ctx, CreateWoDataHolder wizardData) {
            return false;
        }
    }

    static public class UpdateResultHandler extends BaseResultHandler {

        public UpdateResultHandler() {
        }

        private UpdateResultHandler(ParcelReader parcelReader) {
            super(parcelReader);
        }

        @Override
        public void handleResultImpl(DataSourceLoadingContext ctx, CreateWoDataHolder wizardData, WoItemDataHolder woItemDataHolder) {
            //check whether we update asset/task for created wo
            final boolean reCalculateWizardData = !wizardData.getConfig().isDrillDownWizard() &&
                    wizardData.getConfig().isWizardFinished() && (
                    wizardData.getSingleWoItemDataHolder().getAssetId() != woItemDataHolder.getAssetId() ||
                            wizardData.getSingleWoItemDataHolder().getTaskId() != woItemDataHolder.getTaskId());

            // The item is replaced only after the comparison above, which reads the old single
            // item. Once replaced, the ids would always match. For example, a finished
            // non-drill-down wizard whose old asset is 5 and new asset is 7 gets recalculated.
            wizardData.setWoItem(woItemDataHolder);

            if (reCalculateWizardData) {
                // In this case the whole wizard state is recalculated and no UpdateWoItemMessage
                // is sent.
                CreateWoWizard.WizardResultHandler.reCalculateWizardState(ctx, wizardData);
            } else {
                // The item is identified to the server by its local wizard id.
                final UpdateWoItemMessage message = new UpdateWoItemMessage(
                        wizardData,
                        woItemDataHolder.getLocalWizardId(),
                        woItemDataHolder.getAssetId(),
                        woItemDataHolder.getTaskId(),
                        woItemDataHolder.getDescription()
                );
                ctx.sendMessageOnline(message);
                wizardData.updateWoWizardState(message.getWoWizardState(), message.getUiState());
            }
        }

        @Override
        public boolean showContactStep(DataSourceLoadingContext ctx, CreateWoDataHolder wizardData) {
            return false;
        }
    }

    static public class DeleteResultHandler extends BaseResultHandler {

        public DeleteResultHandler() {
        }

        private DeleteResultHandler(ParcelReader parcelReader) {
            super(parcelReader);
        }

        @Override
        public void handleResultImpl(DataSourceLoadingContext ctx, CreateWoDataHolder wizardData, WoItemDataHolder woItemDataHolder) {
            // The item is removed locally before the server call, so the message is built from the
            // already reduced wizard data.
            wizardData.deleteWoItem(woItemDataHolder);

            final BaseUpdateWizardStateMessage message = new DeleteWoItemMessage(wizardData,
                    woItemDataHolder.getLocalWizardId()
            );
            ctx.sendMessageOnline(message);

            wizardData.updateWoWizardState(message.getWoWizardState(), message.getUiState());
        }

        @Override
        public boolean showContactStep(DataSourceLoadingContext ctx, CreateWoDataHolder wizardData) {
            return false;
        }
    }

    /**
     * Sends the asset id, task id and description to AddWoItem. All three are always written, even
     * a task id of zero.
     */
    public static class AddWoItemMessage extends BaseUpdateWizardStateMessage {
        private final int _assetId;
        private final int _taskId;
        private final String _description;

        public AddWoItemMessage(CreateWoDataHolder wizardData, int assetId, int taskId, String description) {
            super(wizardData);
            _assetId = assetId;
            _taskId = taskId;
            _description = description;
        }

        @Override
        public void fillRequest(JsonNodeWriter requestWriter) {
            super.fillRequest(requestWriter);
            requestWriter.put("assetId", _assetId);
            requestWriter.put("taskId", _taskId);
            requestWriter.put("taskDescription", _description);
        }

        @Override
        public String getWebMethodName() {
            return "AddWoItem";
        }
    }

    /**
     * Reuses the add fields and appends the item id, sending them to UpdateWoItem instead.
     */
    public static final class UpdateWoItemMessage extends AddWoItemMessage {
        private final int _id;

        public UpdateWoItemMessage(CreateWoDataHolder wizardData, int id, int assetId, int taskId, String description) {
            super(wizardData, assetId, taskId, description);
            _id = id;
        }

        @Override
        public void fillRequest(JsonNodeWriter requestWriter) {
            super.fillRequest(requestWriter);
            requestWriter.put("id", _id);
        }

        @Override
        public String getWebMethodName() {
            return "UpdateWoItem";
        }
    }

    /**
     * Tells DeleteWoItem which item to remove, by its id, along with the base wizard-state fields.
     */
    public final static class DeleteWoItemMessage extends BaseUpdateWizardStateMessage {
        private final int _id;

        public DeleteWoItemMessage(CreateWoDataHolder wizardData, int id) {
            super(wizardData);
            _id = id;
        }

        @Override
        public void fillRequest(JsonNodeWriter requestWriter) {
            super.fillRequest(requestWriter);
            requestWriter.put("id", _id);
        }

        @Override
        public String getWebMethodName() {
            return "DeleteWoItem";
        }
    }
}
