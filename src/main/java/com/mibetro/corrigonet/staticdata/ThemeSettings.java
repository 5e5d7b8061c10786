/*
 * Holds portal feature flags, display switches and mode enums as one ORMLite row extending
 * StaticData. The row is filled from a server JSON object by updateFromJson or restored from the
 * database. updateFromJson lets the base class read its own fields first, then overwrites every
 * field declared here, so a refresh replaces the whole configuration rather than merging into it.
 * Most methods return a single field. A few derive an answer from several fields or from an enum's
 * own methods: the screen-access checks, the drill-down wizard checks and the deferred-maintenance
 * checks. Those that call into an enum field need it set by updateFromJson or a loaded row first.
 */
package com.mibetro.corrigonet.staticdata;

import com.mibetro.customerportal.network.json.JsonNodeParser;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * With no table name given, ORMLite derives one from the class name; each annotated field below is
 * a column, so adding, removing or renaming a field changes the stored schema.
 */
@DatabaseTable
public class ThemeSettings extends StaticData {

    @DatabaseField
    private boolean _showPmRm;
    @DatabaseField
    private boolean _showContactCustomFields;
    @DatabaseField
    private boolean _isAnyNotificationEnabled;

    /**
     * Unlike the other enum-typed fields, this one uses ORMLite's SERIALIZABLE type, so the column
     * holds Java-serialized bytes and ShowPopularRequests must stay serializable and compatible
     * with rows already stored.
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private ShowPopularRequests _showPopularRequests;
    @DatabaseField
    private boolean _showTaskIcon;
    @DatabaseField
    private boolean _showFullAssetPath;
    @DatabaseField
    private boolean _displayAddress;
    @DatabaseField
    private boolean _usePropertyServicePhone;

    /**
     * Both contact fields share ContactModificationMode; updateFromJson reads the first from the
     * contact-name key and the second from the phone-number key.
     */
    @DatabaseField
    private ContactModificationMode _modifyRequestContact;
    @DatabaseField
    private ContactModificationMode _modifyRequestContactAt;

    @DatabaseField
    private boolean _displayWorkZone;

    @DatabaseField
    private boolean _displayPrimaryAssignee;
    @DatabaseField
    private boolean _displayAssigneeContactInfo;
    @DatabaseField
    private boolean _displaySchedule;

    /**
     * Kept as a plain boolean rather than the NteSourceType it comes from; updateFromJson sets it
     * true only when the parsed source type is Provider.
     */
    @DatabaseField
    private boolean _displayServiceProNte;

    /**
     * Two separate rules read from two JSON keys: this one for the create flow and the next for
     * the details screen.
     */
    @DatabaseField
    private NteAccessRule _createWoNteAccessRule;
    @DatabaseField
    private NteAccessRule _woDetailsNteAccessRule;

    @DatabaseField
    private boolean _attachDocumentEnabled;
    @DatabaseField
    private EnableAttachmentView _enableAttachmentView;

    @DatabaseField
    private boolean _canEditCustomerGroupsList;
    @DatabaseField
    private boolean _canEditPrefs;

    @DatabaseField
    private boolean _displayDuplicateWosStep;
    @DatabaseField
    private boolean _canViewMessages;
    @DatabaseField
    private boolean _canSendMessages;
    @DatabaseField
    private boolean _isVerificationRatingEnabled;
    @DatabaseField
    private boolean _isInvoiceApprovalEnabled;

    @DatabaseField
    private AssignmentMode _assignmentMode;
    @DatabaseField
    private ReAssignmentMode _reAssignmentMode;
    @DatabaseField
    private DeferredMaintenanceMode _deferredMaintenanceMode;
    @DatabaseField
    private boolean _isWarrantyInfoOnReviewEnabled;
    @DatabaseField
    private boolean _canViewDueDate;
    @DatabaseField
    private boolean _alternativeRequestMethodEnabled;
    @DatabaseField
    private RequestMethod _defaultRequestMethod;
    @DatabaseField
    private boolean _canCreateEmergencyRequests;
    @DatabaseField
    private boolean _woPrioritySelectionEnabled;
    @DatabaseField
    private boolean _isWoEscalationAllowed;
    @DatabaseField
    private boolean _isWoDeEscalationAllowed;

    @DatabaseField
    private boolean _woCreationOnBehalfOfEnabled;

    @DatabaseField
    private boolean _descriptionRequired;
    @DatabaseField
    private boolean _estimatesEnabled;

