/*
 * Shows one work order as a scrollable timeline. The timeline has a details section and then one
 * section per step, plus a message footer, an action button driven by the order's run flag, and a
 * menu of further actions. DataSource loads the order from the id and key passed in the intent,
 * marks its notifications as seen and turns it into section data held by DataHolder. On each fill
 * the activity rebuilds every section view from that holder. UIDataHolder carries the per-section
 * collapsed flags and the message input; collapse toggles and the show-all and show-current menu
 * entries clone it, change flags and rebuild the UI.
 */
package com.mibetro.customerportal.ui.wo;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;

import com.mibetro.common.Tools;
import com.mibetro.common.core.BaseContext;
import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.BundleReader;
import com.mibetro.common.serialization.BundleWriter;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.controls.SafeClickListener;
import com.mibetro.common.ui.core.ActivityWithDataHolder;
import com.mibetro.common.ui.core.ActivityWithDataSource;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.core.SimpleActivityAction;
import com.mibetro.common.ui.core.StaticTitleProvider;
import com.mibetro.common.ui.core.TitleProvider;
import com.mibetro.common.ui.datasources.AbstractDataHolder;
import com.mibetro.common.ui.datasources.AbstractDataSource;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.common.ui.datasources.IEditDataHolder;
import com.mibetro.common.ui.datasources.PersistIsLoadedState;
import com.mibetro.common.ui.dialogs.ActionListDialogBuilder;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.corrigonet.staticdata.ThemeSettings;
import com.mibetro.customerportal.R;
import com.mibetro.customerportal.notifications.WoNotificationsManager;
import com.mibetro.customerportal.ui.attachment.AttachPictureActivity;
import com.mibetro.customerportal.ui.attachment.AttachPictureUiHelper;
import com.mibetro.customerportal.ui.attachment.WoAttachmentsListActivity;
import com.mibetro.customerportal.ui.attachment.WoTimelineAttachmentUploadHandler;
import com.mibetro.customerportal.ui.messages.SendMessageViewHelper;
import com.mibetro.customerportal.ui.messages.WoMessagesListActivity;
import com.mibetro.customerportal.ui.review.ReviewAmountData;
import com.mibetro.customerportal.ui.review.ReviewRequestActivity;
import com.mibetro.customerportal.ui.wo.message.WoSendMessageActivity;
import com.mibetro.customerportal.ui.wo.timeline.WoTimelineActionHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Ties the three holder types together: DataSource loads, DataHolder keeps the loaded order and
 * section data, and UIDataHolder keeps view state that can be parceled. Implementing
 * AttachPictureActivity exposes the picture helper to the attach flow started from the footer.
 */
public class WoTimelineActivity extends ActivityWithDataHolder<WoTimelineActivity.UIDataHolder, WoTimelineActivity.DataHolder, WoTimelineActivity.DataSource> implements AttachPictureActivity {

    /**
     * Intent extra keys. The show methods write them, while init and DataSource each read them
     * separately, so a renamed key must change on every side.
     */
    private static final String INTENT_WO_ID = "woId";
    private static final String INTENT_WO_KEY = "woKey";
    private static final String INTENT_SHOW_AS_REQUESTS_TAB = "showAsRequestsTab";
    private static final String INTENT_IS_READ_ONLY = "isReadOnly";
    private static final String INTENT_IS_NEW_WORK_ORDER = "isNewWo";

    /**
     * Bundle key for the dismiss flag, so a dismissed creation notice stays hidden after the
     * activity is recreated.
     */
    private static final String STATE_WO_CREATED_FEEDBACK_DISMISSED_BY_USER = "woCreatedFeedbackDismissedByUser";


    private ViewGroup _sectionsContainer;
    private Button _actionBtn;
    private View _footerContainer;
    /**
     * Copied from the intent in init; each of these flags is false when its extra is missing.
     */
    private boolean _showAsRequestsTab;
    private boolean _isReadOnly;
    private boolean _isNewWo;
    /**
     * Set only by the notice's dismiss button and restored from saved state.
     */
    private boolean _isWoCreatedFeedbackDismissedByUser = false;

    private View _attachBtn;
    private AttachPictureUiHelper _attachPictureUiHelper;
    private SendMessageViewHelper<UIDataHolder> _sendMessageViewHelper;
    private View _actionsBtn;
    private ScrollView _scrollView;

    @Override
    public DataSource createDataSource(Intent intent) {
        return new DataSource(intent);
    }

