/*
 * Shows the last screen of the work-order creation wizard, where the user reviews the request and
 * submits it. The wizard state comes in through the launching intent, and init keeps it in
 * _wizardData. onFillUIImpl draws the contact, items, custom fields, details and attachments from
 * that state, and each edit button starts the matching wizard step through AbstractStep.startStep
 * with one shared result handler. UIDataHolder holds a CheckList of warnings that starts on the
 * first persistent fill; when every check is done, CreateWoChecksPassedAction rebuilds the UI so
 * the warnings show. Submitting runs SaveAction, a chain of validation steps that can resume after
 * a dialog and ends by loading the post-creation actions in a background task.
 */
package com.mibetro.customerportal.ui.createwo.review;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.widget.TextViewCompat;

import com.bumptech.glide.Glide;
import com.mibetro.common.Tools;
import com.mibetro.common.localization.LS;
import com.mibetro.common.messages.BaseOnlineListDataObject;
import com.mibetro.common.serialization.BundleReader;
import com.mibetro.common.serialization.BundleWriter;
import com.mibetro.common.serialization.IntentHelper;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.serialization.SerializationUtils;
import com.mibetro.common.ui.LayoutInflaterWrapper;
import com.mibetro.common.ui.asynctask.DelegatedUIActionAsyncTask;
import com.mibetro.common.ui.controls.SafeClickListener;
import com.mibetro.common.ui.core.ActivityWithDataHolder;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.core.BaseDataHolder;
import com.mibetro.common.ui.core.SimpleActivityAction;
import com.mibetro.common.ui.core.TitleProvider;
import com.mibetro.common.ui.datasources.AbstractDataHolder;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.common.ui.datasources.EmptyDataSource;
import com.mibetro.common.ui.datasources.IDataHolder;
import com.mibetro.common.ui.datasources.IEditDataHolder;
import com.mibetro.common.ui.delegatedactions.DelegatedUIAction;
import com.mibetro.common.ui.dialogs.OkCancelDialog;
import com.mibetro.common.ui.dialogs.PersistentAlertDialog;
import com.mibetro.common.utils.tools.StringTools;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.corrigonet.staticdata.CustomFieldsMode;
import com.mibetro.corrigonet.staticdata.NteAccessRule;
import com.mibetro.corrigonet.staticdata.Priority;
import com.mibetro.corrigonet.staticdata.StaticDataManager;
import com.mibetro.corrigonet.staticdata.ThemeSettings;
import com.mibetro.corrigonet.wizard.AbstractStep;
import com.mibetro.customerportal.R;
import com.mibetro.customerportal.ui.attachment.AttachPictureActivity;
import com.mibetro.customerportal.ui.attachment.AttachPictureUiHelper;
import com.mibetro.customerportal.ui.attachment.HideProgressListener;
import com.mibetro.customerportal.ui.attachment.NewWoPictureAttachmentUploadHandler;
import com.mibetro.customerportal.ui.checks.AllChecksPassedAction;
import com.mibetro.customerportal.ui.checks.Check;
import com.mibetro.customerportal.ui.checks.CheckList;
import com.mibetro.customerportal.ui.checks.CheckResult;
import com.mibetro.customerportal.ui.controls.StrongLabelValueLayout;
import com.mibetro.customerportal.ui.createwo.Attachment;
import com.mibetro.customerportal.ui.createwo.CreateWoDataHolder;
import com.mibetro.customerportal.ui.createwo.CreateWoWizard;
import com.mibetro.customerportal.ui.createwo.CreateWoWizardActionsHelper;
import com.mibetro.customerportal.ui.createwo.WoItem;
import com.mibetro.customerportal.ui.createwo.WoItemDataHolder;
import com.mibetro.customerportal.ui.createwo.WoUiState;
import com.mibetro.customerportal.ui.createwo.confirmation.LastStepActivity;
import com.mibetro.customerportal.ui.createwo.confirmation.PostCreationAction;
import com.mibetro.customerportal.ui.createwo.steps.AppointmentStep;
import com.mibetro.customerportal.ui.createwo.steps.BaseWoItemStep;
import com.mibetro.customerportal.ui.createwo.steps.ChangePriorityStep;
import com.mibetro.customerportal.ui.createwo.steps.ContactStep;
import com.mibetro.customerportal.ui.createwo.steps.DeEscalateStep;
import com.mibetro.customerportal.ui.createwo.steps.DrillDownWoItemStep;
import com.mibetro.customerportal.ui.createwo.steps.EditPriorityStep;
import com.mibetro.customerportal.ui.createwo.steps.EscalateStep;
import com.mibetro.customerportal.ui.createwo.steps.NteStep;
import com.mibetro.customerportal.ui.createwo.steps.ReAssignStep;
import com.mibetro.customerportal.ui.createwo.warning.NteCheck;
import com.mibetro.customerportal.ui.createwo.warning.UnassignedWoCheck;
import com.mibetro.customerportal.ui.createwo.warning.UnassignedWoCheckHelper;
import com.mibetro.customerportal.ui.createwo.warning.WarrantyCheck;
import com.mibetro.customerportal.ui.customfields.CreateWoContactCustomFieldsViewHelper;
import com.mibetro.customerportal.ui.customfields.CreateWoCustomFieldsViewHelper;
import com.mibetro.customerportal.ui.wo.ScheduleHelper;
import com.mibetro.customerportal.ui.wo.assignee.AssigneeHelper;
import com.mibetro.customerportal.ui.wo.priority.ChangePriorityActionData;
import com.mibetro.customerportal.ui.wo.priority.PriorityHelper;

import java.util.List;

/**
 * The generic arguments tie the activity to its UI holder (which carries the warning checks), a
 * data holder and a data source built on EmptyDataSource. Implementing AttachPictureActivity
 * exposes the attach-picture helper returned by getAttachPictureUiHelper.
 */
public class CreateWoReviewActivity extends ActivityWithDataHolder<CreateWoReviewActivity.UIDataHolder, CreateWoReviewActivity.DataHolder, CreateWoReviewActivity.DataSource> implements AttachPictureActivity {

    /**
     * Intent extra key written by show and read by both init and DataHolder.createDataHolder, so
     * all three must use this same key.
     */
    private static final String INTENT_WIZARD_DATA = "wizardData";