    @DatabaseField
    private ScanTagMode _scanTagMode;
    @DatabaseField
    private QuoteReviewMode _quoteReviewMode;

    /**
     * An integer threshold rather than a flag, with zero or less meaning approval is never
     * required; see isApproveRequired.
     */
    @DatabaseField
    private int _priorityApprovalLimit;

    @DatabaseField
    private CustomFieldsMode _woCustomFieldsModeInWoDetails;
    @DatabaseField
    private boolean _canEditWoCustomFieldsInWoDetails;
    @DatabaseField
    private CustomFieldsMode _woCustomFieldsModeInCreateWo;
    @DatabaseField
    private CustomFieldsMode _contactCustomFieldsModeInCreateWo;
    @DatabaseField
    private boolean _canEditContactCustomFieldsInCreateWo;

    @DatabaseField
    private boolean _canViewPriority;

    @DatabaseField
    private boolean _canShowSpecialInstructions;

    @DatabaseField
    private boolean _freeFormRequestsAllowed;

    @DatabaseField
    private boolean _internalCostsApprovalEnabled;

    @DatabaseField
    private boolean _vendorInvoicesApprovalEnabled;

    @DatabaseField
    private boolean _verificationRequiredPreInvoice;

    @DatabaseField
    private UnassignedWoCreationMode _unassignedWoCreationMode;

    @DatabaseField
    private boolean _canAddWoPublicNotes;

    @DatabaseField
    private CancelWoMode _cancelWoMode;

    @DatabaseField
    private boolean _showEmergencies;

    @DatabaseField
    private boolean _showMyWOs;

    /**
     * Both wizard paging values default to 0 when the response omits them.
     */
    @DatabaseField
    private int _createWoWizardPageSize;

    @DatabaseField
    private int _createWoWizardMaxPages;

    @DatabaseField
    private HideDefaultTaskMode _hideDefaultTaskMode;

    /**
     * True if adding documents is enabled or the attachment view mode is anything other than None,
     * so a user who can only view attachments still reaches the screen.
     */
    public boolean canAccessAllAttachmentsScreen() {
        return isAttachDocumentEnabled() || _enableAttachmentView != EnableAttachmentView.None;
    }

    /**
     * Either viewing or sending messages is enough to open the messages screen.
     */
    public boolean canAccessAllMessagesScreen() {
        return _canViewMessages || canSendMessages();
    }

    public boolean canAddWoPublicNotes() {
        return _canAddWoPublicNotes;
    }

    public boolean canCreateEmergencyRequests() {
        return _canCreateEmergencyRequests;
    }

    /**
     * Delegates to the enum, so _deferredMaintenanceMode must be non-null; an instance not yet
     * filled by updateFromJson or a loaded row throws NullPointerException here, as it would in
     * showDeferredWos.
     */
    public boolean canDeferWo() {
        return _deferredMaintenanceMode.canDefer();
    }

    public boolean canEditContactCustomFieldsInCreateWo() {
        return _canEditContactCustomFieldsInCreateWo;
    }

    public boolean canEditCustomerGroupsList() {
        return _canEditCustomerGroupsList;
    }

    public boolean canEditPrefs() {
        return _canEditPrefs;
    }

    public boolean canEditWoCustomFieldsInWoDetails() {
        return _canEditWoCustomFieldsInWoDetails;
    }

    public boolean canSendMessages() {
        return _canSendMessages;
    }

    public boolean canShowSpecialInstructions() {
        return _canShowSpecialInstructions;
    }

    public boolean canViewDueDate() {
        return _canViewDueDate;
    }

    public boolean canViewPriority() {
        return _canViewPriority;
    }

    public AssignmentMode getAssignmentMode() {
        return _assignmentMode;
    }

    public CancelWoMode getCancelWoMode() {
        return _cancelWoMode;
    }

    public CustomFieldsMode getContactCustomFieldsModeInCreateWo() {
        return _contactCustomFieldsModeInCreateWo;
    }

    public NteAccessRule getCreateWoNteAccessRule() {
        return _createWoNteAccessRule;
    }

    public int getCreateWoWizardMaxPages() {
        return _createWoWizardMaxPages;
    }

    public int getCreateWoWizardPageSize() {
        return _createWoWizardPageSize;
    }

    public HideDefaultTaskMode getHideDefaultTaskMode() {
        return _hideDefaultTaskMode;
    }

    public ContactModificationMode getModifyRequestContact() {
        return _modifyRequestContact;
    }

