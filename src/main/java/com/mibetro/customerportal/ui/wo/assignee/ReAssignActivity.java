/*
 * Shows a confirmation screen for reassigning a work order, listing the current and newly chosen
 * assignee and, when the user may see it, the current and server-recalculated NTE. The wizard data
 * travels in the launching intent: show writes it and init reads it back. DataSource is built from
 * that data and runs an online NTE check when it is enabled, storing the new NTE, the
 * recalculation state and the authorization limit in DataHolder. onFillUI fills the controls, lets
 * the user pick another assignee through AssigneeStep, and on first fill runs ShowWarningsAction.
 * Saving passes the assignee and recalculation state to the wizard's handler as a ReAssignResult.
 */
package com.mibetro.customerportal.ui.wo.assignee;

import android.content.Intent;
import android.view.View;

import com.mibetro.common.core.BaseContext;
import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.IntentHelper;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.asynctask.DelegatedUIActionAsyncTask;
import com.mibetro.common.ui.controls.SafeClickListener;
import com.mibetro.common.ui.core.ActivityWithDataSource;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.core.MenuBuilder;
import com.mibetro.common.ui.core.SimpleActivityAction;
import com.mibetro.common.ui.core.StaticTitleProvider;
import com.mibetro.common.ui.core.TitleProvider;
import com.mibetro.common.ui.datasources.AbstractDataHolder;
import com.mibetro.common.ui.datasources.AbstractDataSource;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.common.ui.datasources.IDataHolder;
import com.mibetro.common.ui.datasources.PersistIsLoadedState;
import com.mibetro.common.ui.delegatedactions.DelegatedUIAction;
import com.mibetro.common.ui.dialogs.OkDialog;
import com.mibetro.corrigonet.jcservice.ServerVersionHelper;
import com.mibetro.corrigonet.locale.currency.CurrencyContext;
import com.mibetro.corrigonet.staticdata.ThemeSettings;
import com.mibetro.corrigonet.wizard.AbstractStep;
import com.mibetro.customerportal.R;
import com.mibetro.customerportal.network.json.JsonNodeParser;
import com.mibetro.customerportal.network.json.JsonNodeWriter;
import com.mibetro.customerportal.network.messages.BaseJsonMessage;
import com.mibetro.customerportal.ui.BackButtonStyle;
import com.mibetro.customerportal.ui.controls.LabelValueLayout;
import com.mibetro.customerportal.ui.review.AuthLimit;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class ReAssignActivity extends ActivityWithDataSource<ReAssignActivity.DataSource, ReAssignActivity.DataHolder> {

    /**
     * Intent extra key shared by show, which writes the wizard data, and init, which reads it
     * back.
     */
    private static final String INTENT_WIZARD_DATA = "wizardData";
    /**
     * Set in init; createDataSource, onFillUI, the save action and ShowWarningsAction all
     * dereference it without a null check.
     */
    private ReAssignDataHolder _wizardData;

    private LabelValueLayout _currentAssigneeLayout;
    private LabelValueLayout _selectedAssigneeLayout;
    private LabelValueLayout _currentNteLayout;
    private LabelValueLayout _newNteLayout;

    /**
     * Parcels the wizard data into the intent so the new activity can rebuild it in init.
     */
    public static void show(BaseActivity context, ReAssignDataHolder wizardData) {
        Intent intent = new Intent(context, ReAssignActivity.class);
        IntentHelper.putExtra(intent, INTENT_WIZARD_DATA, wizardData);
        context.startActivity(intent);
    }


    @Override
    public DataSource createDataSource(Intent intent) {
        // The data source keeps only the work order id and the assignee's server id taken from
        // this wizard data.
        return new DataSource(_wizardData);
    }

    @Override
    public void createUI() {
        setContentView(R.layout.activity_re_assign);
        _currentAssigneeLayout = (LabelValueLayout) findViewById(R.id.reassign_current_assignee);
        _selectedAssigneeLayout = (LabelValueLayout) findViewById(R.id.reassign_selected_assignee);
        _currentNteLayout = (LabelValueLayout) findViewById(R.id.reassign_current_nte);
        _newNteLayout = (LabelValueLayout) findViewById(R.id.reassign_new_nte);
    }

    @Override
    public BackButtonStyle getBackButtonStyle() {
        return BackButtonStyle.BACK_CLOSE;
    }

    @Override
    public TitleProvider<? super IDataHolder> getTitleProvider() {
        return StaticTitleProvider.fromResId(R.string.Wo_ScrTitle_ReAssign);
    }

    @Override
    public void init(Intent intent) {
        super.init(intent);
        // Restores the wizard data that show stored under the same key.
        _wizardData = IntentHelper.getParcelableExtra(intent, INTENT_WIZARD_DATA);
    }

    @Override
    public void onCreateOptionsMenu(MenuBuilder menuBuilder) {
        super.onCreateOptionsMenu(menuBuilder);
        // The recalculation state comes from the last load and is null when the NTE check was
        // skipped, so the handler can receive a null state.
        menuBuilder.addSaveMenuItem(activity -> {
            // Let wizard handle the result.
            _wizardData.getHandler().handleResult(activity, new ReAssignResult(_wizardData.getAssignee(),
                    getDataHolder().getNteRecalculationState()
            ));
        });
    }

    @Override
    public void onFillUI(DataHolder activityDataHolder) {
        super.onFillUI(activityDataHolder);

        // The assignee rows, NTE values and currency below are all read from this wizard data.
        final ReAssignData data = _wizardData.getData();

        // Define how result will be handled when user changes assignee on this screen
        final ReAssignWizard.WizardResultHandler defaultHandler = new ReAssignWizard.WizardResultHandler();
        // Initialised with the same wizard data; it is passed to AssigneeStep when the edit button
        // below is pressed.
        defaultHandler.init(_wizardData, null);

        // Setup UI controls
        _currentAssigneeLayout.getLabelView().setText(getStringFromResId(R.string.Wo_CellTitle_CurrentAssignee));
        // Shows the unassigned text when the stored assignee id is 0, otherwise the stored name.
        _currentAssigneeLayout.getValueView().setText(getString(data.getAssigneeNameForUi()));

        _selectedAssigneeLayout.getLabelView().setText(getStringFromResId(R.string.Wo_CellTitle_UpdatedAssignee));
        _selectedAssigneeLayout.getValueView().setText(getString(_wizardData.getAssignee().getDisplayableName()));

        // Editing runs a background task that starts AssigneeStep with the current wizard data and
        // the handler built above.
        _selectedAssigneeLayout.setEditBtnClickListener(new SafeClickListener() {
            @Override
            public void handle() {
                executeTask(new DelegatedUIActionAsyncTask() {
                    @Override
                    public DelegatedUIAction<BaseActivity> makeBackgroundJob(DataSourceLoadingContext loadContext) {
                        // Continue with assignee selection
                        return AbstractStep.startStep(loadContext, AssigneeStep.class, AssigneeStep.ResultHandler.class,
                                _wizardData, defaultHandler);
                    }
                });
            }
        });

        _currentNteLayout.getLabelView().setText(getStringFromResId(R.string.Wo_CellTitle_CurrentNte));
        _newNteLayout.getLabelView().setText(getStringFromResId(R.string.Wo_CellTitle_NewNte));

        // The new NTE is null when the load skipped the NTE check or the server returned no
        // newNteValue; in that case both NTE rows are hidden.
        final BigDecimal newNte = getDataHolder().getNewNte();
        // Both conditions are needed: a visible new NTE without view permission is hidden, and so
        // is a permitted view with nothing recalculated.
        if (canViewServiceProNte() && newNte != null) {
            CurrencyContext currencyContext = data.getCurrencyContext();
            _currentNteLayout.getValueView().setText(getString(LS.formatMoney(data.getServiceProNte(),
                    currencyContext)));
            _currentNteLayout.setVisibility(View.VISIBLE);
            _newNteLayout.getValueView().setText(getString(LS.formatMoney(newNte, currencyContext)));
            _newNteLayout.setVisibility(View.VISIBLE);
        } else {
            // Text is cleared as well as hidden, so a refill after a reload that yields no new NTE
            // leaves no stale amounts.
            _currentNteLayout.getValueView().setText("");
            _currentNteLayout.setVisibility(View.GONE);
            _newNteLayout.getValueView().setText("");
            _newNteLayout.setVisibility(View.GONE);
        }

        // Show warnings only during first fill UI (on opening the activity).
        if (this.isFirstFillUIPersistent()) {
            // A fresh action always starts at the first step of the warning chain.
            new ShowWarningsAction().onAction(this);
        }
    }

    /**
     * True only when the theme's NTE access rule allows viewing and the theme is set to display
     * the service pro NTE; it gates both the NTE rows and the NTE-change warning.
     */
    private boolean canViewServiceProNte() {
        ThemeSettings themeSettings = getContext().getThemeSettings();
        return themeSettings.getWoDetailsNteAccessRule().canView()
                && themeSettings.isDisplayServiceProNte();
    }

    /**
     * Runs the opening warnings as a parcelable sequence of steps, where _actionStep is the step
     * to run next. A step that shows a dialog returns null to stop the loop. It hands the dialog a
     * copy of this action set to the next step, so the chain can carry on from there.
     */
    public static class ShowWarningsAction extends SimpleActivityAction<ReAssignActivity> {

        /**
         * Overwritten by the parcel constructor with the saved step.
         */
        private ActionStep _actionStep = ActionStep.NTE_AUTO_OPTIMIZATION_AND_COI_WARNINGS;

        public ShowWarningsAction() {
            super();
        }

        public ShowWarningsAction(ParcelReader parcelReader) {
            super(parcelReader);
            // Read after the base fields, matching the order in writeToParcel.
            _actionStep = parcelReader.readSerializable();
        }

        @Override
        public void onAction(ReAssignActivity activity) {
            // Each step returns the next step or null; the loop ends on null.
            while (_actionStep != null) {
                switch (_actionStep) {
                    case NTE_AUTO_OPTIMIZATION_AND_COI_WARNINGS:
                        _actionStep = execNteAutoOptimizationAndCoiWarningsStep(activity);
                        break;
                    case PENDING_ESTIMATE_WARNING:
                        _actionStep = execPendingEstimateWarningStep(activity);
                        break;
                    default:
                        // Only the two enum values are handled, so this is reached only if a new
                        // value is added without a case.
                        throw new RuntimeException("The \"_actionStep\" field has an incorrect value.");
                }
            }
        }

        @Override
        public void writeToParcel(ParcelWriter parcelWriter) {
            super.writeToParcel(parcelWriter);
            parcelWriter.writeSerializable(_actionStep);
        }

        /**
         * Copies only the step; cloneSetActionStep uses it so the running action itself is left
         * unchanged.
         */
        private ShowWarningsAction(ShowWarningsAction src) {
            _actionStep = src._actionStep;
        }

        private ShowWarningsAction cloneSetActionStep(ActionStep actionStep) {
            ShowWarningsAction result = new ShowWarningsAction(this);
            result._actionStep = actionStep;
            return result;
        }

        /**
         * Gathers warnings into one list: a missing or an expiring COI warning (at most one of the
         * two), an NTE-change warning when a new NTE exists and may be viewed, and an on-hold
         * warning. The on-hold warning requires a new NTE, a work order not already awaiting
         * authorization, approval required for its priority, a known limited authorization limit,
         * and a new NTE above that limit.
         */
        private ActionStep execNteAutoOptimizationAndCoiWarningsStep(ReAssignActivity activity) {
            DataHolder dataHolder = activity.getDataHolder();
            ReAssignDataHolder wizardData = activity._wizardData;
            List<LS> warnings = new ArrayList<LS>();

            AssigneeErrorType error = wizardData.getAssignee().getErrorInfo();
            if (AssigneeErrorType.MISSING_COI_WARNING == error) {
                warnings.add(LS.fromResId(R.string.Wo_DlgMsg_ReAssignmentMissingCOIWarning));
            } else if (AssigneeErrorType.EXPIRING_COI_WARNING == error) {
                warnings.add(LS.fromResId(R.string.Wo_DlgMsg_ReAssignmentCOIExpiringSoonWarning));
            }

            final BigDecimal newNte = dataHolder.getNewNte();
            if (newNte != null && activity.canViewServiceProNte()) {
                warnings.add(LS.fromResId(R.string.Wo_DlgMsg_ReAssignmentNteChangeWarning));
            }
            final ReAssignData reAssignData = activity._wizardData.getData();
            if (newNte != null && !reAssignData.isAwaitsAuthorization()) {
                AuthLimit authLimit = dataHolder.getAuthLimit();
                final ThemeSettings themeSettings = activity.getContext().getThemeSettings();
                // Strictly greater: with a limit of 1000, a new NTE of 1500 adds the on-hold
                // warning, while a new NTE of exactly 1000 gives compareTo 0 and adds nothing.
                if (themeSettings.isApproveRequired(reAssignData.getPriorityId())
                        && authLimit != null
                        && !authLimit.isUnlimited()
                        && newNte.compareTo(authLimit.getLimit()) > 0) {
                    warnings.add(LS.fromResId(R.string.Wo_DlgMsg_ReAssignmentNteOnHoldWarning));
                }
            }

            // All warnings appear in one dialog, separated by blank lines. Returning null stops
            // the loop, and the pending estimate check then belongs to the copy given to the
            // dialog; with no warnings the loop moves straight on to it.
            if (warnings.size() > 0) {
                LS message = LS.join(LS.NEW_LINE_NEW_LINE, warnings);
                OkDialog dialog = new OkDialog(message, cloneSetActionStep(ActionStep.PENDING_ESTIMATE_WARNING));
                activity.showDialog(dialog.setDismissStyle());
                return null;
            } else {
                return ActionStep.PENDING_ESTIMATE_WARNING;
            }
        }

        /**
         * Alerts only when the chosen assignee is a provider and the work order data reports a
         * pending estimate. It always returns null, so this is the last step.
         */
        private ActionStep execPendingEstimateWarningStep(ReAssignActivity activity) {
            final ReAssignDataHolder wizardData = activity._wizardData;
            final ReAssignData data = wizardData.getData();
            if (wizardData.getAssignee().isProvider() && data.hasPendingEstimate())
                activity.alert(R.string.Wo_DlgMsg_PendingEstimate);
            return null;
        }

        /**
         * Declaration order is the order the steps run in onAction.
         */
        public enum ActionStep {
            NTE_AUTO_OPTIMIZATION_AND_COI_WARNINGS,
            PENDING_ESTIMATE_WARNING
        }

    }

    /**
     * Loads the NTE check result for the work order and assignee captured at construction; its
     * parcel holds the base fields followed by the two ids.
     */
    public static class DataSource extends AbstractDataSource<DataHolder> {

        /**
         * 0 when the work order does not yet exist on the server, which makes loadDataImpl skip
         * the NTE check.
         */
        private final int _woId;
        private final int _assigneeId;

        public DataSource(ReAssignDataHolder wizardData) {
            super(PersistIsLoadedState.PersistState);
            _woId = wizardData.getData().getWoId();
            _assigneeId = wizardData.getAssignee().getServerId();
        }

        public DataSource(ParcelReader parcelReader) {
            super(parcelReader);
            _woId = parcelReader.readInt();
            _assigneeId = parcelReader.readInt();
        }

        @Override
        public void writeToParcel(ParcelWriter dest) {
            super.writeToParcel(dest);
            dest.writeInt(_woId);
            dest.writeInt(_assigneeId);
        }

        @Override
        public DataHolder createEmptyDataHolder() {
            return new DataHolder();
        }

        @Override
        public DataHolder loadDataImpl(DataHolder oldDataHolder, boolean isRefresh,
                                       DataSourceLoadingContext loadContext) {

            final DataHolder dataHolder = createDataHolder(oldDataHolder);
            final BaseContext context = loadContext.getContext();
            AuthLimit authLimit = null;

            // Calculate new NTE info only if WO already exists on server.
            if (_woId != 0 && ServerVersionHelper.isNteAutoOptimizationSupported(context.getUserData())
                    && context.getCompanySettings().isNteAutoOptimizationModuleEnabled()) {
                ReAssignNteCheckMessage msg = new ReAssignNteCheckMessage(_woId, _assigneeId);
                loadContext.sendMessageOnline(msg);
                // The values are read from the message right after sending; handleResponse has
                // already filled them, and each may be null if the response lacked it.
                dataHolder.setNteRecalculationState(msg.getNteRecalculationState());
                dataHolder.setNewNte(msg.getNewNte());
                authLimit = msg.getAuthLimit();
            } else {
                // Explicit nulls make the skip branch overwrite any values carried over from an
                // older holder.
                dataHolder.setNteRecalculationState(null);
                dataHolder.setNewNte(null);
            }

            // Stays null when the check was skipped or the response had no authorization limit,
            // which suppresses the on-hold warning.
            dataHolder.setAuthLimit(authLimit);

            return dataHolder;
        }

    }

    /**
     * Holds the NTE check result for the screen. The clone constructor, the parcel constructor and
     * writeToParcel must all cover the same three fields.
     */
    public static class DataHolder extends AbstractDataHolder {

        private AuthLimit _authLimit;
        private BigDecimal _newNte;
        private String _nteRecalculationState;

        // default constructor
        public DataHolder() {
        }

        // clone constructor
        public DataHolder(DataHolder src) {
            super(src);
            _authLimit = src._authLimit;
            _newNte = src._newNte;
            _nteRecalculationState = src._nteRecalculationState;
        }

        // parcelable constructor
        public DataHolder(ParcelReader parcelReader) {
            super(parcelReader);
            // Read order must match writeToParcel: recalculation state, new NTE, then
            // authorization limit.
            _nteRecalculationState = parcelReader.readString();
            _newNte = parcelReader.readSerializable();
            _authLimit = parcelReader.readMibetroParcelable();
        }

        public AuthLimit getAuthLimit() {
            return _authLimit;
        }

        public BigDecimal getNewNte() {
            return _newNte;
        }

        public String getNteRecalculationState() {
            return _nteRecalculationState;
        }

        public void setAuthLimit(AuthLimit authLimit) {
            _authLimit = authLimit;
        }

        public void setNewNte(BigDecimal newNte) {
            _newNte = newNte;
        }

        public void setNteRecalculationState(String nteRecalculationState) {
            _nteRecalculationState = nteRecalculationState;
        }

        @Override
        public void writeToParcel(ParcelWriter dest) {
            super.writeToParcel(dest);
            dest.writeString(_nteRecalculationState);
            dest.writeSerializable(_newNte);
            dest.writeMibetroParcelable(_authLimit);
        }
    }

    /**
     * Requests the recalculated NTE and the authorization limit for reassigning a WO.
     */
    public static class ReAssignNteCheckMessage extends BaseJsonMessage {

        private final int _woId;
        private final int _assigneeId;
        /**
         * The three response fields stay null until handleResponse runs.
         */
        private String _nteRecalculationState;
        private BigDecimal _newNte;
        private AuthLimit _authLimit;

        public ReAssignNteCheckMessage(int woId, int assigneeId) {
            _woId = woId;
            _assigneeId = assigneeId;
        }

        @Override
        public String getWebMethodName() {
            return "ReassignNteCheck";
        }

        @Override
        public void fillRequest(JsonNodeWriter writer) {
            // Request body keys expected by the ReassignNteCheck method.
            writer.put("workOrderId", _woId);
            writer.put("assigneeId", _assigneeId);
        }

        @Override
        public void handleResponse(JsonNodeParser parser) {
            super.handleResponse(parser);

            _nteRecalculationState = parser.getString("nteRecalculateState");
            // Defaults to null when newNteValue is missing; that null hides the NTE rows and
            // suppresses the NTE-based warnings.
            _newNte = parser.getDecimal("newNteValue", null);

            _authLimit = getAuthLimitFromResponse(parser);
        }

        private AuthLimit getAuthLimitFromResponse(JsonNodeParser parser) {
            // A null authorizationLimit node gives a null AuthLimit; otherwise a new AuthLimit is
            // filled from the child node.
            JsonNodeParser authParser = parser.getChildNodeParser("authorizationLimit");

            if (authParser.isNotNull()) {
                AuthLimit authLimit = new AuthLimit();
                authLimit.updateFromJson(authParser);
                return authLimit;
            } else {
                return null;
            }
        }

        public AuthLimit getAuthLimit() {
            return _authLimit;
        }

        public BigDecimal getNewNte() {
            return _newNte;
        }

        public String getNteRecalculationState() {
            return _nteRecalculationState;
        }


    }

}