    private ViewGroup _warningsContainer;
    private TextView _contactName;
    private TextView _contactAt;
    private TextView _workZoneName;
    private ImageButton _editContactBtn;
    private CreateWoContactCustomFieldsViewHelper _contactCfHelper;
    private View _contactContainer;
    private ImageButton _attachmentsAddBtn;
    private ViewGroup _attachmentsContainer;
    private TextView _attachmentsHeader;
    private View _attachmentsHeaderContainer;
    private TextView _itemsHeader;
    private View _itemsHeaderContainer;
    private Button _itemsAddBtn;
    private ViewGroup _itemsContainer;
    private TextView _detailsHeader;
    private View _detailsContainer;
    /**
     * Live wizard state that this screen renders. The contact, schedule, NTE, assignee and
     * edit-priority steps get this same object. Adding an item and escalating or de-escalating
     * priority work on a parcel clone, so the config flags they set never land on this instance.
     */
    private CreateWoDataHolder _wizardData;
    private StrongLabelValueLayout _priority;
    private StrongLabelValueLayout _schedule;
    private StrongLabelValueLayout _nte;
    private StrongLabelValueLayout _assignee;
    /**
     * Built in init and given its buttons in createUI. createUI dereferences it, so init must have
     * run before createUI.
     */
    private CreateWoWizardActionsHelper _wizardActionsHelper;
    private CreateWoCustomFieldsViewHelper _woCfHelper;
    /**
     * Created in init. restoreDataState replaces it with the instance read back from the saved
     * bundle.
     */
    private AttachPictureUiHelper _attachPictureUiHelper;
    private Button _submitBtn;
    private TextView criticalWorkZoneHintText;

    @Override
    public void init(Intent intent) {

        super.init(intent);
        // Reads back the same extra that show wrote. The fields built next all depend on this
        // value.
        _wizardData = IntentHelper.getParcelableExtra(intent, INTENT_WIZARD_DATA);
        _attachPictureUiHelper = new AttachPictureUiHelper();
        // The upload handler is bound to the same wizard data instance that the attachments
        // section later reads.
        NewWoPictureAttachmentUploadHandler handler = new NewWoPictureAttachmentUploadHandler(_wizardData);
        _attachPictureUiHelper.init(handler);
        _wizardActionsHelper = new CreateWoWizardActionsHelper(this);
    }

    /**
     * Launches the review screen. The wizard data is packed into the intent under
     * INTENT_WIZARD_DATA, the key that init and DataHolder.createDataHolder read it back from.
     */
    public static void show(BaseActivity caller, CreateWoDataHolder wizardData) {

        Intent intent = new Intent(caller, CreateWoReviewActivity.class);
        IntentHelper.putExtra(intent, INTENT_WIZARD_DATA, wizardData);
        caller.startActivity(intent);
    }

    @Override
    public void createUI() {

        setContentView(R.layout.activity_review);

        getActionBarHelper().hide();

        _submitBtn = findViewById(R.id.review_submit_btn);
        _warningsContainer = findViewById(R.id.review_warning_container);
        _contactContainer = findViewById(R.id.review_contact_container);
        _contactName = findViewById(R.id.review_contact_name);
        _contactAt = findViewById(R.id.review_contact_at);
        _workZoneName = findViewById(R.id.review_work_zone_name);
        _editContactBtn = findViewById(R.id.review_edit_contact_btn);

        _attachmentsHeader = findViewById(R.id.review_attachments_header);
        _attachmentsHeaderContainer = findViewById(R.id.review_attachments_header_container);
        _attachmentsAddBtn = findViewById(R.id.review_attachments_add);
        _attachmentsContainer = findViewById(R.id.review_attachments_container);

        _itemsHeader = findViewById(R.id.review_items_header);
        _itemsHeaderContainer = findViewById(R.id.review_items_header_container);
        _itemsAddBtn = findViewById(R.id.review_items_add);
        _itemsContainer = findViewById(R.id.review_items_container);

        _detailsHeader = findViewById(R.id.review_details_header);
        _detailsContainer = findViewById(R.id.review_details_container);

        _priority = findViewById(R.id.review_details_priority);
        _schedule = findViewById(R.id.review_details_schedule);
        _nte = findViewById(R.id.review_details_nte);
        _assignee = findViewById(R.id.review_details_assignee);
        criticalWorkZoneHintText = findViewById(R.id.critical_work_zone_hint);
        // Only creates the wizard action buttons inside their container. Their content is filled
        // from the wizard config at the end of onFillUIImpl.
        _wizardActionsHelper.createUi((ViewGroup) findViewById(R.id.wizard_action_buttons_container));

        // Each custom-field helper gets its own header container, header text, edit control and
        // field container. The work-order helper and the contact helper are built the same way
        // from separate view ids.
        _woCfHelper = new CreateWoCustomFieldsViewHelper(findViewById(R.id.review_wo_cf_header_container),
                (TextView) findViewById(R.id.review_wo_cf_header),
                findViewById(R.id.review_wo_cf_edit),
                (ViewGroup) findViewById(R.id.review_wo_cf_container));

        _contactCfHelper = new CreateWoContactCustomFieldsViewHelper(findViewById(R.id.review_contact_cf_header_container),
                (TextView) findViewById(R.id.review_contact_cf_header),
                findViewById(R.id.review_contact_cf_edit),
                (ViewGroup) findViewById(R.id.review_contact_cf_container));
    }