    public ContactModificationMode getModifyRequestContactAt() {
        return _modifyRequestContactAt;
    }

    public QuoteReviewMode getQuoteReviewMode() {
        return _quoteReviewMode;
    }

    public ReAssignmentMode getReAssignmentMode() {
        return _reAssignmentMode;
    }

    public ScanTagMode getScanTagMode() {
        return _scanTagMode;
    }

    public UnassignedWoCreationMode getUnassignedWoCreationMode() {
        return _unassignedWoCreationMode;
    }

    public CustomFieldsMode getWoCustomFieldsModeInCreateWo() {
        return _woCustomFieldsModeInCreateWo;
    }

    public CustomFieldsMode getWoCustomFieldsModeInWoDetails() {
        return _woCustomFieldsModeInWoDetails;
    }

    public NteAccessRule getWoDetailsNteAccessRule() {
        return _woDetailsNteAccessRule;
    }

    /**
     * Reports the alternative request-method flag, which isDrillDownWizardAvailable combines with
     * the default method.
     */
    public boolean isAlternativeCreateWoWizardEnabled() {
        return _alternativeRequestMethodEnabled;
    }

    public boolean isAnyNotificationEnabled() {
        return _isAnyNotificationEnabled;
    }

    /**
     * Example: with a limit of 3, priority 2 gives false and priorities 3 or 4 give true; with a
     * limit of 0 or below the first test fails, so no priority needs approval.
     */
    public boolean isApproveRequired(int priority) {
        return _priorityApprovalLimit > 0 && _priorityApprovalLimit <= priority;
    }

    public boolean isAttachDocumentEnabled() {
        return _attachDocumentEnabled;
    }

    public boolean isDescriptionRequired() {
        return _descriptionRequired;
    }

    public boolean isDisplayAddress() {
        return _displayAddress;
    }

    public boolean isDisplayAssigneeContactInfo() {
        return _displayAssigneeContactInfo;
    }

    public boolean isDisplayDuplicateWosStep() {
        return _displayDuplicateWosStep;
    }

    public boolean isDisplayPrimaryAssignee() {
        return _displayPrimaryAssignee;
    }

    public boolean isDisplaySchedule() {
        return _displaySchedule;
    }

    public boolean isDisplayServiceProNte() {
        return _displayServiceProNte;
    }

    public boolean isDisplayWorkZone() {
        return _displayWorkZone;
    }

    /**
     * Available when drill-down is the default creation method or the alternative method is
     * enabled; a non-drill-down default with the alternative flag on gives true here but false
     * from isDrillDownWizardByDefault.
     */
    public boolean isDrillDownWizardAvailable() {
        return isDrillDownWizardByDefault() || isAlternativeCreateWoWizardEnabled();
    }

    /**
     * Any other RequestMethod, or none at all, counts as not drill-down.
     */
    public boolean isDrillDownWizardByDefault() {
        return _defaultRequestMethod == RequestMethod.DRILL_DOWN;
    }

    public boolean isEstimatesEnabled() {
        return _estimatesEnabled;
    }

    public boolean isFreeFormRequestsAllowed() {
        return _freeFormRequestsAllowed;
    }

    public boolean isInternalCostsApprovalEnabled() {
        return _internalCostsApprovalEnabled;
    }

    public boolean isInvoiceApprovalEnabled() {
        return _isInvoiceApprovalEnabled;
    }

    public boolean isShowContactCustomFields() {
        return _showContactCustomFields;
    }

    public boolean isShowFullAssetPath() {
        return _showFullAssetPath;
    }

    /**
     * Any stored value except DoNotShow counts as showing, so ShowPropertySpecificRequests makes
     * both this and isShowPropertySpecificRequests true.
     */
    public boolean isShowPopularRequests() {
        return _showPopularRequests != ShowPopularRequests.DoNotShow;
    }

    public boolean isShowPropertySpecificRequests() {
        return _showPopularRequests == ShowPopularRequests.ShowPropertySpecificRequests;
    }

    public boolean isShowTaskIcon() {
        return _showTaskIcon;
    }

    public boolean isUsePropertyServicePhone() {
        return _usePropertyServicePhone;
    }

    public boolean isVendorInvoicesApprovalEnabled() {
        return _vendorInvoicesApprovalEnabled;
    }

    public boolean isVerificationRatingEnabled() {
        return _isVerificationRatingEnabled;
    }

