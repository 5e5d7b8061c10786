package com.mibetro.customerportal.ui.createwo;

import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.common.ui.delegatedactions.BaseSimpleTargetNavigation;
import com.mibetro.common.ui.delegatedactions.CompoundNavigation;
import com.mibetro.common.ui.delegatedactions.DelegatedUIAction;
import com.mibetro.corrigonet.staticdata.ContactPreferences;
import com.mibetro.corrigonet.staticdata.CustomFieldsMode;
import com.mibetro.corrigonet.staticdata.Priority;
import com.mibetro.corrigonet.wizard.AbstractStep;
import com.mibetro.corrigonet.wizard.AbstractStepResultHandler;
import com.mibetro.customerportal.ui.createwo.nte.NteWarningData;
import com.mibetro.customerportal.ui.createwo.review.CalculateServerWizardStateMessage;
import com.mibetro.customerportal.ui.createwo.review.ContactCustomFieldsListMessage;
import com.mibetro.customerportal.ui.createwo.review.CreateWoReviewActivity;
import com.mibetro.customerportal.ui.createwo.review.WoCustomFieldsListMessage;
import com.mibetro.customerportal.ui.createwo.steps.AssetDrillDownStep;
import com.mibetro.customerportal.ui.createwo.steps.BaseWoItemStep;
import com.mibetro.customerportal.ui.createwo.steps.GetLocationStep;
import com.mibetro.customerportal.ui.createwo.warranty.ActiveWarrantiesWarningData;
import com.mibetro.customerportal.ui.customfields.CustomFieldsList;
import com.mibetro.customerportal.ui.tags.lookup.result.CreateWoTagLookupResult;

/**
 * Root step of the create-work-order wizard. It carries one CreateWoDataHolder through the
 * location and item steps (GetLocationStep, ConfirmLocationStep, then the drill-down or search
 * item steps) and, once the first item is complete, creates the draft on the server and opens the
 * review screen. A wizard started from a scanned tag goes straight to the drill-down at the
 * tag's asset.
 */
public class CreateWoWizard extends AbstractStep<CreateWoDataHolder, CreateWoDataHolder> {
    private final CreateWoTagLookupResult _lookupResult;

    /**
     * Base fields first, then the lookup result, matching writeToParcel.
     */
    private CreateWoWizard(ParcelReader reader) {
        super(reader);
        _lookupResult = reader.readMibetroParcelable();
    }

    public CreateWoWizard() {
        _lookupResult = null;
    }

    private CreateWoWizard(CreateWoTagLookupResult lookupResult) {
        _lookupResult = lookupResult;
    }

    @Override
    public DelegatedUIAction<BaseActivity> start(DataSourceLoadingContext ctx) {
        final CreateWoDataHolder wizardData = getWizardData();
        if (_lookupResult == null) {
            // The location steps come first; they get the same holder, so their choices end up in
            // the wizard result.
            return startChildStep(ctx, GetLocationStep.class, GetLocationStep.ResultHandler.class, wizardData);
        }

        // The tag already gave the location and the asset: the drill-down starts at that asset,
        // and the finished item is applied by the same handler DrillDownWoItemStep would use.
        final BaseWoItemStep.ResultHandler woItemHandler = new BaseWoItemStep.ResultHandler();
        woItemHandler.init(wizardData, getHandler());
        return startStep(ctx, AssetDrillDownStep.class, AssetDrillDownStep.ResultHandler.class,
                wizardData.createDrillDownWoItemDataHolder(wizardData.getWorkZoneWrapper(), _lookupResult),
                woItemHandler);
    }

    /**
     * Starts the wizard in the request method the theme names as default.
     */
    public static DelegatedUIAction<BaseActivity> startWizard(
            Class<? extends BaseActivity> sourceActivity, DataSourceLoadingContext ctx,
            WorkZoneWrapper workZoneWrapper) {
        return startWizard(sourceActivity, ctx, workZoneWrapper,
                ctx.getThemeSettings().isDrillDownWizardByDefault());
    }