    @Override
    public void onFillUIImpl(DataHolder dataHolder, UIDataHolder uiDataHolder) {

        // The base fill runs first. The rest of this method then redraws every section from
        // _wizardData and the UI holder, so it can run again after any rebuild.
        super.onFillUIImpl(dataHolder, uiDataHolder);

        ThemeSettings themeSettings = getContext().getThemeSettings();
        WoUiState uiState = _wizardData.getUiState();
        final BaseOnlineListDataObject workZone = _wizardData.getWorkZoneWrapper().getWorkZone();

        // One handler, initialised with the live wizard data and a null second argument. It is
        // passed as the default result handler to every step started from this screen.
        final CreateWoWizard.WizardResultHandler defaultResultHandler = new CreateWoWizard.WizardResultHandler();
        defaultResultHandler.init(_wizardData, null);

        final CheckList checkList = uiDataHolder.getChecks();
        // Starts the checks only while the list is unfinished and only on the first persistent
        // fill. A rebuild after the checks finish does not start them a second time.
        if (!checkList.isFinished() && isFirstFillUIPersistent()) {
            checkList.startChecks(this);
        }

        _submitBtn.setText(getStringFromResId(R.string.CreateWo_Btn_SubmitRequest));
        _submitBtn.setOnClickListener(getSubmitClickListener());

        // Warnings
        _warningsContainer.setVisibility(checkList.isFinished() ? View.VISIBLE : View.GONE);
        // Rows are cleared first because this method runs on every fill; otherwise warnings would
        // be added twice.
        _warningsContainer.removeAllViews();

        for (int i = 0; i < checkList.getList().size(); i++) {
            View view = getLayoutInflaterWrapper().inflate(R.layout.component_review_warning, null);

            final Check check = (Check) checkList.getList().get(i);
            // Runs each check again on every fill. The row's button depends on this fresh result,
            // not on a stored one.
            final CheckResult result = check.doCheck(getContext());
            // A SUCCESS code means the check passed. Its button is then hidden and gets no
            // listener; any other code shows a button that opens the check's warning handling.
            boolean gotKey = result.getCode() == CheckResult.CheckResultCode.SUCCESS;

            Button button = view.findViewById(R.id.review_warranty_btn);
            button.setText(StringTools.underline(getString(check.getDisplayableName())));
            button.setVisibility(gotKey ? View.GONE : View.VISIBLE);
            // Copied into a final local so the anonymous listener can capture the loop index. The
            // plain loop variable i cannot be captured because it changes.
            final int checkIndex = i;
            button.setOnClickListener(gotKey ? null : new SafeClickListener() {

                @Override
                public void handle() {

                    check.handleWarning(CreateWoReviewActivity.this, result, checkList, checkIndex, false);
                }
            });

            _warningsContainer.addView(view);
        }

        // Contact
        String contactName = uiState.getContactName();
        String contactAt = uiState.getContactAt();

        // A field is editable when the theme allows changing it or when it is still empty.
        // Example: both modify rules are off, the name is set and contactAt is empty.
        // canEditContactAtNotInContacts is then true, so the edit button shows even though the
        // name cannot be changed.
        boolean canEditRequestorNotInContacts = themeSettings.getModifyRequestContact().canModify() || Tools.isEmpty(contactName);
        boolean canEditContactAtNotInContacts = themeSettings.getModifyRequestContactAt().canModify() || Tools.isEmpty(contactAt);
        boolean canEditContact = canEditRequestorNotInContacts || canEditContactAtNotInContacts || themeSettings.isWoCreationOnBehalfOfEnabled();

        // An empty value shows a hint string in the hint style instead of a blank field, so the
        // user sees what is missing.
        _contactName.setText(Tools.isEmpty(contactName) ? getStringFromResId(R.string.CreateWo_Hint_AddContactName) : contactName);
        TextViewCompat.setTextAppearance(_contactName, Tools.isEmpty(contactName) ? R.style.H3_clrHint : R.style.H3_clrStandard);

        _contactAt.setText(Tools.isEmpty(contactAt) ? getStringFromResId(R.string.CreateWo_Hint_AddContactAt) : contactAt);
        TextViewCompat.setTextAppearance(_contactAt, Tools.isEmpty(contactAt) ? R.style.Text2_clrHint : R.style.Text2_clrMed2);

        _editContactBtn.setVisibility(canEditContact ? View.VISIBLE : View.GONE);
        // When editing is not allowed the button is hidden and its listener is cleared, so there
        // is nothing left to click.
        _editContactBtn.setOnClickListener(!canEditContact ? null : new SafeClickListener() {

            @Override
            public void handle() {

                executeTask(new DelegatedUIActionAsyncTask() {
                    @Override
                    public DelegatedUIAction<BaseActivity> makeBackgroundJob(DataSourceLoadingContext loadingContext) {
                        CreateWoDataHolder wizardData = _wizardData;
                        // Passes the live wizard data, not a clone, along with the shared default
                        // result handler.
                        return AbstractStep.startStep(loadingContext, ContactStep.class, ContactStep.ResultHandler.class, wizardData, defaultResultHandler);
                    }
                });
            }
        });

        // Whether contact custom fields can be edited comes from the theme setting.
        _contactCfHelper.fillUi(this, R.string.CreateWo_CellTitle_AdditionalRequestorDetails, _wizardData, _wizardData.getContactCustomFields(), themeSettings.canEditContactCustomFieldsInCreateWo(), defaultResultHandler);

        _workZoneName.setText(getString(workZone.getDisplayableName()));

        //Items
        _itemsHeaderContainer.setVisibility(getContext().getCompanySettings().isMultiItemWoEnabled() && _wizardData.getConfig().isDrillDownWizard() ? View.VISIBLE : View.GONE);
        _itemsHeader.setText(getStringFromResId(R.string.CreateWo_CellTitle_Items));

        // Hidden in limited-access asset mode. The listener is still set below, but a hidden
        // button cannot be tapped.
        _itemsAddBtn.setVisibility(_wizardData.isLimitedAccessAssetMode() ? View.GONE : View.VISIBLE);
        _itemsAddBtn.setText(StringTools.underline(getStringFromResId(R.string.CreateWo_Btn_AddItem)));
        _itemsAddBtn.setOnClickListener(new SafeClickListener() {
            @Override
            public void handle() {
                executeTask(new DelegatedUIActionAsyncTask() {
                    @Override
                    public DelegatedUIAction<BaseActivity> makeBackgroundJob(DataSourceLoadingContext loadingContext) {
                        // Works on a parcel clone so that setting the add-item and cancel-item
                        // flags leaves _wizardData unchanged. If the add step is abandoned, the
                        // flags do not stay on the live state.
                        CreateWoDataHolder wizardData = (CreateWoDataHolder)SerializationUtils.cloneViaParcel(_wizardData);
                        wizardData.getConfig().setAddItemScenario(true);
                        wizardData.getConfig().setCanCancelItem(true);
                        return AbstractStep.startStep(loadingContext, DrillDownWoItemStep.class, BaseWoItemStep.AddResultHandler.class, wizardData, defaultResultHandler);
                    }
                });
            }
        });

        _itemsContainer.removeAllViews();
        // Exactly one item is drawn as a single item, with an editable asset and task. Two or more
        // items each get a delete button instead. An empty list runs the loop zero times, so no
        // item rows appear.
        if (uiState.getItems().size() == 1) {
            WoUiState.WoItemUiState woItemUiState = uiState.getItems().get(0);
            addItemView(_itemsContainer, woItemUiState, true);
        } else {
            for(WoUiState.WoItemUiState woItemUiState: uiState.getItems()) {
                addItemView(_itemsContainer, woItemUiState, false);
            }
        }

        // Wo CF
        if (CustomFieldsMode.NONE != themeSettings.getWoCustomFieldsModeInCreateWo()) {
            _woCfHelper.fillUi(this, R.string.CreateWo_CellTitle_AdditionalInformation, _wizardData, _wizardData.getWoCustomFields(), true, defaultResultHandler);
        }

        // Details
        _detailsHeader.setText(getStringFromResId(R.string.CreateWo_CellTitle_Details));
        // Uses the non-short-circuit | on purpose. All four fill methods must run, because each
        // sets its own row's visibility and text. With || an earlier true result would skip the
        // later rows and leave them stale. The header and container show if any row is visible.
        boolean isDetailsVisible = fillPriority(defaultResultHandler)
                | fillSchedule(defaultResultHandler, uiState, workZone.getServerId())
                | fillNte(defaultResultHandler, uiState)
                | fillAssignee(defaultResultHandler, uiState);
        _detailsHeader.setVisibility(isDetailsVisible ? View.VISIBLE : View.GONE);
        _detailsContainer.setVisibility(isDetailsVisible ? View.VISIBLE : View.GONE);

        // Attachments
        _attachmentsHeaderContainer.setVisibility(themeSettings.isAttachDocumentEnabled() ? View.VISIBLE : View.GONE);
        _attachmentsHeader.setText(getStringFromResId(R.string.Wo_ScrTitle_Attachments));
        _attachmentsAddBtn.setOnClickListener(new SafeClickListener() {
            @Override
            public void handle() {
                _attachPictureUiHelper.showSelectPictureScreenOrAction(CreateWoReviewActivity.this);
            }
        });

        // The container is hidden when there are no attachments, so an empty list leaves no empty
        // area.
        _attachmentsContainer.setVisibility(_wizardData.getAttachments().size() > 0 ? View.VISIBLE : View.GONE);
        _attachmentsContainer.removeAllViews();
        for (final Attachment attachment : _wizardData.getAttachments()) {
            View view = createAttachmentItemView(attachment);
            _attachmentsContainer.addView(view);
        }

        // Action buttons
        _wizardActionsHelper.fillUi(_wizardData.getConfig(), false);

        // Runs last so the critical-facility hint reflects the current UI state.
        showCriticalHintWord(uiState);
    }