    public boolean isVerificationRequiredPreInvoice() {
        return _verificationRequiredPreInvoice;
    }

    public boolean isWarrantyInfoOnReviewEnabled() {
        return _isWarrantyInfoOnReviewEnabled;
    }

    public boolean isWoCreationOnBehalfOfEnabled() {
        return _woCreationOnBehalfOfEnabled;
    }

    public boolean isWoDeEscalationAllowed() {
        return _isWoDeEscalationAllowed;
    }

    public boolean isWoEscalationAllowed() {
        return _isWoEscalationAllowed;
    }

    public boolean isWoPriorityManualSelectionEnabled() {
        return _woPrioritySelectionEnabled;
    }

    /**
     * Like canDeferWo, this asks the deferred-maintenance enum, so the one stored mode answers
     * both viewing and deferring.
     */
    public boolean showDeferredWos() {
        return _deferredMaintenanceMode.canView();
    }

    public boolean showEmergencies() {
        return _showEmergencies;
    }

    public boolean showMyWOs() {
        return _showMyWOs;
    }

    public boolean showPmRm() {
        return _showPmRm;
    }

    @Override
    public void updateFromJson(JsonNodeParser jnp) {
        // The base class reads its own fields first; every field below is then reassigned, so no
        // value from an earlier refresh survives.
        super.updateFromJson(jnp);

        // Integer-coded settings go through each enum's fromInt to turn the server's number into a
        // constant; which constant an unexpected number yields depends on that enum's own
        // fallback.
        _showPopularRequests = ShowPopularRequests.fromInt(jnp.getInteger("showPopularRequests"));
        _showTaskIcon = jnp.getBoolean("showTaskIcon");
        _displayAddress = jnp.getBoolean("isAddrScopeSelector");

        _modifyRequestContact = ContactModificationMode.fromInt(jnp.getInteger("isAllowOverwriteCPContName"));
        _modifyRequestContactAt = ContactModificationMode.fromInt(jnp.getInteger("isAllowOverwriteCPPhoneNumber"));

        _displayWorkZone = jnp.getBoolean("isEnableDisplayWorkZone");
        _displayPrimaryAssignee = jnp.getBoolean("srShowWoAssigned");
        _displayAssigneeContactInfo = jnp.getBoolean("displayAssigneeContactInfo");

        // Only the Provider source type is kept, collapsing the enum to a yes/no display flag.
        _displayServiceProNte = NteSourceType.fromInt(jnp.getInteger("isVendorNTEDisplay")) == NteSourceType.Provider;
        _woDetailsNteAccessRule = NteAccessRule.fromInt(jnp.getInteger("isShowUpdateNte"));
        _createWoNteAccessRule = NteAccessRule.fromInt(jnp.getInteger("isEnableNteOverride"));

        _attachDocumentEnabled = jnp.getBoolean("isShowAttachAddWO");
        _enableAttachmentView = EnableAttachmentView.fromInt(jnp.getInteger("enableAttachmentView"));

        _canEditCustomerGroupsList = jnp.getBoolean("selfSelectLsGroup");
        _canEditPrefs = jnp.getBoolean("editPreferences");

        _displayDuplicateWosStep = jnp.getBoolean("duplicateWarningEnabled");
        _canViewMessages = jnp.getBoolean("isShowWoSntRecNotes");
        _canSendMessages = jnp.getBoolean("isAddWoSentNote");

        _isVerificationRatingEnabled = jnp.getBoolean("isShowVerifyRating");
        _isInvoiceApprovalEnabled = jnp.getBoolean("isInvoiceApprovedStepEnabled");

        _assignmentMode = AssignmentMode.fromInt(jnp.getInteger("allowAssignment"));
        _reAssignmentMode = ReAssignmentMode.fromInt(jnp.getInteger("allowReAssignment"));

        _showContactCustomFields = jnp.getBoolean("isShowUserCfInUserInfo");
        _showPmRm = jnp.getBoolean("pmRmOnCustomerPortal");

        // One integer drives both canDeferWo and showDeferredWos through the resulting enum.
        _deferredMaintenanceMode = DeferredMaintenanceMode.fromInt(jnp.getInteger("isSupportDeferred"));

        _isWarrantyInfoOnReviewEnabled = jnp.getBoolean("isShowWarrInfoInSrd");
        _quoteReviewMode = QuoteReviewMode.fromInt(jnp.getInteger("isAllowQuoteReview"));

        _canViewDueDate = jnp.getBoolean("srShowWoDueDate");

        _alternativeRequestMethodEnabled = jnp.getBoolean("enableAlternativeRequestMethod");
        _defaultRequestMethod = RequestMethod.fromInt(jnp.getInteger("cp3SRCreationMethod"));

        _canCreateEmergencyRequests = jnp.getBoolean("allowEmergencyRequests");

        _woPrioritySelectionEnabled = jnp.getBoolean("woPrioritySelectionOn");
        _isWoEscalationAllowed = jnp.getBoolean("isSrAllowEscalation");
        _isWoDeEscalationAllowed = jnp.getBoolean("isAllowDeEscalate");

        _woCreationOnBehalfOfEnabled = jnp.getBoolean("createWoOnBehalfEnabled");

        _descriptionRequired = jnp.getBoolean("isRequireNonOtherTaskComment");
        _estimatesEnabled = jnp.getBoolean("isSrAllowEstimateReq");

        _scanTagMode = ScanTagMode.fromInt(jnp.getInteger("cp3UseTags"));

        // The key reads like a flag, but the integer is kept whole as the priority threshold used
        // by isApproveRequired.
        _priorityApprovalLimit = jnp.getInteger("isApprovalWorkflowOn");

        _displaySchedule = jnp.getBoolean("srShowWoSchedDate");

        _woCustomFieldsModeInWoDetails = CustomFieldsMode.fromInt(jnp.getInteger("isShowWoCfInWoDetails"));
        _canEditWoCustomFieldsInWoDetails = jnp.getBoolean("isAllowCfUpdate");

        _woCustomFieldsModeInCreateWo = CustomFieldsMode.fromInt(jnp.getInteger("isWoCfInSrCport"));

        _contactCustomFieldsModeInCreateWo = CustomFieldsMode.fromInt(jnp.getInteger("isSrContactCfDisplay"));
        _canEditContactCustomFieldsInCreateWo = jnp.getBoolean("isSrWriteContactCf");

        _canViewPriority = jnp.getBoolean("isWoDetailsShowPriority");

        _canShowSpecialInstructions = jnp.getBoolean("showSpecInstructions");

        // From here on the two-argument forms give the value to use when the response lacks the
        // key, as the notification comment below states. Free-form requests, notifications, my
        // work orders and emergencies default to enabled, while the approval, pre-invoice
        // verification and public-note flags default to disabled.
        _freeFormRequestsAllowed = jnp.getBoolean("isFreeFormRequestsAllowed", true);

        _internalCostsApprovalEnabled = jnp.getBoolean("isInternalCostsApprovalEnabled", false);
        _vendorInvoicesApprovalEnabled = jnp.getBoolean("isVendorInvoicesApprovalEnabled", false);

        _verificationRequiredPreInvoice = jnp.getBoolean("isVerificationRequiredPreInvoice", false);

        // A missing key falls back to ALLOWED's code, so fromInt(1) yields ALLOWED rather than the
        // FORBIDDEN fallback used for unmatched codes.
        _unassignedWoCreationMode = UnassignedWoCreationMode.fromInt(jnp.getInteger("allowCreateUnassignedWorkOrder", UnassignedWoCreationMode.ALLOWED.getValue()));

        _canAddWoPublicNotes = jnp.getBoolean("isAddWoPublicNote", false);

        // A missing key means cancelling uses the ENABLED mode's code.
        _cancelWoMode = CancelWoMode.fromInt(jnp.getInteger("srCancelWoNotNew", CancelWoMode.ENABLED.getValue()));

        _showFullAssetPath = jnp.getBoolean("showFullAssetPath", false);

        _createWoWizardPageSize = jnp.getInteger("resultsPerPage", 0);
        _createWoWizardMaxPages = jnp.getInteger("resultsPages", 0);

        // enabled by default when the response omits the property
        _isAnyNotificationEnabled = jnp.getBoolean("isAnyNotificationEnabled", true);

        _usePropertyServicePhone = jnp.getBoolean("usePropertyServicePhone", false);

        _showMyWOs = jnp.getBoolean("displayMyWos", true);
        _showEmergencies = jnp.getBoolean("displayEmergencies", true);
        // A missing key uses UNKNOWN's id; this enum exposes its code through getModeId rather
        // than getValue.
        _hideDefaultTaskMode = HideDefaultTaskMode.fromInt(jnp.getInteger("hideDefaultTaskMode", HideDefaultTaskMode.UNKNOWN.getModeId()));
    }
}