    @Override
    public void createUI() {
        // Only inflates the layout and looks up views; content is filled later in onFillUIImpl,
        // which runs after the data has loaded.
        setContentView(R.layout.activity_wo_timeline);

        _scrollView = (ScrollView) findViewById(R.id.scroll_view);
        _sectionsContainer = (ViewGroup) findViewById(R.id.wo_timeline_sections_container);
        _actionBtn = (Button) findViewById(R.id.wo_timeline_action_btn);
        _footerContainer = findViewById(R.id.wo_timeline_footer_container);
        _attachBtn = findViewById(R.id.send_message_attach_btn);
        _actionsBtn = findViewById(R.id.send_message_actions_btn);

        // The helper binds the footer views; it is used again for touches, filling the UI and
        // copying input back into UIDataHolder.
        _sendMessageViewHelper = new SendMessageViewHelper<UIDataHolder>(this);
        _sendMessageViewHelper.bindViews();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The message helper sees every touch before normal dispatch, together with the current UI
        // holder; the result is still whatever the superclass dispatch reports.
        _sendMessageViewHelper.onDispatchTouchEvent(ev, getUiDataHolder());
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void fillDataHolder(UIDataHolder dataHolder) {
        // Copies only the footer's message input into the UI holder; the section collapse flags
        // are changed elsewhere, through clones.
        _sendMessageViewHelper.fillDataHolder(dataHolder);
    }

    @Override
    public AttachPictureUiHelper getAttachPictureUiHelper() {
        return _attachPictureUiHelper;
    }

    @Override
    public TitleProvider<? super DataHolder> getTitleProvider() {
        return StaticTitleProvider.fromResId(R.string.Wo_Scrtitle_RequestTimeline);
    }

    @Override
    public boolean hasBottomNavigation() {
        // Read-only mode hides the bottom navigation, the footer and the action button.
        return !_isReadOnly;
    }

    @Override
    public void init(Intent intent) {
        super.init(intent);
        setSwipeRefreshEnabled(true);
        _showAsRequestsTab = intent.getBooleanExtra(INTENT_SHOW_AS_REQUESTS_TAB, false);
        // Falls back to 0 when the id extra is missing; the id is fixed into the upload handler
        // when it is created here.
        int workOrderId = intent.getIntExtra(INTENT_WO_ID, 0);
        // A fresh helper is made on every init; restoreDataState later replaces it with the
        // parceled one when there is saved state.
        _attachPictureUiHelper = new AttachPictureUiHelper();
        _attachPictureUiHelper.init(new WoTimelineAttachmentUploadHandler(workOrderId));
        _isReadOnly = intent.getBooleanExtra(INTENT_IS_READ_ONLY, false);
        _isNewWo = intent.getBooleanExtra(INTENT_IS_NEW_WORK_ORDER, false);
    }

    @Override
    public boolean isSafeAfterReLoginActivity() {
        return true;
    }

    public boolean isShowAsRequestsTab() {
        return _showAsRequestsTab;
    }

    @Override
    public void onActivityResultImpl(int requestCode, int resultCode, Intent data) {
        super.onActivityResultImpl(requestCode, resultCode, data);
        // Every result goes to the picture helper after the base class has seen it, with this
        // activity passed along.
        _attachPictureUiHelper.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onAfterForcedRefresh() {
        super.onAfterForcedRefresh();
        // After the base class finishes the forced refresh, the held data holder is cleared by
        // passing null.
        setDataHolder(null);
    }

    @Override
    public void onFillUIImpl(DataHolder dataHolder, UIDataHolder uiDataHolder) {
        super.onFillUIImpl(dataHolder, uiDataHolder);
        // Applies a pending one-shot expand of the current step before any section is drawn, so
        // this same fill already shows it expanded.
        getUiDataHolder().checkResetCurrentStepCollapsed(getDataHolder());
        updateTopFeedback(getDataHolder(), getUiDataHolder());

        final WoTimeline wo = dataHolder.getWo();
        int runFlag = wo.getRunFlagId();
        NotificationType.fromRunFlagId(runFlag);
        // The footer with the message box is hidden entirely for read-only orders.
        _footerContainer.setVisibility(_isReadOnly ? View.GONE : View.VISIBLE);

        _sendMessageViewHelper.fillUi(uiDataHolder, wo);
        // The attach button needs the theme to allow attachments and the message to not be in edit
        // mode. That edit-mode check also hides the actions button and the bottom navigation bar
        // further down.
        _attachBtn.setVisibility(getContext().getThemeSettings().isAttachDocumentEnabled()
                && !uiDataHolder.isEditMessageModeEnabled()
                ? View.VISIBLE
                : View.GONE);
        // Listeners are created anew on every fill, so each one captures the order from the latest
        // load.
        _attachBtn.setOnClickListener(new SafeClickListener() {
            @Override
            public void handle() {
                _attachPictureUiHelper.showSelectPictureScreenOrAction(WoTimelineActivity.this);
            }
        });

        _actionsBtn.setVisibility(uiDataHolder.isEditMessageModeEnabled() ? View.GONE : View.VISIBLE);
        _actionsBtn.setOnClickListener(new SafeClickListener() {

            // Decides whether the cancel entry is offered. A terminal status blocks it whatever
            // the theme mode. Example: an order in status New under ENABLED_BEFORE_PICKUP can be
            // cancelled, but the same order in any later status cannot.
            private boolean isCancelWoActionAvailable(WoTimeline wo, ThemeSettings themeSettings) {
                WoStatus woStatus = wo.getStatus();
                if (woStatus.isTerminal()) {
                    return false;
                }
                switch (themeSettings.getCancelWoMode()) {
                    case ENABLED: {
                        return true;
                    }
                    case ENABLED_BEFORE_PICKUP: {
                        return woStatus == WoStatus.New;
                    }
                    case DISABLED: {
                        return false;
                    }
                    default: {
                        // A mode other than the three handled ones fails with an exception instead
                        // of silently hiding the entry.
                        throw new RuntimeException("An incorrect \"CancelWoMode\" value.");
                    }
                }
            }

            @Override
            public void handle() {
                // The show-all and show-current entries are always present. The rest depend on
                // theme permissions, commands the order offers and its status, and they appear in
                // the order added.
                ThemeSettings themeSettings = getContext().getThemeSettings();
                ActionListDialogBuilder actionListDialogBuilder = new ActionListDialogBuilder();
                actionListDialogBuilder.add(R.string.Wo_Btn_ShowAllSteps, new ShowAllStepsAction());
                actionListDialogBuilder.add(R.string.Wo_Btn_ShowCurrentStep, new ShowCurrentStepAction());
                if (themeSettings.canAccessAllAttachmentsScreen()) {
                    actionListDialogBuilder.add(R.string.Wo_Btn_AllAttachments, new ShowAttachmentsAction(wo.getId()));
                }
                if (themeSettings.canAccessAllMessagesScreen()) {
                    actionListDialogBuilder.add(R.string.Wo_Btn_AllMessages, new ShowMessagesAction(wo.getId()));
                }
                if (themeSettings.canSendMessages()) {
                    actionListDialogBuilder.add(R.string.Wo_Btn_SendMessage, new SendMessageAction(wo));
                }
                // The review entry depends on the order offering the review command and carries
                // the order's review data.
                if (wo.hasCommandAvailable(WoCommand.REVIEW_REQUEST_COMMAND)) {
                    actionListDialogBuilder.add(R.string.Wo_Btn_ReviewRequestAction, new ShowReviewRequestAction(wo.getReviewRequestData()));
                }
                // Deferral needs the theme permission, a priority that is not emergency, and a
                // status that allows deferring.
                if (themeSettings.canDeferWo()
                        && !wo.isPriorityEmergency()
                        && wo.getStatus().canDefer()) {
                    // The defer, note and cancel entries each carry the order's concurrency id
                    // alongside its id.
                    actionListDialogBuilder.add(R.string.Wo_Btn_DeferWoAction, new DeferWoAction(new DeferWoActionData(wo.getId(), wo.getConcurrencyId())));
                }
                if (themeSettings.canAddWoPublicNotes()) {
                    actionListDialogBuilder.add(R.string.Wo_Btn_AddNoteAction, new AddNoteAction(new AddNoteActionData(wo.getId(), wo.getConcurrencyId())));
                }
                if (isCancelWoActionAvailable(wo, themeSettings)) {
                    actionListDialogBuilder.add(R.string.Wo_Btn_CancelWoAction, new CancelWoAction(new CancelWoActionData(wo.getId(), wo.getConcurrencyId())));
                }
                if (wo.hasCommandAvailable(WoCommand.VERIFY_COMMAND)) {
                    actionListDialogBuilder.add(R.string.Wo_Btn_VerifyWorkAction, new ShowVerifyWorkAction(wo.getId()));
                }
                // Adds a dismiss choice to the list before it is shown.
                actionListDialogBuilder.setAddDismissChoice(true);
                actionListDialogBuilder.showDialogOrAction(WoTimelineActivity.this);
            }
        });

        // The listener stays null unless the order needs attention and
        // getActionButtonClickListener gets a non-null handler.
        View.OnClickListener actionListener = null;
        if (wo.isNeedsAttention()) {
            actionListener = getActionButtonClickListener(this, WoTimelineActionHandler.getInstance(wo, getContext().getThemeSettings()));
        }
        // Shown only when not read-only, the run flag is positive and a listener exists. For
        // example, run flag 3 on an order that does not need attention keeps the button hidden,
        // although its text and listener are still set below.
        _actionBtn.setVisibility(!_isReadOnly && runFlag > 0 && actionListener != null ? View.VISIBLE : View.GONE);
        if (runFlag > 0) {
            _actionBtn.setOnClickListener(actionListener);
            _actionBtn.setText(wo.getRunFlagName(getContext()));
        }

        // All sections are rebuilt from scratch on each fill; the old views are dropped, not
        // reused.
        _sectionsContainer.removeAllViews();

        // The details section always comes first, before the step sections.
        DetailsWoTimelineSection detailsSection = new DetailsWoTimelineSection();
        View view = detailsSection.createUi(this);
        _sectionsContainer.addView(view);
        detailsSection.fillUi(this, dataHolder.getDetailsSectionDataHolder(), getDetailsSectionCollapseListener(), getUiDataHolder().isDetailsSectionCollapsed());

        for (StepSectionDataHolder stepDataHolder : dataHolder.getStepSectionDataHolders()) {
            // One section per step, in the order DataSource built them. Collapse state is looked
            // up by step type, so two steps of the same type would share one flag.
            StepWoTimelineSection stepSection = new StepWoTimelineSection(stepDataHolder.getStep().getType());
            View sectionView = stepSection.createUi(this);
            _sectionsContainer.addView(sectionView);
            stepSection.fillUi(this, stepDataHolder, getStepSectionCollapseListener(stepDataHolder), getUiDataHolder().isStepSectionCollapsed(stepDataHolder.getStep().getType()));
        }
        getBottomNavBarHelper().setVisibility(uiDataHolder.isEditMessageModeEnabled() ? View.GONE : View.VISIBLE);

        // Scrolls to the bottom only on the first persistent fill, so later rebuilds such as
        // collapse toggles do not jump the view.
        if (isFirstFillUIPersistent()) {
            scrollToBottom();
        }
    }

    private View.OnClickListener getDetailsSectionCollapseListener() {
        return new SafeClickListener() {
            @Override
            public void handle() {
                // Works on a clone so the current holder is not changed in place;
                // setDataHolderAndRebuildUI installs the copy and runs a new fill.
                UIDataHolder newUiDataHolder = getUiDataHolderClone();
                newUiDataHolder.setDetailsSectionCollapsed(!newUiDataHolder.isDetailsSectionCollapsed());
                setDataHolderAndRebuildUI(newUiDataHolder);
            }
        };
    }

    private View.OnClickListener getStepSectionCollapseListener(final StepSectionDataHolder dataHolder) {
        return new SafeClickListener() {
            @Override
            public void handle() {
                // The step type is read at click time from the captured section holder and used as
                // the key into the collapse map.
                WoTimelineStepType stepType = dataHolder.getStep().getType();
                UIDataHolder newUiDataHolder = getUiDataHolderClone();
                newUiDataHolder.setStepSectionCollapsed(stepType, !newUiDataHolder.isStepSectionCollapsed(stepType));
                setDataHolderAndRebuildUI(newUiDataHolder);
            }
        };
    }

    @Override
    public void restoreDataState(BundleReader stateBundle) {
        super.restoreDataState(stateBundle);
        // Replaces the helper made in init so a picture flow in progress survives recreation; the
        // key must match the one in saveDataState.
        _attachPictureUiHelper = stateBundle.getMibetroParcelable("attachPictureHelper");
        _isWoCreatedFeedbackDismissedByUser = stateBundle.getBoolean(STATE_WO_CREATED_FEEDBACK_DISMISSED_BY_USER);
    }

    @Override
    public void saveDataState(BundleWriter stateBundle) {
        super.saveDataState(stateBundle);
        stateBundle.putMibetroParcelable("attachPictureHelper", _attachPictureUiHelper);
        // Saved next to the helper so a dismissed creation notice is still dismissed after
        // recreation.
        stateBundle.putBoolean(STATE_WO_CREATED_FEEDBACK_DISMISSED_BY_USER, _isWoCreatedFeedbackDismissedByUser);
    }

    @Override
    public void saveImpl(UIDataHolder uiDataHolder) {

    }

    @Override
    public boolean shouldShowSaveMenuItem() {
        return false;
    }

    @Override
    public boolean shouldWarnBeforeBack() {
        // Warns only when the base class would warn and the message box holds text; an empty draft
        // lets the user leave without a prompt.
        return super.shouldWarnBeforeBack() && !Tools.isEmpty(getUiDataHolder().getMessageText());
    }

    private void scrollToDirection(final int direction1) {
        // Posted to the view's queue instead of scrolling at once, so the scroll runs after the
        // current UI work, including a section rebuild, has finished.
        _scrollView.post(new Runnable() {
            public void run() {
                _scrollView.fullScroll(direction1);
            }
        });
    }

    private void scrollToBottom() {
        scrollToDirection(View.FOCUS_DOWN);
    }

    private void scrollToTop() {
        scrollToDirection(View.FOCUS_UP);
    }

    /**
     * Every public entry point goes through the private show. Only this overload passes a work
     * order key; the others pass null and rely on the id alone.
     */
    public static void show(BaseActivity baseActivity, int workOrderId, String workOrderKey, boolean showAsRequestsTab) {
        show(baseActivity, workOrderId, workOrderKey, false, showAsRequestsTab, false);
    }

    private static void show(BaseActivity ownerActivity, int workOrderId,
                             String workOrderKey, boolean isReadOnly, boolean showAsRequestsTab, boolean isNewWorkOrder) {
        // Writes every extra, so init and DataSource never see a missing one when opened through
        // these methods.
        Intent intent = new Intent(ownerActivity, WoTimelineActivity.class);
        intent.putExtra(INTENT_WO_ID, workOrderId);
        intent.putExtra(INTENT_WO_KEY, workOrderKey);
        intent.putExtra(INTENT_SHOW_AS_REQUESTS_TAB, showAsRequestsTab);
        intent.putExtra(INTENT_IS_READ_ONLY, isReadOnly);
        intent.putExtra(INTENT_IS_NEW_WORK_ORDER, isNewWorkOrder);
        ownerActivity.startActivity(intent);
    }

    public static void show(BaseActivity activity, int workOrderId, boolean showAsRequestsTab) {
        show(activity, workOrderId, null, false, showAsRequestsTab, false);
    }

    public static void show(BaseActivity activity, int workOrderId, boolean showAsRequestsTab, boolean isNewWorkOrder) {
        show(activity, workOrderId, null, false, showAsRequestsTab, isNewWorkOrder);
    }

    private void showAllSteps() {
        UIDataHolder uiDataHolder = getUiDataHolderClone();
        uiDataHolder.showAllSteps();
        setDataHolderAndRebuildUI(uiDataHolder);
        scrollToTop();
    }

    private void showCurrentStep() {
        UIDataHolder uiDataHolder = getUiDataHolderClone();
        uiDataHolder.showCurrentStep(getDataHolder());
        setDataHolderAndRebuildUI(uiDataHolder);
        scrollToBottom();
    }

    public static void showReadOnly(BaseActivity activity, int workOrderId) {
        // The only entry point that opens the timeline read-only; it is never shown as the
        // requests tab or as a new order.
        show(activity, workOrderId, null, true, false, false);
    }

    @Override
    public void updateTopFeedback(DataHolder dataHolder, UIDataHolder uiData) {
        // The creation notice shows only for an order opened as new and only until the user
        // dismisses it; in every other case any top feedback is hidden on each fill.
        if (_isNewWo && !_isWoCreatedFeedbackDismissedByUser) {
            WoTimeline wo = getDataHolder().getWo();
            LS messageLS = LS.fromResId(R.string.CreateWo_DlgMsg_WorkOrderCreated);
            // When the order awaits authorization, the notice gets a second sentence. One text is
            // used when the order's contact id equals the signed-in user's id, and another when
            // someone else must approve.
            if (wo.isAwaitsAuthorization()) {
                // Joins the base message and the approval sentence with a single space.
                LS woTypeLS = LS.fromFormatString("{0} {1}"
                        , messageLS
                        , wo.getContactId() == getContext().getUserData().getUserId()
                                ? LS.fromResId(R.string.CreateWo_DlgMsg_WorkOrderWaitingApproval)
                                : LS.fromResId(R.string.CreateWo_DlgMsg_WorkOrderWaitingRequestorsApproval)
                );
                messageLS = woTypeLS;
            }


            showTopFeedback(messageLS,
                    new ActivityWithDataSource.TopFeedbackButtonDescriptor(LS.fromResId(R.string.Cmn_DlgBtn_Dismiss), new SafeClickListener() {
                        @Override
                        public void handle() {
                            hideTopFeedback();
                            // The flag keeps the notice hidden on later fills and, through
                            // saveDataState, after the activity is recreated.
                            _isWoCreatedFeedbackDismissedByUser = true;
                        }
                    }), null);
        } else {
            hideTopFeedback();
        }
    }

    public static View.OnClickListener getActionButtonClickListener(final BaseActivity baseActivity, final WoTimelineActionHandler actionHandler) {
        // A null handler gives a null listener, which onFillUIImpl treats as a reason to hide the
        // action button.
        if (actionHandler == null) {
            return null;
        }

        return new SafeClickListener() {
            @Override
            public void handle() {
                actionHandler.handleAction(baseActivity);
            }
        };
    }

    /**
     * Loads one order by id and key and builds the details and step section data from it.
     */
    public static class DataSource extends AbstractDataSource<DataHolder> {

        private final int _woId;
        private final String _woKey;
        private final boolean _isReadOnly;

        /**
         * Reads the same extras as init: the id defaults to 0, the key may be null and read-only
         * defaults to false.
         */
        public DataSource(Intent intent) {
            super(PersistIsLoadedState.ReLoadAfterRestore);
            _woId = intent.getIntExtra(INTENT_WO_ID, 0);
            _woKey = intent.getStringExtra(INTENT_WO_KEY);
            _isReadOnly = intent.getBooleanExtra(INTENT_IS_READ_ONLY, false);
        }

        /**
         * Must read fields in the same order writeToParcel writes them after the base state: id,
         * key, read-only flag.
         */
        public DataSource(ParcelReader reader) {
            super(reader);
            _woId = reader.readInt();
            _woKey = reader.readString();
            _isReadOnly = reader.readBool();
        }

        @Override
        public DataHolder createEmptyDataHolder() {
            return new DataHolder();
        }

        @Override
        public void writeToParcel(ParcelWriter writer) {
            super.writeToParcel(writer);
            writer.writeInt(_woId);
            writer.writeString(_woKey);
            writer.writeBool(_isReadOnly);
        }

        /**
         * Example with steps A, B, C and current step B. A and B are built while
         * reachedCurrentStep is false, so each is inactive only if it has no events, and both get
         * true as the seventh argument. After B the flag is true, so C gets false there and is
         * inactive only when the order is cancelled. If no step matches the current id, the flag
         * stays false for every step.
         */
        private List<StepSectionDataHolder> buildStepSections(WoTimeline wo, BaseContext context) {
            List<StepSectionDataHolder> result = new ArrayList<StepSectionDataHolder>();
            List<WoTimelineStep> steps = wo.getSteps();
            boolean reachedCurrentStep = false;
            for (int i = 0; i < steps.size(); ++i) {
                WoTimelineStep timelineStep = steps.get(i);
                // The && binds before the ||. A step is inactive if the order is cancelled and the
                // current step came earlier, or if it has no events and the current step has not
                // come yet.
                boolean inactive = wo.getStatus() == WoStatus.Cancelled && reachedCurrentStep ||
                        (timelineStep.getEvents().isEmpty() && !reachedCurrentStep);
                // Current is decided by comparing the step type's step id with the order's current
                // step id, not by the step's position.
                boolean current = timelineStep.getType().getStepId() == wo.getCurrentStepId();
                // True only for the final step, so the section can tell it ends the timeline.
                boolean lastSection = (i == steps.size() - 1);
                // The sixth argument is the negated inactive flag, and the seventh is true up to
                // and including the current step.
                result.add(new StepSectionDataHolder(timelineStep, current, lastSection, _isReadOnly, wo, !inactive, !reachedCurrentStep, context));
                // Steps after the current one are treated as not yet reached
                reachedCurrentStep = reachedCurrentStep || current;
            }
            return result;
        }

        @Override
        public DataHolder loadDataImpl(DataHolder dataHolder, boolean checkOnly, DataSourceLoadingContext context) {
            // Loads the order through a nested data source built from id and key, then reads the
            // order from that source's holder.
            WoTimelineDataSource woTimelineDataSource = new WoTimelineDataSource(_woId, _woKey);
            context.loadDataSource(woTimelineDataSource, true);
            WoTimeline wo = woTimelineDataSource.getDataHolder().getWo();

            // Makes sure the settings for the order's work zone are loaded before the sections
            // that may depend on them are built.
            context.getWorkZoneSettingsManager().loadIfMissing(wo.getWorkZoneId());
            WoNotificationsManager woNotificationsManager = context.getWoNotificationsManager();
            // Opening the timeline marks this order's notifications as seen and then refreshes the
            // system notifications to match.
            woNotificationsManager.markAsSeenByWoId(wo.getId());
            woNotificationsManager.updateSystemNotifications();
            DataHolder result = createDataHolder(dataHolder);
            result.setWo(wo);
            // The details holder is built with the read-only flag and false; its collapsed state
            // later seeds UIDataHolder.
            result.setDetailsSectionDataHolder(new DetailsSectionDataHolder(wo, _isReadOnly, false));
            List<StepSectionDataHolder> stepSectionDataHolders = buildStepSections(wo, context);
            result.setStepSectionDataHolders(stepSectionDataHolders);
            return result;
        }
    }

    /**
     * Holds the loaded order plus the details and step section data that onFillUIImpl draws.
     */
    public static class DataHolder extends AbstractDataHolder implements IEditDataHolder<UIDataHolder> {
        private WoTimeline _wo;
        private DetailsSectionDataHolder _detailsSectionDataHolder;
        private List<StepSectionDataHolder> _stepSectionDataHolders;

        public DataHolder() {
        }

        private DataHolder(ParcelReader reader) {
            super(reader);
        }

        public DataHolder(DataHolder dataHolder) {
            super(dataHolder);
        }

        @Override
        public UIDataHolder createDataHolder(MibetroContext context, Intent intent) {
            // Builds fresh view state from the loaded sections, so each section starts with the
            // collapsed flag its data holder reports.
            return new UIDataHolder(getDetailsSectionDataHolder(), getStepSectionDataHolders());
        }

        public WoTimeline getWo() {
            return _wo;
        }

        public void setWo(WoTimeline wo) {
            _wo = wo;
        }

        public DetailsSectionDataHolder getDetailsSectionDataHolder() {
            return _detailsSectionDataHolder;
        }

        public void setDetailsSectionDataHolder(DetailsSectionDataHolder detailsSectionDataHolder) {
            _detailsSectionDataHolder = detailsSectionDataHolder;
        }

        public List<StepSectionDataHolder> getStepSectionDataHolders() {
            return _stepSectionDataHolders;
        }

        public void setStepSectionDataHolders(List<StepSectionDataHolder> stepSectionDataHolders) {
            _stepSectionDataHolders = stepSectionDataHolders;
        }
    }

    /**
     * View state that outlives reloads: the message input from the base class plus the collapse
     * flags for the details and each step type.
     */
    public static class UIDataHolder extends SendMessageViewHelper.BaseSendMessageDataHolder {

        private boolean _isDetailsSectionCollapsed;
        /**
         * Collapse flag per step type; a type missing from the map counts as expanded.
         */
        private HashMap<WoTimelineStepType, Boolean> _stepCollapsed = new HashMap<WoTimelineStepType, Boolean>();
        /**
         * One-shot request, cleared when applied. It is not written to the parcel, so an instance
         * read back from a parcel starts with false.
         */
        private boolean _resetCurrentStepCollapsed = false;

        public UIDataHolder(DetailsSectionDataHolder detailsSectionDataHolder,
                            List<StepSectionDataHolder> stepSectionDataHolders) {
            // Seeds every flag from the section holders, one map entry per step type; a later step
            // of the same type overwrites an earlier one.
            _isDetailsSectionCollapsed = detailsSectionDataHolder.isCollapsed();
            for (StepSectionDataHolder dataHolder : stepSectionDataHolders) {
                _stepCollapsed.put(dataHolder.getStep().getType(), dataHolder.isCollapsed());
            }
        }

        public UIDataHolder(ParcelReader reader) {
            super(reader);
            _isDetailsSectionCollapsed = reader.readBool();
            // Reads back the map that writeToParcel wrote with writeSerializable, in the same
            // position after the details flag.
            _stepCollapsed = (HashMap<WoTimelineStepType, Boolean>) reader.readSerializable();
        }

        /**
         * Does nothing unless a reset was requested. Otherwise it clears the request and expands
         * only the entries whose step id equals the order's current step id.
         */
        public void checkResetCurrentStepCollapsed(DataHolder dataHolder) {
            if (!_resetCurrentStepCollapsed) {
                return;
            }
            _resetCurrentStepCollapsed = false;
            // Calling put on a key that is already present does not change the HashMap's
            // structure, so updating values while iterating entrySet is allowed.
            for (Map.Entry<WoTimelineStepType, Boolean> entry : _stepCollapsed.entrySet()) {
                if (entry.getKey().getStepId() == dataHolder.getWo().getCurrentStepId()) {
                    _stepCollapsed.put(entry.getKey(), false);
                }
            }
        }

        public boolean isDetailsSectionCollapsed() {
            return _isDetailsSectionCollapsed;
        }

        public boolean isStepSectionCollapsed(WoTimelineStepType stepType) {
            Boolean result = _stepCollapsed.get(stepType);
            // A missing entry counts as expanded, so a step type absent from the map is drawn
            // open.
            return result == null ? false : result;
        }

        public void setDetailsSectionCollapsed(boolean detailsSectionCollapsed) {
            _isDetailsSectionCollapsed = detailsSectionCollapsed;
        }

        public void setResetCurrentStepCollapsed(boolean resetCurrentStepCollapsed) {
            _resetCurrentStepCollapsed = resetCurrentStepCollapsed;
        }

        public void setStepSectionCollapsed(WoTimelineStepType stepType, boolean collapsed) {
            _stepCollapsed.put(stepType, collapsed);
        }

        /**
         * Expands the details and every step type already in the map; types not in the map stay
         * expanded by default anyway.
         */
        public void showAllSteps() {
            _isDetailsSectionCollapsed = false;
            for (Map.Entry<WoTimelineStepType, Boolean> entry : _stepCollapsed.entrySet()) {
                _stepCollapsed.put(entry.getKey(), false);
            }
        }

        /**
         * Collapses the details and every step except the current one. For a current step id of 2,
         * a step whose id is 2 gets false and every other step gets true.
         */
        public void showCurrentStep(DataHolder dataHolder) {
            _isDetailsSectionCollapsed = true;
            for (Map.Entry<WoTimelineStepType, Boolean> entry : _stepCollapsed.entrySet()) {
                _stepCollapsed.put(entry.getKey(), entry.getKey().getStepId() != dataHolder.getWo().getCurrentStepId());
            }
        }

        /**
         * Field order must match the ParcelReader constructor: base state, details flag, then the
         * map.
         */
        @Override
        public void writeToParcel(ParcelWriter writer) {
            super.writeToParcel(writer);
            writer.writeBool(_isDetailsSectionCollapsed);
            writer.writeSerializable(_stepCollapsed);
        }
    }

    /**
     * Holds no data, so only the base state is written and read; onAction calls back into the
     * activity.
     */
    public static class ShowCurrentStepAction extends SimpleActivityAction<WoTimelineActivity> {

        public ShowCurrentStepAction() {
        }

        public ShowCurrentStepAction(ParcelReader reader) {
            super(reader);
        }

        @Override
        public void onAction(WoTimelineActivity activity) {
            activity.showCurrentStep();
        }
    }

    public static class ShowAllStepsAction extends SimpleActivityAction<WoTimelineActivity> {

        public ShowAllStepsAction() {
        }

        public ShowAllStepsAction(ParcelReader reader) {
            super(reader);
        }

        @Override
        public void onAction(WoTimelineActivity activity) {
            activity.showAllSteps();
        }
    }

    /**
     * Holds only the order id, written and read right after the base state.
     */
    public static class ShowAttachmentsAction extends SimpleActivityAction<WoTimelineActivity> {

        private final int _woId;

        public ShowAttachmentsAction(int woId) {
            _woId = woId;
        }

        private ShowAttachmentsAction(ParcelReader reader) {
            super(reader);
            _woId = reader.readInt();
        }

        @Override
        public void onAction(WoTimelineActivity activity) {
            // Opens the attachments list for the stored id, not for the order currently loaded.
            WoAttachmentsListActivity.show(activity, _woId);
        }

        @Override
        public void writeToParcel(ParcelWriter writer) {
            super.writeToParcel(writer);
            writer.writeInt(_woId);
        }
    }

    public static class ShowMessagesAction extends SimpleActivityAction<WoTimelineActivity> {

        private final int _woId;

        public ShowMessagesAction(int woId) {
            _woId = woId;
        }

        private ShowMessagesAction(ParcelReader reader) {
            super(reader);
            _woId = reader.readInt();
        }

        @Override
        public void onAction(WoTimelineActivity activity) {
            WoMessagesListActivity.show(activity, _woId);
        }

        @Override
        public void writeToParcel(ParcelWriter writer) {
            super.writeToParcel(writer);
            writer.writeInt(_woId);
        }
    }

    /**
     * Carries the review data taken from the order when the menu was built and passes it to the
     * review screen.
     */
    public static class ShowReviewRequestAction extends SimpleActivityAction<WoTimelineActivity> {
        private final ReviewAmountData _reviewAmountData;

        private ShowReviewRequestAction(ParcelReader reader) {
            super(reader);
            _reviewAmountData = reader.readMibetroParcelable();
        }

        public ShowReviewRequestAction(ReviewAmountData reviewAmountData) {
            _reviewAmountData = reviewAmountData;
        }

        @Override
        public void onAction(WoTimelineActivity activity) {
            ReviewRequestActivity.show(activity, _reviewAmountData);
        }

        @Override
        public void writeToParcel(ParcelWriter writer) {
            super.writeToParcel(writer);
            writer.writeMibetroParcelable(_reviewAmountData);
        }
    }

    /**
     * Offered only when the order has the verify command; it passes just the id on.
     */
    public static class ShowVerifyWorkAction extends SimpleActivityAction<WoTimelineActivity> {

        private final int _woId;

        public ShowVerifyWorkAction(int woId) {
            _woId = woId;
        }

        private ShowVerifyWorkAction(ParcelReader reader) {
            super(reader);
            _woId = reader.readInt();
        }

        @Override
        public void onAction(WoTimelineActivity activity) {
            VerifyWorkActivity.show(activity, _woId);
        }

        @Override
        public void writeToParcel(ParcelWriter writer) {
            super.writeToParcel(writer);
            writer.writeInt(_woId);
        }
    }

    /**
     * Wraps the note data built from the order's id and concurrency id; the parcel constructor
     * reads it back as one nested parcelable.
     */
    public static class AddNoteAction extends SimpleActivityAction<WoTimelineActivity> {
        private final AddNoteActionData _actionData;

        private AddNoteAction(ParcelReader reader) {
            super(reader);
            _actionData = reader.readMibetroParcelable();
        }

        public AddNoteAction(AddNoteActionData actionData) {
            _actionData = actionData;
        }

        @Override
        public void onAction(WoTimelineActivity activity) {
            AddNoteActivity.show(activity, _actionData);
        }

        @Override
        public void writeToParcel(ParcelWriter writer) {
            super.writeToParcel(writer);
            writer.writeMibetroParcelable(_actionData);
        }
    }

    /**
     * Same shape as the note action, carrying the cancel data for the cancel screen.
     */
    public static class CancelWoAction extends SimpleActivityAction<WoTimelineActivity> {
        private final CancelWoActionData _actionData;

        private CancelWoAction(ParcelReader reader) {
            super(reader);
            _actionData = reader.readMibetroParcelable();
        }

        public CancelWoAction(CancelWoActionData actionData) {
            _actionData = actionData;
        }

        @Override
        public void onAction(WoTimelineActivity activity) {
            CancelWoActivity.show(activity, _actionData);
        }

        @Override
        public void writeToParcel(ParcelWriter writer) {
            super.writeToParcel(writer);
            writer.writeMibetroParcelable(_actionData);
        }
    }

    /**
     * Same shape as the note action, carrying the defer data for the defer screen.
     */
    public static class DeferWoAction extends SimpleActivityAction<WoTimelineActivity> {
        private final DeferWoActionData _actionData;

        private DeferWoAction(ParcelReader reader) {
            super(reader);
            _actionData = reader.readMibetroParcelable();
        }

        public DeferWoAction(DeferWoActionData actionData) {
            _actionData = actionData;
        }

        @Override
        public void onAction(WoTimelineActivity activity) {
            DeferWoActivity.show(activity, _actionData);
        }

        @Override
        public void writeToParcel(ParcelWriter writer) {
            super.writeToParcel(writer);
            writer.writeMibetroParcelable(_actionData);
        }
    }

    /**
     * Parcels the whole order object instead of only its id, and opens the send-message screen
     * with it and true as the third argument.
     */
    public static class SendMessageAction extends SimpleActivityAction<WoTimelineActivity> {
        private final WoTimeline _wo;

        private SendMessageAction(ParcelReader reader) {
            super(reader);
            _wo = reader.readMibetroParcelable();
        }

        public SendMessageAction(WoTimeline wo) {
            _wo = wo;
        }

        @Override
        public void onAction(WoTimelineActivity activity) {
            WoSendMessageActivity.show(activity, _wo, true);
        }

        @Override
        public void writeToParcel(ParcelWriter writer) {
            super.writeToParcel(writer);
            writer.writeMibetroParcelable(_wo);
        }
    }
}