    /**
     * Looks up the item's data holder by the id stored in its UI state, and an EditWoItemHelper
     * for that holder handles every button in the row. With isSingleItem true the asset button
     * edits and the task can be edited. With isSingleItem false the asset button deletes the item
     * and the task has no edit button. The description can always be edited.
     */
    private void addItemView(ViewGroup container, final WoUiState.WoItemUiState woItemUiState, final boolean isSingleItem) {
        WoItemDataHolder woItemDataHolder = _wizardData.getWoItemDataHolder(woItemUiState.getId());
        final EditWoItemHelper editItemHelper = EditWoItemHelper.getInstance(this, _wizardData, woItemDataHolder);

        View view = getLayoutInflaterWrapper().inflate(R.layout.component_review_wo_item, container, false);

        StrongLabelValueLayout assetView = view.findViewById(R.id.review_wo_item_asset);
        // The asset row is hidden and its value cleared when the item has no asset. The task row
        // below follows the same rule.
        assetView.setVisibility(woItemDataHolder.hasAsset() ? View.VISIBLE : View.GONE);
        assetView.getLabelView().setText(getStringFromResId(R.string.Wo_CellTitle_Asset));
        assetView.getValueView().setText(woItemDataHolder.hasAsset() ? woItemUiState.getAssetName() : null);
        // The same button slot changes icon and action with the layout: ic_edit opens asset
        // editing for a single item, and ic_delete removes the item when several exist.
        assetView.setBtnClickListener(isSingleItem ? R.drawable.ic_edit : R.drawable.ic_delete, new SafeClickListener() {
            @Override
            public void handle() {
                if (isSingleItem) {
                    editItemHelper.onEditAsset();
                } else {
                    editItemHelper.onDeleteItem();
                }
            }
        });

        StrongLabelValueLayout taskView = view.findViewById(R.id.review_wo_item_task);
        taskView.setVisibility(woItemDataHolder.hasTask() ? View.VISIBLE : View.GONE);
        taskView.getLabelView().setText(getStringFromResId(R.string.Wo_CellTitle_Task));
        taskView.getValueView().setText(woItemDataHolder.hasTask() ? woItemUiState.getTaskName() : null);
        // A null listener means multi-item rows get no task edit button.
        taskView.setEditBtnClickListener(isSingleItem ? new SafeClickListener() {
            @Override
            public void handle() {
                editItemHelper.onEditTask();
            }
        } : null);

        StrongLabelValueLayout descriptionView = view.findViewById(R.id.review_wo_item_description);
        descriptionView.getLabelView().setText(getStringFromResId(R.string.Wo_CellTitle_Description));
        // An empty description shows a hint string. The next line picks the hint style by the same
        // emptiness test, so the text and the style stay in step.
        descriptionView.getValueView().setText(!Tools.isEmpty(woItemUiState.getDescription()) ? woItemUiState.getDescription() : getString(R.string.CreateWo_Hint_AddDescription));
        TextViewCompat.setTextAppearance(descriptionView.getValueView(), Tools.isEmpty(woItemUiState.getDescription()) ? R.style.H3_clrHint : R.style.H3_clrStandard);
        descriptionView.setEditBtnClickListener(new SafeClickListener() {
            @Override
            public void handle() {
                editItemHelper.onEditDescription();
            }
        });

        container.addView(view);
    }

    /**
     * Inflates one attachment row without attaching it; the caller adds it to
     * _attachmentsContainer. Glide loads the thumbnail from the attachment's URI, resized to the
     * thumbnail_width dimension and center-cropped, with a placeholder meanwhile.
     * HideProgressListener receives the row's progress bar.
     */
    private View createAttachmentItemView(final Attachment attachment) {

        View view = LayoutInflaterWrapper.getInstance(this).inflate(R.layout.activity_review_attachment_item, _attachmentsContainer, false);

        ProgressBar progress = view.findViewById(R.id.review_attachment_thumbnail_progress);

        ImageView thumbnail = view.findViewById(R.id.review_attachment_thumbnail);
        Glide.with(this).load(attachment.getUri())
                .override(getResources().getDimensionPixelSize(R.dimen.thumbnail_width))
                .centerCrop()
                .listener(new HideProgressListener(progress))
                .placeholder(R.drawable.ic_timeline_picture_placeholder)
                .into(thumbnail);

        TextView title = view.findViewById(R.id.review_attachment_title);
        title.setText(attachment.getTitle());

        View deleteBtn = view.findViewById(R.id.review_attachment_delete_btn);
        deleteBtn.setOnClickListener(new SafeClickListener() {
            @Override
            public void handle() {

                // Removes the attachment from the live wizard data first. The navigation then
                // shows the review again from that updated state, so the deleted row disappears.
                _wizardData.removeAttachment(attachment);
                applyCompoundNavigation(new CreateWoWizard.ShowReviewNavigation(_wizardData));
            }
        });

        return view;
    }