    /**
     * A null work zone makes GetLocationStep find the best location.
     */
    public static DelegatedUIAction<BaseActivity> startWizard(
            Class<? extends BaseActivity> sourceActivity, DataSourceLoadingContext ctx,
            WorkZoneWrapper workZoneWrapper, boolean isDrillDownWizard) {
        // The source activity goes into the config because ShowReviewNavigation and the restart
        // navigations later read it from there as their navigation target.
        final CreateWoDataHolder wizardData = newWizardData(ctx, new CreateWoConfig(sourceActivity, isDrillDownWizard), workZoneWrapper);

        return startStep(ctx, CreateWoWizard.class, WizardResultHandler.class, wizardData, null);
    }

    /**
     * Starts a drill-down wizard at the asset found for a scanned tag.
     */
    public static DelegatedUIAction<BaseActivity> startWizard(
            Class<? extends BaseActivity> sourceActivity, DataSourceLoadingContext ctx,
            WorkZoneWrapper workZoneWrapper, CreateWoTagLookupResult lookupResult) {
        final CreateWoDataHolder wizardData = newWizardData(ctx, new CreateWoConfig(sourceActivity, true), workZoneWrapper);

        // Built by hand rather than through startStep, which cannot pass the lookup result.
        final WizardResultHandler handler = new WizardResultHandler();
        handler.init(wizardData, null);
        final CreateWoWizard wizard = new CreateWoWizard(lookupResult);
        wizard.init(wizardData, handler);
        return wizard.start(ctx);
    }

    /**
     * The request's contact starts as the user, with the name and contact-at held since login.
     */
    private static CreateWoDataHolder newWizardData(DataSourceLoadingContext ctx, CreateWoConfig config,
            WorkZoneWrapper workZoneWrapper) {
        final CreateWoDataHolder wizardData = new CreateWoDataHolder(config, ctx.getUserData().getUserId(), workZoneWrapper);
        final ContactPreferences contact = ctx.getStaticData().getContactPreferences();
        wizardData.setContactName(contact.getUserName());
        wizardData.setContactAt(contact.getDefaultContactAt());
        return wizardData;
    }

    public static CustomFieldsList loadWoCustomFields(DataSourceLoadingContext ctx, WorkZoneWrapper workZoneWrapper) {
        final WoCustomFieldsListMessage message = new WoCustomFieldsListMessage(workZoneWrapper);
        ctx.sendMessageOnline(message);
        return new CustomFieldsList(message.getList());
    }

    @Override
    public void writeToParcel(ParcelWriter writer) {
        super.writeToParcel(writer);
        writer.writeMibetroParcelable(_lookupResult);
    }

    /**
     * Receives the wizard data whenever a step sequence ends. The first time, it creates the draft
     * on the server and loads the custom fields; every time, it opens the review screen.
     */
    public static class WizardResultHandler extends AbstractStepResultHandler<CreateWoDataHolder, CreateWoDataHolder> {

        public WizardResultHandler() {
        }

        private WizardResultHandler(ParcelReader reader) {
            super(reader);
        }

        /**
         * Sends the contact and items to ReviewAndConfirmWorkOrder and takes the returned wizard
         * and UI state, including the contact as the server defines it.
         */
        public static void reCalculateWizardState(DataSourceLoadingContext ctx, CreateWoDataHolder wizardData) {
            final CalculateServerWizardStateMessage message = new CalculateServerWizardStateMessage(wizardData);
            ctx.sendMessageOnline(message);
            wizardData.updateWoWizardState(message.getWoWizardState(), message.getUiState());
            wizardData.resetContactToDefinedByServer();
        }