    /**
     * Fills the priority row and returns whether it is visible. When it is visible, at most one
     * button is chosen: edit when manual selection is enabled; otherwise escalate for a
     * non-emergency priority; otherwise de-escalate for an emergency one. The last two apply only
     * when the theme allows that change in CREATE_WO mode and a default target priority exists.
     */
    private boolean fillPriority(final CreateWoWizard.WizardResultHandler defaultResultHandler) {

        MibetroContext context = getContext();
        ThemeSettings themeSettings = context.getThemeSettings();
        StaticDataManager staticData = context.getStaticData();

        // When manual selection is off, the branches below call isEmergency on this value, so they
        // expect the UI state to hold a priority.
        Priority priority = _wizardData.getUiState().getPriority();

        boolean isVisible = themeSettings.canViewPriority();
        if (isVisible) {
            // Zero stands for no icon. It is used only together with a non-null listener, so it
            // never reaches setBtnClickListener alone.
            int buttonDrawable = 0;
            SafeClickListener buttonClickListener = null;

            // Manual selection takes precedence. When it is enabled, escalation and de-escalation
            // are not offered even if the theme allows them.
            if (themeSettings.isWoPriorityManualSelectionEnabled()) {
                buttonDrawable = R.drawable.ic_edit;
                buttonClickListener = new EditPriorityListener(defaultResultHandler);
            } else if (!priority.isEmergency() && PriorityHelper.isWoEscalationAllowed(ChangePriorityActionData.ActionMode.CREATE_WO, themeSettings)) {
                Priority escalationPriority = staticData.getDefaultEscalationPriority();
                // If the static data has no default escalation priority, no button is set and
                // removeButtons below clears the row. Example: a non-emergency priority,
                // escalation allowed and a null default gives a row with no button.
                if (escalationPriority != null) {
                    buttonDrawable = R.drawable.ic_escalate;
                    buttonClickListener = new EscalatePriorityListener(escalationPriority, defaultResultHandler);
                }
            } else if (priority.isEmergency() && PriorityHelper.isWoDeEscalationAllowed(ChangePriorityActionData.ActionMode.CREATE_WO, themeSettings)) {
                Priority deEscalationPriority = staticData.getDefaultDeEscalationPriority();
                if (deEscalationPriority != null) {
                    buttonDrawable = R.drawable.ic_deescalate;
                    buttonClickListener = new DeEscalatePriorityListener(deEscalationPriority, defaultResultHandler);
                }
            }

            _priority.setVisibility(View.VISIBLE);
            _priority.getLabelView().setText(getStringFromResId(R.string.Wo_CellTitle_Priority));
            _priority.getValueView().setText(PriorityHelper.getColoredPriorityName(context, priority));
            // Without a listener, existing buttons are removed so that a button left from an
            // earlier fill is not kept on the reused view.
            if (buttonClickListener != null) {
                _priority.setBtnClickListener(buttonDrawable, buttonClickListener);
            } else {
                _priority.removeButtons();
            }
        } else {
            _priority.setVisibility(View.GONE);
        }

        return isVisible;
    }

    /**
     * ScheduleHelper is built from the work zone id and the schedule fields of the UI state. It
     * decides whether the row shows, what text it carries and whether it can be edited. The method
     * returns the visibility so onFillUIImpl can decide about the details header.
     */
    private boolean fillSchedule(final CreateWoWizard.WizardResultHandler defaultResultHandler, WoUiState uiState, int workZoneId) {

        ScheduleHelper scheduleHelperCommon = new ScheduleHelper(getContext(), workZoneId, uiState.getPteType(),
                uiState.getScheduleDate(), uiState.getAppointmentWindowStart(), uiState.getAppointmentWindowEnd());

        boolean isVisible = scheduleHelperCommon.canViewSchedule();
        _schedule.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        _schedule.getLabelView().setText(getStringFromResId(R.string.Wo_CellTitle_Schedule));
        // The label and value are set even when the row is hidden. This costs nothing and keeps
        // the view current if a later fill shows it.
        _schedule.getValueView().setText(getString(scheduleHelperCommon.getScheduleValue()));
        // A null listener when the schedule cannot be edited.
        _schedule.setEditBtnClickListener(!scheduleHelperCommon.canEditSchedule() ? null : new SafeClickListener() {
            @Override
            public void handle() {
                executeTask(new DelegatedUIActionAsyncTask() {
                    @Override
                    public DelegatedUIAction<BaseActivity> makeBackgroundJob(DataSourceLoadingContext loadingContext) {
                        CreateWoDataHolder wizardData = _wizardData;
                        return AbstractStep.startStep(loadingContext, AppointmentStep.class, AppointmentStep.ResultHandler.class, wizardData, defaultResultHandler);
                    }
                });
            }
        });

        return isVisible;
    }

    private boolean fillNte(final CreateWoWizard.WizardResultHandler defaultResultHandler, WoUiState uiState) {

        // The NTE access rule from the theme controls the row. Disabled hides it, and canEdit
        // decides whether the edit button is present.
        NteAccessRule nteAccessRule = getContext().getThemeSettings().getCreateWoNteAccessRule();

        boolean isVisible = NteAccessRule.Disabled != nteAccessRule;
        _nte.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        _nte.getLabelView().setText(getStringFromResId(R.string.Wo_CellTitle_NTE));
        // The amount is formatted with the currency context stored next to it in the UI state.
        _nte.getValueView().setText(getString(LS.formatMoney(uiState.getNte(), uiState.getCurrencyContext())));
        _nte.setEditBtnClickListener(nteAccessRule.canEdit() ? new SafeClickListener() {
            @Override
            public void handle() {
                executeTask(new DelegatedUIActionAsyncTask() {
                    @Override
                    public DelegatedUIAction<BaseActivity> makeBackgroundJob(DataSourceLoadingContext loadingContext) {
                        CreateWoDataHolder wizardData = _wizardData;
                        return AbstractStep.startStep(loadingContext, NteStep.class, NteStep.ResultHandler.class, wizardData, defaultResultHandler);
                    }
                });
            }
        } : null);

        return isVisible;
    }

    private boolean fillAssignee(final CreateWoWizard.WizardResultHandler defaultResultHandler, WoUiState uiState) {

        // The assignee row shows only when the theme's assignment mode is assisted.
        boolean isVisible = getContext().getThemeSettings().getAssignmentMode().isAssisted();
        _assignee.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        _assignee.getLabelView().setText(getStringFromResId(R.string.CreateWo_CellTitle_Assignee));
        _assignee.getValueView().setText(AssigneeHelper.getAssigneeName(getContext(), uiState));
        // Editing the assignee is blocked for critical facilities; the same flag shows the
        // critical hint.
        _assignee.setEditBtnClickListener(_wizardData.getUiState().isCriticalFacility() ? null : new SafeClickListener() {
            @Override
            public void handle() {
                executeTask(new DelegatedUIActionAsyncTask() {
                    @Override
                    public DelegatedUIAction<BaseActivity> makeBackgroundJob(DataSourceLoadingContext loadingContext) {
                        CreateWoDataHolder wizardData = _wizardData;
                        return AbstractStep.startStep(loadingContext, ReAssignStep.class, ReAssignStep.ResultHandler.class, wizardData, defaultResultHandler);
                    }
                });
            }
        });

        return isVisible;
    }

    /**
     * Returns the live instance. Changes made through it show on this screen at the next fill.
     */
    public CreateWoDataHolder getWizardData() {

        return _wizardData;
    }

    /**
     * Makes an independent copy by writing the wizard data to a parcel and reading it back.
     * Changes to the copy do not reach _wizardData.
     */
    public CreateWoDataHolder getWizardDataClone() {

        return SerializationUtils.cloneViaParcel(_wizardData);
    }

    @Override
    public TitleProvider<? super IDataHolder> getTitleProvider() {

        // Returns null, so no title provider is supplied.
        return null;
    }

    @Override
    public AttachPictureUiHelper getAttachPictureUiHelper() {

        return _attachPictureUiHelper;
    }

    /**
     * Together with shouldWarnBeforeBack, which returns true, leaving the screen is confirmed with
     * the cancel-request message.
     */
    @Override
    public LS getGoBackWarningMessage() {

        return LS.fromResId(R.string.CreateWo_DlgMsg_ConfirmCancelRequest);
    }

    @Override
    public boolean shouldWarnBeforeBack() {

        return true;
    }

    /**
     * The wizard data is passed in, but the DataSource constructor ignores it.
     */
    @Override
    public DataSource createDataSource(Intent intent) {

        return new DataSource(_wizardData);
    }

    /**
     * Left empty: no view state is copied back into the holder. Changes on this screen go through
     * wizard steps or directly into _wizardData.
     */
    @Override
    public void fillDataHolder(UIDataHolder dataHolder) {

    }

    /**
     * Each save starts a new SaveAction at the first check, CHECK_UNASSIGNED_WO.
     */
    @Override
    public void saveImpl(UIDataHolder uiDataHolder) {

        new SaveAction(uiDataHolder).onAction(this);
    }

    @Override
    public void onActivityResultImpl(int requestCode, int resultCode, Intent data) {

        super.onActivityResultImpl(requestCode, resultCode, data);
        // Forwards the result to the attach-picture helper after the base class has handled it.
        _attachPictureUiHelper.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void restoreDataState(BundleReader reader) {

        super.restoreDataState(reader);
        // Must use the same key that saveDataState writes. It replaces the helper created in init
        // with the saved one.
        _attachPictureUiHelper = reader.getMibetroParcelable("attachPictureHelper");
    }

    @Override
    public void saveDataState(BundleWriter writer) {

        super.saveDataState(writer);
        writer.putMibetroParcelable("attachPictureHelper", _attachPictureUiHelper);
    }

    /**
     * Only turns the hint on, for a critical facility. It never hides it here. If the attention
     * drawable cannot be loaded, the method returns early and the hint's visibility is left
     * unchanged.
     */
    private void showCriticalHintWord(WoUiState uiState) {
        final Drawable indicator = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_indicator_attention, null);
        if (indicator == null) {
            return;
        }
        if (uiState.isCriticalFacility()) {
            criticalWorkZoneHintText.setVisibility(View.VISIBLE);
            // Bounds must be set before setCompoundDrawables, which uses them to draw the icon.
            // The drawable's own size is used here.
            indicator.setBounds(0, 0, indicator.getIntrinsicWidth(), indicator.getIntrinsicHeight());
            criticalWorkZoneHintText.setCompoundDrawables(indicator, null, null, null);
        }
    }

    /**
     * Three constructors: empty, from a parcel and by copy, all delegating to AbstractDataHolder.
     * createDataHolder builds the UI holder from the same intent extra that init reads.
     */
    public static class DataHolder extends AbstractDataHolder implements IEditDataHolder<UIDataHolder> {

        public DataHolder() {
        }

        public DataHolder(ParcelReader parcelReader) {

            super(parcelReader);
        }

        public DataHolder(DataHolder other) {

            super(other);
        }

        @Override
        public UIDataHolder createDataHolder(MibetroContext context, Intent intent) {
            CreateWoDataHolder wizardData = IntentHelper.getParcelableExtra(intent, INTENT_WIZARD_DATA);
            return new UIDataHolder(wizardData);
        }
    }

    /**
     * Holds the warning CheckList, which survives parceling together with the holder.
     */
    public static class UIDataHolder extends BaseDataHolder {

        private CheckList<CreateWoReviewActivity> _checks;

        public UIDataHolder(CreateWoDataHolder wizardData) {
            // The warranty and NTE checks are added only when their warning data exists. The
            // unassigned check is added last in every case. Example: with no warranty data but NTE
            // data, the list is NTE then unassigned. When every check passes, the
            // CreateWoChecksPassedAction given here runs.
            _checks = new CheckList<>(new CreateWoChecksPassedAction());
            if (wizardData.getActiveWarrantiesWarningData() != null) {
                _checks.addCheck(new WarrantyCheck(wizardData));
            }
            if (wizardData.getNteWarningData() != null) {
                _checks.addCheck(new NteCheck(wizardData));
            }
            _checks.addCheck(new UnassignedWoCheck(wizardData));
        }

        public UIDataHolder(ParcelReader parcelReader) {

            super(parcelReader);
            // Reads the check list right after the base fields. This order must match
            // writeToParcel.
            _checks = parcelReader.readMibetroParcelable();
        }

        public CheckList<CreateWoReviewActivity> getChecks() {
            return _checks;
        }
        /**
         * Used by CreateWoChecksPassedAction to put the finished list into a cloned holder.
         */
        public void setChecks(CheckList<CreateWoReviewActivity> checkList){
            _checks = checkList;
        }

        @Override
        public void writeToParcel(ParcelWriter parcelWriter) {

            super.writeToParcel(parcelWriter);
            parcelWriter.writeMibetroParcelable(_checks);
        }
    }

    /**
     * Built on EmptyDataSource, and createEmptyDataHolder returns a fresh DataHolder.
     */
    public static class DataSource extends EmptyDataSource<DataHolder> {

        /**
         * The wizard data argument is accepted but not stored.
         */
        public DataSource(CreateWoDataHolder wizardData) {
        }

        public DataSource(ParcelReader parcelReader) {

            super(parcelReader);
        }

        @Override
        public DataHolder createEmptyDataHolder() {

            return new DataHolder();
        }
    }

    /**
     * Runs when all checks have passed. Its parcel constructor lets it be stored inside the check
     * list.
     */
    public static class CreateWoChecksPassedAction extends AllChecksPassedAction<CreateWoReviewActivity> {

        public CreateWoChecksPassedAction() {
        }

        public CreateWoChecksPassedAction(ParcelReader parcelReader) {

            super(parcelReader);
        }

        @Override
        public void onAction(CreateWoReviewActivity fragment, CheckList<CreateWoReviewActivity> checkList) {

            // Works on a clone of the UI holder and installs it through setDataHolderAndRebuildUI.
            // The rebuilt UI then reads the finished list, so the warnings container becomes
            // visible.
            UIDataHolder cloneDataHolder = fragment.getUiDataHolderClone();
            cloneDataHolder.setChecks(checkList);
            fragment.setDataHolderAndRebuildUI(cloneDataHolder);
        }
    }