        @Override
        public DelegatedUIAction<BaseActivity> handleResult(DataSourceLoadingContext ctx,
                final CreateWoDataHolder result, boolean isForward) {
            final Config config = result.getConfig();
            if (!config.isWizardFinished()) {
                // The update messages of the later steps need the state this first call returns.
                reCalculateWizardState(ctx, result);
                // BaseWoItemStep loads the fields only when an item changes the work zone.
                if (result.getWoCustomFields() == null) {
                    result.setWoCustomFields(loadWoCustomFields(ctx, result.getWorkZoneWrapper()));
                }
                if (ctx.getThemeSettings().getContactCustomFieldsModeInCreateWo() != CustomFieldsMode.NONE) {
                    final ContactCustomFieldsListMessage message = new ContactCustomFieldsListMessage();
                    ctx.sendMessageOnline(message);
                    result.setContactCustomFields(new CustomFieldsList(message.getList()));
                }
                config.setWizardFinished(true);
            }
            // An added item is complete once it gets here, so the review no longer offers to
            // cancel it.
            config.setAddItemScenario(false);
            config.setCanCancelItem(false);
            // The review's schedule row reads the settings of the request's work zone.
            ctx.getContext().getWorkZoneSettingsManager().loadIfMissing(result.getWorkZoneWrapper().getWorkZone().getServerId());
            // The review's warranty and NTE checks warn from the state as it is now.
            result.setActiveWarrantiesWarningData(new ActiveWarrantiesWarningData(result.getUiState().isPossibleWarranties(), result.getAssetIds()));
            result.setNteWarningData(new NteWarningData(result.getUiState()));
            // isForward is ignored, so every result leads to the review screen.
            return container -> container.applyCompoundNavigation(new ShowReviewNavigation(result));
        }
    }

    /**
     * Wizard mode and state flags shared by every holder of one wizard run.
     */
    public interface Config extends MibetroParcelable {
        Class<? extends BaseActivity> getSourceActivityClass();

        boolean isDrillDownWizard();

        void setDrillDownWizard(boolean isDrillDownWizard);

        boolean isWizardFinished();

        void setWizardFinished(boolean isWizardFinished);

        boolean isEditDescriptionScenario();

        void setEditDescriptionScenario(boolean isEditDescriptionScenario);

        boolean isAutoDisambiguateAsset();

        void setAutoDisambiguateAsset(boolean isAutoDisambiguateAsset);

        boolean isEmergencyWarningDismissedByUser();

        void setEmergencyWarningDismissedByUser(boolean isEmergencyWarningDismissedByUser);

        boolean isCanCancelItem();

        void setCanCancelItem(boolean canCancelItem);

        boolean isAddItemScenario();

        void setAddItemScenario(boolean isAddItemScenario);

        Priority getDefaultEscalationPriority();

        void setDefaultEscalationPriority(Priority priority);

        Priority getDefaultDeEscalationPriority();

        void setDefaultDeEscalationPriority(Priority priority);
    }

    /**
     * Navigation that opens CreateWoReviewActivity from the activity that started the wizard.
     */
    public static class ShowReviewNavigation extends BaseSimpleTargetNavigation {
        private final CreateWoDataHolder _wizardData;

        private ShowReviewNavigation(ParcelReader in) {
            super(in);
            // This must read in the same order writeToParcel writes: base fields first, then the
            // holder.
            _wizardData = in.readMibetroParcelable();
        }

        public ShowReviewNavigation(CreateWoDataHolder wizardData) {
            // The target is the source activity class stored in the holder's config.
            super(wizardData.getConfig().getSourceActivityClass());
            _wizardData = wizardData;
        }

        @Override
        public CompoundNavigation.NavigationKind doForwardNavigation(BaseActivity container) {
            CreateWoReviewActivity.show(container, _wizardData);
            return CompoundNavigation.NavigationKind.ForwardNavigationDone;
        }

        @Override
        public void writeToParcel(ParcelWriter out) {
            super.writeToParcel(out);
            out.writeMibetroParcelable(_wizardData);
        }
    }
}