    /**
     * Validates and submits the request as a chain of steps. Each step either returns the next
     * step or shows a dialog and returns null, which ends onAction. An OK/Cancel dialog carries a
     * copy of this action set to the step after it, so pressing OK resumes the chain there without
     * repeating the checks already passed.
     */
    public static class SaveAction extends SimpleActivityAction<CreateWoReviewActivity> {

        /**
         * Declared in the order the chain runs: each exec method returns the constant that follows
         * it.
         */
        public enum ActionStep {
            CHECK_UNASSIGNED_WO,
            CHECK_MISSING_CONTACT_NAME,
            CHECK_MISSING_CONTACT_AT,
            CHECK_MISSING_DESCRIPTION,
            CHECK_UNASSIGNED_EMERGENCY_WO,
            MAIN,
        }

        private final UIDataHolder _dataHolder;
        /**
         * Current position in the chain. onAction moves it forward and leaves it null when the
         * loop ends.
         */
        private ActionStep _actionStep;

        public SaveAction(ParcelReader parcelReader) {

            super(parcelReader);
            _dataHolder = parcelReader.readMibetroParcelable();
            // Reads in the same order writeToParcel writes: data holder, then step.
            _actionStep = (ActionStep) parcelReader.readSerializable();
        }

        public SaveAction(UIDataHolder dataHolder) {

            _dataHolder = dataHolder;
            _actionStep = ActionStep.CHECK_UNASSIGNED_WO;
        }

        /**
         * The copy shares the same UI holder reference and copies the step.
         */
        private SaveAction(SaveAction other) {

            _dataHolder = other._dataHolder;
            _actionStep = other._actionStep;
        }

        /**
         * Makes a copy positioned at the given step. A dialog stores it, so the step shown on this
         * instance is not changed.
         */
        private SaveAction cloneSetActionStep(ActionStep actionStep) {

            SaveAction clone = new SaveAction(this);
            clone._actionStep = actionStep;
            return clone;
        }

        private ActionStep execCheckUnassignedWoStep(CreateWoReviewActivity activity, CreateWoDataHolder wizardData, ThemeSettings themeSettings) {

            PersistentAlertDialog dialog;
            // OK moves on to the contact-name check. WARNING asks for confirmation, and OK resumes
            // at CHECK_MISSING_CONTACT_NAME. ERROR shows a dialog that can only be dismissed,
            // which ends the save.
            switch (UnassignedWoCheckHelper.check(wizardData, themeSettings)) {
                case OK: {
                    return ActionStep.CHECK_MISSING_CONTACT_NAME;
                }

                case WARNING: {
                    LS message = LS.concat(
                            LS.fromResId(R.string.CreateWo_Validation_UnassignedWoWarning),
                            LS.NEW_LINE_NEW_LINE,
                            LS.fromResId(R.string.CreateWo_Validation_UnassignedWoWarning_AdditionForSubmit));
                    OkCancelDialog<CreateWoReviewActivity> okCancelDialog = new OkCancelDialog<>(R.string.Cmn_DlgTitle_MissingData, message,
                            cloneSetActionStep(ActionStep.CHECK_MISSING_CONTACT_NAME));
                    okCancelDialog.setOkName(R.string.Cmn_DlgBtn_Proceed);
                    dialog = okCancelDialog;

                    break;
                }

                case ERROR: {
                    LS message = LS.fromResId(R.string.CreateWo_Validation_UnassignedWoError);
                    dialog = PersistentAlertDialog.dismissDialog(
                            LS.fromResId(R.string.Cmn_DlgTitle_MissingData),
                            message);
                    break;
                }

                default:
                    // Rejects any result value not handled above.
                    throw new RuntimeException("An incorrect \"UnassignedWoCheckHelper.CheckResult\" value.");
            }

            // Only the WARNING and ERROR cases reach this line. Returning null stops the loop in
            // onAction while the dialog is showing.
            activity.showDialog(dialog);
            return null;
        }

        private ActionStep execCheckMissingContactNameStep(CreateWoReviewActivity activity, CreateWoDataHolder wizardData, ThemeSettings themeSettings) {

            // A missing name shows a dismiss-only dialog and returns null. Nothing resumes the
            // chain, so the user must add the name and save again. The contact-at step that
            // follows works the same way.
            if (Tools.isEmpty(wizardData.getContactName())) {
                LS message = LS.fromResId(R.string.CreateWo_Validation_MissingContactName);
                activity.showDialog(PersistentAlertDialog.dismissDialog(LS.fromResId(R.string.Cmn_DlgTitle_MissingData), message));
                return null;
            }
            return ActionStep.CHECK_MISSING_CONTACT_AT;
        }

        private ActionStep execCheckMissingContactAtStep(CreateWoReviewActivity activity, CreateWoDataHolder wizardData, ThemeSettings themeSettings) {
            if (Tools.isEmpty(wizardData.getContactAt())) {
                LS message = LS.fromResId(R.string.CreateWo_Validation_MissingContactAt);
                activity.showDialog(PersistentAlertDialog.dismissDialog(LS.fromResId(R.string.Cmn_DlgTitle_MissingData), message));
                return null;
            }
            return ActionStep.CHECK_MISSING_DESCRIPTION;
        }

        private ActionStep execCheckMissingDescriptionStep(CreateWoReviewActivity activity, CreateWoDataHolder wizardData, ThemeSettings themeSettings) {
            // Stops at the first item whose description is empty and required by the theme. With
            // no items the loop does not run and the chain goes on.
            for (WoItem woItem: wizardData.getWoItems()) {
                if (Tools.isEmpty(woItem.getDescription()) && woItem.isDescriptionRequired(themeSettings)) {
                    activity.showDialog(PersistentAlertDialog.dismissDialog(LS.fromResId(R.string.Cmn_DlgTitle_MissingData), LS.fromResId(R.string.CreateWo_Validation_MissingDescription)));
                    return null;
                }
            }
            return ActionStep.CHECK_UNASSIGNED_EMERGENCY_WO;
        }

        private ActionStep execCheckUnassignedEmergencyWoStep(CreateWoReviewActivity activity, CreateWoDataHolder wizardData, ThemeSettings themeSettings) {
            // Warns only when priority can be viewed, the request is unassigned and the priority
            // is an emergency. Confirming resumes at MAIN.
            if (themeSettings.canViewPriority() && AssigneeHelper.isUnassigned(wizardData.getUiState()) && wizardData.getUiState().getPriority().isEmergency()) {
                OkCancelDialog<CreateWoReviewActivity> okCancelDialog = new OkCancelDialog<>(R.string.Cmn_DlgTitle_Warning,R.string.CreateWo_Validation_UnassignedEmergencyWo, cloneSetActionStep(ActionStep.MAIN));
                okCancelDialog.setOkName(R.string.Cmn_DlgBtn_Proceed);
                activity.showDialog(okCancelDialog);
                return null;
            }
            return ActionStep.MAIN;
        }

        /**
         * Starts a background task that loads the post-creation actions for this wizard data. One
         * action creates the work order and navigates to the timeline at once. Zero or several
         * actions open LastStepActivity with the loaded data source. The method returns null right
         * away, so the loop ends while the task runs.
         */
        private ActionStep execMainStep(final CreateWoReviewActivity activity, final CreateWoDataHolder wizardData) {
            activity.executeTask(new DelegatedUIActionAsyncTask() {
                @Override
                public DelegatedUIAction<BaseActivity> makeBackgroundJob(DataSourceLoadingContext loadingContext) {
                    LastStepActivity.DataSource dataSource = new LastStepActivity.DataSource(wizardData);
                    loadingContext.loadDataSource(dataSource, false);
                    List<PostCreationAction> resultList = dataSource.getDataHolder().getRecords();
                    // The returned lambdas run later on the activity given to the delegated
                    // action, not inside this background method.
                    if (resultList.size() == 1) {
                        return (baseActivity) -> new CreateWoAndNavigateToTimeline(wizardData, resultList.get(0)).onAction(baseActivity);
                    } else {
                        return (baseActivity) -> LastStepActivity.show(baseActivity, wizardData, dataSource);
                    }
                }
            });
            return null;
        }

        /**
         * Runs steps until one returns null. Every path ends with null, at the latest through
         * execMainStep. Each dialog holds its own copy of this action for resuming.
         */
        @Override
        public void onAction(CreateWoReviewActivity activity) {

            CreateWoDataHolder wizardData = activity.getWizardData();
            ThemeSettings themeSettings = activity.getContext().getThemeSettings();
            while (_actionStep != null) {
                ActionStep nextActionStep;
                switch (_actionStep) {
                    case CHECK_UNASSIGNED_WO:
                        nextActionStep = execCheckUnassignedWoStep(activity, wizardData, themeSettings);
                        break;

                    case CHECK_MISSING_CONTACT_NAME:
                        nextActionStep = execCheckMissingContactNameStep(activity, wizardData, themeSettings);
                        break;

                    case CHECK_MISSING_CONTACT_AT:
                        nextActionStep = execCheckMissingContactAtStep(activity, wizardData, themeSettings);
                        break;

                    case CHECK_MISSING_DESCRIPTION:
                        nextActionStep = execCheckMissingDescriptionStep(activity, wizardData, themeSettings);
                        break;

                    case CHECK_UNASSIGNED_EMERGENCY_WO:
                        nextActionStep = execCheckUnassignedEmergencyWoStep(activity, wizardData, themeSettings);
                        break;

                    case MAIN:
                        nextActionStep = execMainStep(activity, wizardData);
                        break;

                    default:
                        throw new RuntimeException("The \"_actionStep\" field has an incorrect value.");
                }

                // Moving to the next step updates this instance, so a dialog's copy made earlier
                // keeps its own step.
                _actionStep = nextActionStep;
            }
        }

        @Override
        public void writeToParcel(ParcelWriter parcelWriter) {

            // The base data is written first, then the data holder and the step, in the order the
            // parcel constructor reads them.
            super.writeToParcel(parcelWriter);

            parcelWriter.writeMibetroParcelable(_dataHolder);
            parcelWriter.writeSerializable(_actionStep);
        }
    }

    /**
     * A non-static inner class, so it can call the activity's executeTask and use _wizardData. It
     * opens EditPriorityStep with the live wizard data.
     */
    public class EditPriorityListener extends SafeClickListener {

        private final CreateWoWizard.WizardResultHandler _defaultHandler;

        public EditPriorityListener(CreateWoWizard.WizardResultHandler defaultHandler) {

            _defaultHandler = defaultHandler;
        }

        @Override
        public void handle() {

            executeTask(new DelegatedUIActionAsyncTask() {
                @Override
                public DelegatedUIAction<BaseActivity> makeBackgroundJob(DataSourceLoadingContext loadingContext) {
                    CreateWoDataHolder wizardData = _wizardData;
                    return AbstractStep.startStep(loadingContext, EditPriorityStep.class, ChangePriorityStep.ResultHandler.class, wizardData, _defaultHandler);
                }
            });
        }
    }

    /**
     * Saves the escalation target and the default handler for the click. The escalation step is
     * opened on a clone of the wizard data.
     */
    public class EscalatePriorityListener extends SafeClickListener {

        private final Priority _defaultEscalationPriority;
        private final CreateWoWizard.WizardResultHandler _defaultHandler;

        public EscalatePriorityListener(Priority defaultEscalationPriority, CreateWoWizard.WizardResultHandler defaultHandler) {

            _defaultEscalationPriority = defaultEscalationPriority;
            _defaultHandler = defaultHandler;
        }

        @Override
        public void handle() {

            executeTask(new DelegatedUIActionAsyncTask() {
                @Override
                public DelegatedUIAction<BaseActivity> makeBackgroundJob(DataSourceLoadingContext loadingContext) {
                    // Sets the default escalation priority on the clone's config only, so the live
                    // wizard data is not touched if the step is abandoned.
                    CreateWoDataHolder wizardData = getWizardDataClone();
                    wizardData.getConfig().setDefaultEscalationPriority(_defaultEscalationPriority);
                    return AbstractStep.startStep(loadingContext, EscalateStep.class, ChangePriorityStep.ResultHandler.class, wizardData, _defaultHandler);
                }
            });
        }
    }

    /**
     * Saves the de-escalation target and the default handler for the click, in the same way as
     * EscalatePriorityListener.
     */
    public class DeEscalatePriorityListener extends SafeClickListener {

        private final Priority _defaultDeEscalationPriority;
        private final CreateWoWizard.WizardResultHandler _defaultHandler;

        public DeEscalatePriorityListener(Priority defaultDeEscalationPriority, CreateWoWizard.WizardResultHandler defaultHandler) {

            _defaultDeEscalationPriority = defaultDeEscalationPriority;
            _defaultHandler = defaultHandler;
        }

        @Override
        public void handle() {

            executeTask(new DelegatedUIActionAsyncTask() {
                @Override
                public DelegatedUIAction<BaseActivity> makeBackgroundJob(DataSourceLoadingContext loadingContext) {

                    // Sets the default de-escalation priority on a clone so _wizardData's config
                    // stays unchanged. The step reports back through
                    // ChangePriorityStep.ResultHandler, like the other two priority listeners.
                    CreateWoDataHolder wizardData = getWizardDataClone();
                    wizardData.getConfig().setDefaultDeEscalationPriority(_defaultDeEscalationPriority);
                    return AbstractStep.startStep(loadingContext, DeEscalateStep.class, ChangePriorityStep.ResultHandler.class, wizardData, _defaultHandler);
                }
            });
        }
    }
}
