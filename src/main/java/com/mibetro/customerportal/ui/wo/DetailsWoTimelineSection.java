/*
 * Renders the request-details section of a work-order timeline and turns its rows into entry
 * points for changing the order. createUi binds one label/value row per detail once. fillContentUi
 * then recomputes every row from a WoTimeline, hiding rows that theme settings or missing data
 * rule out, and attaching click listeners only where editing or viewing is allowed. Edits open
 * other activities and pass along a parcelable result handler, which later sends a JSON message
 * with the work-order id and concurrency id taken from the order shown at fill time. After saving,
 * the priority and schedule handlers either show an alert for a blackout-date rejection or refresh
 * the timeline through compound navigation.
 */
package com.mibetro.customerportal.ui.wo;

import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;
import androidx.core.widget.TextViewCompat;

import com.mibetro.common.Tools;
import com.mibetro.common.core.BaseContext;
import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.LayoutInflaterWrapper;
import com.mibetro.common.ui.asynctask.AsyncTaskKind;
import com.mibetro.common.ui.asynctask.MibetroAsyncTask;
import com.mibetro.common.ui.asynctask.DelegatedUIActionAsyncTask;
import com.mibetro.common.ui.asynctask.SimpleAsyncTask;
import com.mibetro.common.ui.controls.SafeClickListener;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.common.ui.delegatedactions.DelegatedUIAction;
import com.mibetro.common.utils.tools.DateTools;
import com.mibetro.common.utils.tools.StringTools;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.corrigonet.staticdata.CompanySettings;
import com.mibetro.corrigonet.staticdata.Priority;
import com.mibetro.corrigonet.staticdata.ReAssignmentMode;
import com.mibetro.corrigonet.staticdata.StaticDataManager;
import com.mibetro.corrigonet.staticdata.ThemeSettings;
import com.mibetro.customerportal.R;
import com.mibetro.customerportal.network.ServerErrorCode;
import com.mibetro.customerportal.network.ServerException;
import com.mibetro.customerportal.network.ServerExceptionHelper;
import com.mibetro.customerportal.network.json.JsonNodeWriter;
import com.mibetro.customerportal.network.messages.BaseJsonMessage;
import com.mibetro.customerportal.ui.ActivityResultHandler;
import com.mibetro.customerportal.ui.controls.LabelValueLayout;
import com.mibetro.customerportal.ui.createwo.warranty.ActiveWarrantiesListActivity;
import com.mibetro.customerportal.ui.createwo.warranty.ActiveWarrantiesListData;
import com.mibetro.customerportal.ui.customfields.CustomFieldsList;
import com.mibetro.customerportal.ui.customfields.CustomFieldsResult;
import com.mibetro.customerportal.ui.customfields.DetailWoCustomFieldsHelper;
import com.mibetro.customerportal.ui.prefs.CustomFieldData;
import com.mibetro.customerportal.ui.review.ReviewEstimateActivity;
import com.mibetro.customerportal.ui.review.ReviewQuoteActivity;
import com.mibetro.customerportal.ui.wo.appointment.AppointmentData;
import com.mibetro.customerportal.ui.wo.appointment.WoAppointmentData;
import com.mibetro.customerportal.ui.wo.appointment.WoAppointmentTypeActivity;
import com.mibetro.customerportal.ui.wo.assignee.AssigneeHelper;
import com.mibetro.customerportal.ui.wo.assignee.ReAssignWizard;
import com.mibetro.customerportal.ui.wo.assignee.WoReAssignData;
import com.mibetro.customerportal.ui.wo.assignee.WoReAssignResultHandler;
import com.mibetro.customerportal.ui.wo.invoice.CustomerInvoiceActivity;
import com.mibetro.customerportal.ui.wo.invoice.VendorInvoiceActivity;
import com.mibetro.customerportal.ui.wo.nte.EditNteActivity;
import com.mibetro.customerportal.ui.wo.nte.NteResult;
import com.mibetro.customerportal.ui.wo.nte.WoNteData;
import com.mibetro.customerportal.ui.wo.priority.ChangePriorityActionData;
import com.mibetro.customerportal.ui.wo.priority.EditWoPriorityActivity;
import com.mibetro.customerportal.ui.wo.priority.EmergencyCategoryListActivity;
import com.mibetro.customerportal.ui.wo.priority.PriorityHelper;
import com.mibetro.customerportal.ui.wo.priority.WoPriorityListActivity;
import com.fasterxml.jackson.databind.JsonNode;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The data holder supplies the work order plus read-only and enabled flags. All row fields below
 * stay null until createUi has run, so fillContentUi must come after it.
 */
public class DetailsWoTimelineSection
        extends WoTimelineSection<DetailsSectionDataHolder> {

    /**
     * Upper bound, in characters, for the forecast trigger after its HTML has been parsed into
     * styled text. A long rule is cut rather than stretching the row.
     */
    private static final int FORECAST_TRIGGER_MAX_LENGTH = 256;
    /**
     * Root returned by the base createUi. fillCustomFieldsLayout looks up the custom-field header,
     * edit button and container under it on every fill.
     */
    private View _sectionRoot;
    /**
     * Used when the order has at most one item. Its label carries the task description and its
     * value the asset and task title.
     */
    private LabelValueLayout _singleItem;
    /**
     * Emptied and refilled with freshly inflated rows whenever the order has more than one item.
     */
    private ViewGroup _itemsContainer;
    /**
     * This row and the ones below each map to one detail. Their fill method switches them between
     * VISIBLE and GONE on every pass, so stale content never lingers.
     */
    private LabelValueLayout _priority;
    private LabelValueLayout _assignee;
    private LabelValueLayout _nte;
    private LabelValueLayout _schedule;
    private LabelValueLayout _dueBy;
    private LabelValueLayout _quote;
    private LabelValueLayout _estimate;
    private LabelValueLayout _customerInvoice;
    private LabelValueLayout _vendorInvoice;
    private LabelValueLayout _visitsFrequency;
    private LabelValueLayout _visitsArrivalWindow;
    private LabelValueLayout _visitsMaxNumber;
    private LabelValueLayout _visitsForecastTrigger;

    @Override
    public View createUi(BaseActivity activity) {
        // The base class inflates the section first. The rows are then cached so each fill only
        // updates text, visibility and listeners, with no repeated lookups.
        _sectionRoot = super.createUi(activity);
        _singleItem = _sectionRoot.findViewById(R.id.wo_time_line_section_details_single_item);
        _itemsContainer = _sectionRoot.findViewById(R.id.wo_time_line_section_details_items_container);
        _priority = _sectionRoot.findViewById(R.id.wo_time_line_section_details_priority);
        _dueBy = _sectionRoot.findViewById(R.id.wo_time_line_section_details_due_by);
        _schedule = _sectionRoot.findViewById(R.id.wo_time_line_section_details_schedule);
        _nte = _sectionRoot.findViewById(R.id.wo_time_line_section_details_nte);
        _assignee = _sectionRoot.findViewById(R.id.wo_time_line_section_details_assignee);
        _quote = _sectionRoot.findViewById(R.id.wo_time_line_section_details_quote);
        _estimate = _sectionRoot.findViewById(R.id.wo_time_line_section_details_estimate);
        _customerInvoice = _sectionRoot.findViewById(R.id.wo_time_line_section_details_customer_invoice);
        _vendorInvoice = _sectionRoot.findViewById(R.id.wo_time_line_section_details_vendor_invoice);
        _visitsFrequency = _sectionRoot.findViewById(R.id.wo_time_line_section_details_visits_frequency);
        _visitsArrivalWindow = _sectionRoot.findViewById(R.id.wo_time_line_section_details_visits_arrival_window);
        _visitsMaxNumber = _sectionRoot.findViewById(R.id.wo_time_line_section_details_visits_max_number);
        _visitsForecastTrigger = _sectionRoot.findViewById(R.id.wo_time_line_section_details_visits_forecast_trigger);
        return _sectionRoot;
    }

    @Override
    public void fillContentUi(BaseActivity activity,
                              MibetroContext context,
                              ViewGroup container,
                              DetailsSectionDataHolder dataHolder) {
        ThemeSettings themeSettings = context.getThemeSettings();
        CompanySettings companySettings = context.getCompanySettings();
        WoTimeline wo = dataHolder.getWo();
        boolean readOnly = dataHolder.isReadOnly();
        // Whether critical-request data is locked depends on the data holder and on the company
        // setting that lets approvers edit work-order custom fields.
        boolean woCustomFieldsReadOnly = dataHolder.isCriticalRequestReadOnly(companySettings.isApproverCanEditCfWorkOrder());

        // The two flags combine differently per row. Priority and NTE lock when either flag is
        // set. Schedule receives both separately. Assignee and custom fields honour only the
        // general flag. Quote, estimate and invoice rows ignore both, because their buttons only
        // open viewers.
        fillWoItems(activity, context, themeSettings, wo);
        fillPriority(activity, context, wo, readOnly || woCustomFieldsReadOnly);
        fillDueBy(context, themeSettings, wo);
        fillSchedule(activity, context, wo, readOnly, woCustomFieldsReadOnly);
        fillNte(activity, context, themeSettings, wo, readOnly || woCustomFieldsReadOnly);
        fillAssignee(activity, context, themeSettings, wo, readOnly);
        fillCustomFieldsLayout(activity, _sectionRoot, themeSettings, wo, readOnly);
        fillQuote(activity, context, themeSettings, wo);
        fillEstimate(activity, context, themeSettings, wo);
        fillCustomerInvoice(activity, context, wo);
        fillVendorInvoice(activity, context, wo);
        fillVisits(context, wo);
    }

    /**
     * Picks at most one action for the priority row. Read-only, terminal or deferred orders get
     * none. Manual selection opens the full list. Otherwise an emergency priority offers
     * de-escalation and any other priority offers escalation, each only if the theme allows it and
     * a default target priority exists.
     */
    private void fillPriority(final BaseActivity activity,
                              MibetroContext context,
                              final WoTimeline wo, boolean readOnly) {
        ThemeSettings themeSettings = context.getThemeSettings();
        StaticDataManager sdManager = context.getStaticData();
        // The current priority is captured by every listener below and handed to the editor as the
        // starting value.
        final Priority currentPriority = sdManager.getPriorityOrUnknown(wo.getPriorityId());
        SafeClickListener priorityValueListener = null;
        // Zero means no custom icon. fillLabelValueLayout then wires the listener to the layout's
        // edit button instead of a drawable button.
        int icon = 0;
        if (readOnly || wo.getStatus().isTerminal() || wo.isDeferred()) { //priority not editable for terminal or deferred wo.
            //do nothing in this case
        } else if (themeSettings.isWoPriorityManualSelectionEnabled()) {
            priorityValueListener = new SafeClickListener() {
                @Override
                public void handle() {
                    // Manual selection opens the priority list. EditPriorityResultHandler later
                    // sends EditWorkOrderPriority with whichever priority was chosen.
                    ChangePriorityActionData actionData = new ChangePriorityActionData(ChangePriorityActionData.ActionMode.WO_TIMELINE,
                            new EditPriorityResultHandler(), wo.getId(), wo.getConcurrencyId(), currentPriority);
                    WoPriorityListActivity.showInForwardMode(activity, actionData);
                }
            };
            icon = R.drawable.ic_edit;
        } else {
            if (currentPriority.isEmergency()) {
                if (PriorityHelper.isWoDeEscalationAllowed(ChangePriorityActionData.ActionMode.WO_TIMELINE, themeSettings)) {
                    // Without a configured default, no action is added: the icon stays 0 and the
                    // listener stays null.
                    final Priority defaultDeEscalationPriority = sdManager.getDefaultDeEscalationPriority();
                    if (defaultDeEscalationPriority != null) {
                        icon = R.drawable.ic_deescalate;
                        priorityValueListener = new SafeClickListener() {
                            @Override
                            public void handle() {
                                ChangePriorityActionData actionData = new ChangePriorityActionData(ChangePriorityActionData.ActionMode.WO_TIMELINE,
                                        new DeEscalateResultHandler(), wo.getId(), wo.getConcurrencyId(), currentPriority);
                                // The target is preset to the default instead of being picked by
                                // the user. DeEscalateResultHandler later sends only the ids and
                                // the comment.
                                actionData.setUpdatedPriority(defaultDeEscalationPriority);
                                EditWoPriorityActivity.show(activity, actionData);
                            }
                        };
                    }
                }
            } else {
                if (PriorityHelper.isWoEscalationAllowed(ChangePriorityActionData.ActionMode.WO_TIMELINE, themeSettings)) {
                    final Priority defaultEscalationPriority = sdManager.getDefaultEscalationPriority();
                    if (defaultEscalationPriority != null) {
                        icon = R.drawable.ic_escalate;
                        priorityValueListener = new SafeClickListener() {
                            @Override
                            public void handle() {
                                ChangePriorityActionData actionData = new ChangePriorityActionData(ChangePriorityActionData.ActionMode.WO_TIMELINE,
                                        new EscalateResultHandler(), wo.getId(), wo.getConcurrencyId(), currentPriority);
                                actionData.setUpdatedPriority(defaultEscalationPriority);
                                // Escalation opens the emergency category list.
                                // EscalateResultHandler later sends the action data's emergency
                                // category id as emergencyReason.
                                EmergencyCategoryListActivity.showInForwardEscalateMode(activity, actionData);
                            }
                        };
                    }
                }
            }
        }
        // The row shows when the theme allows viewing priority or when an action exists, so a user
        // allowed to escalate still sees it. Example: with canViewPriority false, a non-emergency
        // priority, escalation allowed and a default set, the row is visible with the escalate
        // icon.
        _priority.setVisibility(themeSettings.canViewPriority() || priorityValueListener != null
                ? View.VISIBLE : View.GONE);
        fillLabelValueLayout(_priority,
                context.getStringFromResId(R.string.Wo_CellTitle_Priority),
                PriorityHelper.getColoredPriorityName(context, currentPriority),
                icon,
                priorityValueListener);
    }

    private void fillDueBy(BaseContext context, ThemeSettings themeSettings, WoTimeline wo) {
        // Hidden first so that a due date shown on an earlier fill disappears when the current
        // order has none or the theme hides it.
        _dueBy.setVisibility(View.GONE);
        if (themeSettings.canViewDueDate() && !wo.getDueDate().isEmpty()) {
            _dueBy.setVisibility(View.VISIBLE);
            fillLabelValueLayout(_dueBy,
                    context.getStringFromResId(R.string.Wo_CellTitle_DueBy),
                    DueDateHelper.getColoredDueDate(context, wo.getDueDate(), wo.getStatus()),
                    null);
        }
    }

    private void fillSchedule(final BaseActivity activity,
                              MibetroContext context,
                              final WoTimeline wo, boolean readOnly, boolean criticalRequestReadOnly) {
        // ScheduleHelper decides both whether the row shows and whether it may be edited. It works
        // from the work zone, pte type, schedule date and appointment window.
        ScheduleHelper sHelper = new ScheduleHelper(context, wo.getWorkZoneId(), wo.getPteType(),
                wo.getScheduleDate(), wo.getAppointmentWindowStart(), wo.getAppointmentWindowEnd());
        _schedule.setVisibility(View.GONE);
        if (sHelper.canViewSchedule()) {
            _schedule.setVisibility(View.VISIBLE);
            fillLabelValueLayout(_schedule,
                    context.getStringFromResId(R.string.Wo_CellTitle_Schedule),
                    context.getString(sHelper.getScheduleValue()),
                    getScheduleLayoutListener(activity, wo, sHelper, readOnly, criticalRequestReadOnly));
        }
    }

    /**
     * Critical facility orders skip the status and ScheduleHelper edit checks and depend only on
     * the critical-request flag. Other orders need a writable section, a status that allows
     * schedule changes and ScheduleHelper's consent. Both editable paths open the appointment-type
     * screen with an UpdateWoScheduleHandler holding the ids from fill time.
     */
    private View.OnClickListener getScheduleLayoutListener(final BaseActivity activity, final WoTimeline wo,
                                                           ScheduleHelper sHelper, boolean readOnly, boolean criticalRequestReadOnly) {
        if (wo.isCriticalFacilityWorkOrder()) {
            return criticalRequestReadOnly ? null : new SafeClickListener() {
                @Override
                public void handle() {
                    WoAppointmentData appointmentData = new WoAppointmentData(wo);
                    WoAppointmentTypeActivity.show(activity, appointmentData, new UpdateWoScheduleHandler(wo.getId(), wo.getConcurrencyId()));
                }
            };
        } else if (readOnly || !wo.getStatus().canChangeSchedule() || !sHelper.canEditSchedule()) {
            return null;
        } else {
            return new SafeClickListener() {
                @Override
                public void handle() {
                    WoAppointmentData appointmentData = new WoAppointmentData(wo);
                    WoAppointmentTypeActivity.show(activity, appointmentData, new UpdateWoScheduleHandler(wo.getId(), wo.getConcurrencyId()));
                }
            };
        }
    }

    private void fillNte(final BaseActivity activity,
                         MibetroContext context,
                         final ThemeSettings themeSettings,
                         final WoTimeline wo, boolean readOnly) {
        // The theme chooses between the service pro NTE and the customer NTE. The same value is
        // both shown and passed to the editor as the starting amount.
        final BigDecimal nte = themeSettings.isDisplayServiceProNte() ? wo.getServiceProNte() : wo.getCustomerNte();
        _nte.setVisibility(View.GONE);
        // Visibility follows the access rule's view right. Editing additionally needs its edit
        // right and a writable section; otherwise the listener is null.
        if (themeSettings.getWoDetailsNteAccessRule().canView()) {
            _nte.setVisibility(View.VISIBLE);
            fillLabelValueLayout(_nte,
                    context.getStringFromResId(R.string.Wo_CellTitle_NTE),
                    context.getString(LS.formatMoney(nte, wo.getCurrencyContext())),
                    readOnly || !themeSettings.getWoDetailsNteAccessRule().canEdit()
                            ? null : new SafeClickListener() {
                        @Override
                        public void handle() {
                            // Along with the amount, the editor receives the order's currency
                            // context and the current user id. UpdateNteResultHandler sends
                            // whatever amount comes back.
                            EditNteActivity.show(activity,
                                    new WoNteData(nte, wo.getCurrencyContext(), context.getUserData().getUserId()),
                                    new UpdateNteResultHandler(wo.getId(), wo.getConcurrencyId()));
                        }
                    });
        }
    }

    private void fillAssignee(final BaseActivity activity,
                              MibetroContext context,
                              final ThemeSettings themeSettings,
                              final WoTimeline wo, boolean readOnly) {
        _assignee.setVisibility(View.GONE);
        // The row appears when the primary assignee is displayed or reassignment is not turned
        // off. It is clickable only when the section is writable and the order lists
        // REASSIGN_COMMAND among its available commands.
        if (themeSettings.isDisplayPrimaryAssignee() || themeSettings.getReAssignmentMode() != ReAssignmentMode.NONE) {

            _assignee.setVisibility(View.VISIBLE);
            fillLabelValueLayout(_assignee,
                    context.getStringFromResId(R.string.Wo_CellTitle_WhosDoingTheWork),
                    AssigneeHelper.getAssigneeName(context, wo),
                    readOnly || !wo.hasCommandAvailable(WoCommand.REASSIGN_COMMAND)
                            ? null : new SafeClickListener() {
                        @Override
                        public void handle() {
                            onReAssign(activity, wo);
                        }
                    });
        }
    }

    private void fillCustomFieldsLayout(BaseActivity activity, View content, ThemeSettings themeSettings,
                                        WoTimeline wo, boolean readOnly) {
        // The helper gets the header, edit button and container views so it can fill them. Its
        // result handler sends UpdateCustomFields with the ids captured now.
        DetailWoCustomFieldsHelper cfHelper = new DetailWoCustomFieldsHelper(wo.getCustomFields(),
                new CustomFieldsEditResultHandler(wo.getId(), wo.getConcurrencyId()),
                content.findViewById(R.id.wo_time_line_section_details_cf_header_container),
                (TextView) content.findViewById(R.id.wo_time_line_section_details_cf_header),
                content.findViewById(R.id.wo_time_line_section_details_cf_edit),
                (ViewGroup) content.findViewById(R.id.wo_time_line_section_details_cf_container));
        // Editing requires both a writable section and the theme setting for editing custom fields
        // in work-order details.
        cfHelper.fillUi(activity, R.string.Wo_CellTitle_CustomFields,
                !readOnly && themeSettings.canEditWoCustomFieldsInWoDetails());
    }

    private void fillQuote(final BaseActivity activity,
                           MibetroContext context,
                           ThemeSettings themeSettings,
                           final WoTimeline wo) {
        _quote.setVisibility(View.GONE);
        // Shown only when the quote review mode allows viewing and the order has a quote. The
        // value is the formatted amount followed by the quote's status name in parentheses. The
        // view button opens the review screen with the order's quote review data.
        if (themeSettings.getQuoteReviewMode().canView() && wo.getQuote() != null) {
            _quote.setVisibility(View.VISIBLE);
            fillLabelValueLayout(_quote,
                    context.getStringFromResId(R.string.Wo_CellTitle_QuoteAmount),
                    context.getString(LS.fromFormatString("{0} ({1})",
                            LS.formatMoney(wo.getQuote().getAmount(), wo.getCurrencyContext()),
                            wo.getQuote().getStatusName())),
                    R.drawable.ic_view,
                    new SafeClickListener() {
                        @Override
                        public void handle() {
                            ReviewQuoteActivity.show(activity, wo.getReviewQuoteData());
                        }
                    });
        }
    }

    private void fillEstimate(final BaseActivity activity,
                              MibetroContext context,
                              final ThemeSettings themeSettings,
                              final WoTimeline wo) {
        _estimate.setVisibility(View.GONE);
        // Same layout as the quote row, but gated by the estimates setting. The button opens the
        // estimate review with the order's estimate review data.
        if (themeSettings.isEstimatesEnabled() && wo.getEstimate() != null) {
            _estimate.setVisibility(View.VISIBLE);
            fillLabelValueLayout(_estimate,
                    context.getStringFromResId(R.string.Wo_CellTitle_EstimateAmount),
                    context.getString(LS.fromFormatString("{0} ({1})",
                            LS.formatMoney(wo.getEstimate().getAmount(), wo.getCurrencyContext()),
                            wo.getEstimate().getStatusName())),
                    R.drawable.ic_view,
                    new SafeClickListener() {
                        @Override
                        public void handle() {
                            ReviewEstimateActivity.show(activity, wo.getReviewEstimateData());
                        }
                    });
        }
    }

    private void fillCustomerInvoice(final BaseActivity activity,
                                     MibetroContext context,
                                     final WoTimeline wo) {
        _customerInvoice.setVisibility(View.GONE);
        // A null total means there is no customer invoice, so the row stays hidden. A zero total
        // is still shown.
        if (wo.getCustomerInvoiceTotal() != null) {
            _customerInvoice.setVisibility(View.VISIBLE);
            fillLabelValueLayout(_customerInvoice,
                    context.getStringFromResId(R.string.Wo_CellTitle_CustomerInvoiceTotal),
                    context.getString(LS.formatMoney(wo.getCustomerInvoiceTotal(), wo.getCurrencyContext())),
                    R.drawable.ic_view,
                    new SafeClickListener() {
                        @Override
                        public void handle() {
                            CustomerInvoiceActivity.show(activity, wo);
                        }
                    });
        }
    }

    private void fillVendorInvoice(final BaseActivity activity,
                                   MibetroContext context,
                                   final WoTimeline wo) {
        _vendorInvoice.setVisibility(View.GONE);
        // Same null check as the customer invoice. The button opens the vendor invoice screen for
        // the whole work order.
        if (wo.getVendorInvoiceTotal() != null) {
            _vendorInvoice.setVisibility(View.VISIBLE);
            fillLabelValueLayout(_vendorInvoice,
                    context.getStringFromResId(R.string.Wo_CellTitle_VendorInvoiceTotal),
                    context.getString(LS.formatMoney(wo.getVendorInvoiceTotal(), wo.getCurrencyContext())),
                    R.drawable.ic_view,
                    new SafeClickListener() {
                        @Override
                        public void handle() {
                            VendorInvoiceActivity.show(activity, wo);
                        }
                    });
        }
    }

    private void fillVisits(MibetroContext context, WoTimeline wo) {
        // All four visit rows are hidden first, so a non-visit order, or one missing optional
        // data, shows none of the rows left over from an earlier fill.
        _visitsFrequency.setVisibility(View.GONE);
        _visitsArrivalWindow.setVisibility(View.GONE);
        _visitsMaxNumber.setVisibility(View.GONE);
        _visitsForecastTrigger.setVisibility(View.GONE);
        // For visit orders, frequency and maximum number always show. Arrival window and forecast
        // trigger depend on their data being present.
        if (wo.isVisits()) {
            _visitsFrequency.setVisibility(View.VISIBLE);
            fillLabelValueLayout(_visitsFrequency,
                    context.getStringFromResId(R.string.Wo_CellTitle_Frequency),
                    wo.getVisitsFrequency(),
                    null);

            // Both ends of the window must be non-empty. If only one is set, the whole row stays
            // hidden rather than showing a half interval.
            if (!wo.getVisitsArrivalStart().isEmpty() && !wo.getVisitsArrivalEnd().isEmpty()) {
                _visitsArrivalWindow.setVisibility(View.VISIBLE);
                fillLabelValueLayout(_visitsArrivalWindow,
                        context.getStringFromResId(R.string.Wo_CellTitle_ArrivalWindow),
                        context.getString(DateTools.formatTimeInterval(wo.getVisitsArrivalStart(), wo.getVisitsArrivalEnd(), false)),
                        null);
            }

            _visitsMaxNumber.setVisibility(View.VISIBLE);
            fillLabelValueLayout(_visitsMaxNumber,
                    context.getStringFromResId(R.string.Wo_CellTitle_MaxNumberOfVisits),
                    context.getString(wo.getVisitsMaxNumber() == 0
                            ? LS.fromResId(R.string.Wo_CellValue_Unlimited) : LS.formatInteger(wo.getVisitsMaxNumber())),
                    null);

            if (!Tools.isEmpty(wo.getVisitsForecastTrigger())) {
                _visitsForecastTrigger.setVisibility(View.VISIBLE);
                fillLabelValueLayout(_visitsForecastTrigger,
                        context.getStringFromResId(R.string.Wo_CellTitle_ForecastTrigger),
                        StringTools.truncateCharSequence(HtmlCompat.fromHtml(wo.getVisitsForecastTrigger(), HtmlCompat.FROM_HTML_MODE_COMPACT),
                                FORECAST_TRIGGER_MAX_LENGTH),
                        null);
            }
        }
    }

    /**
     * Sets the label and value texts and routes the listener. A nonzero icon installs a button
     * with that drawable; 0 falls back to the layout's edit button. A null listener is passed
     * through unchanged.
     */
    private void fillLabelValueLayout(LabelValueLayout layout,
                                      CharSequence label, CharSequence value, int iconId,
                                      View.OnClickListener listener) {
        layout.getLabelView().setText(label);
        layout.getValueView().setText(value);
        // LinkMovementMethod lets link spans in the value text respond to taps. It is set on every
        // row, including plain ones.
        layout.getValueView().setMovementMethod(LinkMovementMethod.getInstance());
        if (iconId != 0) {
            layout.setBtnClickListener(iconId, listener);
        } else {
            layout.setEditBtnClickListener(listener);
        }
    }

    /**
     * Overload for rows that use the layout's default edit button rather than a custom icon.
     */
    private void fillLabelValueLayout(LabelValueLayout layout,
                                      CharSequence label, CharSequence value,
                                      View.OnClickListener listener) {
        fillLabelValueLayout(layout, label, value, 0, listener);
    }

    /**
     * Uses one of two layouts. With more than one item, numbered rows are rebuilt in the
     * container; otherwise the single row shows the first item. The single branch reads item 0, so
     * the order must have at least one item.
     */
    private void fillWoItems(BaseActivity activity, MibetroContext context,
                             ThemeSettings themeSettings, WoTimeline wo) {
        _singleItem.setVisibility(View.GONE);
        _itemsContainer.setVisibility(View.GONE);
        boolean multiItems = wo.getItems().size() > 1;
        if (multiItems) {
            _itemsContainer.setVisibility(View.VISIBLE);
            // Clearing before adding stops rows from a previous fill from piling up under the new
            // ones.
            _itemsContainer.removeAllViews();
            List<WoItem> items = wo.getItems();
            for (int i = 0; i < items.size(); i++) {
                WoItem item = items.get(i);
                // Item numbers are 1-based: the item at index 2 gets 3 in the ItemNumber label.
                // The value reads "asset: task".
                LabelValueLayout newItem = createLabelValuePair(activity, _itemsContainer,
                        context.getStringFromResId(R.string.Wo_CellTitle_ItemNumber_1, LS.formatInteger(i + 1)),
                        context.getString(LS.fromFormatString("{0}: {1}",
                                item.getAssetName(), item.getTaskName())));
                addWoItemButtons(activity, themeSettings, newItem, item);
                _itemsContainer.addView(newItem);

                // A description row follows its item row only when that task's description is
                // non-empty.
                if (!Tools.isEmpty(item.getTaskDescription())) {
                    LabelValueLayout description = createLabelValuePair(activity, _itemsContainer,
                            context.getStringFromResId(R.string.Wo_CellTitle_Description),
                            item.getTaskDescription());
                    _itemsContainer.addView(description);
                }
            }
        } else {
            _singleItem.setVisibility(View.VISIBLE);
            WoItem item = wo.getItems().get(0);
            String taskDescription = item.getTaskDescription();
            // multiItems is always false in this branch, so the title is "asset: task", or "zone:
            // asset: task" when the theme shows the work zone.
            LS titleText = getWoAssetAndTaskDescriptionText(context.getThemeSettings().isDisplayWorkZone(), multiItems,
                    wo.getWorkZoneName(), item.getAssetName(), item.getTaskName());
            // In single mode the roles swap: the label holds the task description (hidden when
            // empty) and the value holds the title. Text appearances are set afterwards to match
            // this arrangement.
            _singleItem.getLabelView().setText(taskDescription);
            _singleItem.getLabelView().setVisibility(Tools.isEmpty(taskDescription)
                    ? View.GONE : View.VISIBLE);
            _singleItem.getValueView().setText(context.getString(titleText));
            TextViewCompat.setTextAppearance(_singleItem.getLabelView(), R.style.H3_clrStandard);
            TextViewCompat.setTextAppearance(_singleItem.getValueView(), R.style.Text2_clrMed2);
            addWoItemButtons(activity, themeSettings, _singleItem, item);
        }
    }

    /**
     * Adds up to two buttons. A warranty button appears when the theme shows warranty info and the
     * item has an active warranty; it opens the warranty list for that one asset. An offline
     * marker appears for items that are not online and shows a warning when tapped.
     */
    private void addWoItemButtons(final BaseActivity activity, ThemeSettings themeSettings,
                                  LabelValueLayout layout, final WoItem woItem) {
        if (themeSettings.isWarrantyInfoOnReviewEnabled() && woItem.hasActiveWarranty()) {
            layout.addButton(R.drawable.ic_warranty, new SafeClickListener() {
                @Override
                public void handle() {
                    ActiveWarrantiesListActivity.show(activity, new ActiveWarrantiesListData(Collections.singletonList(woItem.getAssetId())));
                }
            });
        }
        if (!woItem.isOnline()) {
            layout.addButton(R.drawable.ic_pref_error_big, new SafeClickListener() {
                @Override
                public void handle() {
                    activity.warning(R.string.Wo_DlgMsg_AssetCurrentlyOffline);
                }
            });
        }
    }

    private LabelValueLayout createLabelValuePair(BaseActivity activity, ViewGroup container, CharSequence label,
                                                  CharSequence value) {
        // Inflated with attachToRoot set to false, which suits the callers: they add each row
        // themselves with addView, in the order they need.
        LabelValueLayout labelValue = (LabelValueLayout) LayoutInflaterWrapper
                .getInstance(activity).inflate(R.layout.activity_wo_timeline_section_details_item, container, false);
        labelValue.getLabelView().setText(label);
        labelValue.getValueView().setText(value);
        return labelValue;
    }

    @Override
    public int getContentLayoutResId() {
        return R.layout.activity_wo_timeline_section_details_content;
    }

    @Override
    public LS getTitle(DetailsSectionDataHolder dataHolder) {
        return LS.fromResId(R.string.Wo_CellTitle_RequestDetails);
    }

    @Override
    public int getTitleTextAppearance(DetailsSectionDataHolder dataHolder, boolean twoColumns) {
        // A single-column layout gets the larger H1 title style; two columns use H3.
        return !twoColumns ? R.style.H1_clrDetails : R.style.H3_clrDetails;
    }

    @Override
    public int getTitleIconDrawableResId(DetailsSectionDataHolder dataHolder) {
        // No icon is drawn next to this section's title.
        return 0;
    }

    @Override
    public LS getSubTitle(DetailsSectionDataHolder dataHolder, boolean twoColumns) {
        // The subtitle is the work order's number.
        return LS.fromString(dataHolder.getWo().getNumber());
    }

    @Override
    public int getSubTitleTextAppearance() {
        return R.style.Text2_clrMed2;
    }

    @Override
    public LS getSubTitle2(DetailsSectionDataHolder dataHolder, boolean twoColumns, boolean displayWorkZone) {
        // In two columns the asset and task text moves into the header. In one column, a
        // multi-item order shows only the work zone name when enabled, and a single-item order
        // returns null because fillWoItems already shows its title in the body. The two-column
        // branch reads item 0, so at least one item is needed.
        List<WoItem> items = dataHolder.getWo().getItems();
        boolean multiItems = items.size() > 1;
        if (twoColumns) {
            return getWoAssetAndTaskDescriptionText(displayWorkZone, multiItems,
                    dataHolder.getWo().getWorkZoneName(), items.get(0).getAssetName(), items.get(0).getTaskName());
        } else if (multiItems) {
            return displayWorkZone ? LS.fromString(dataHolder.getWo().getWorkZoneName()) : null;
        } else {
            return null;
        }
    }

    @Override
    public int getTintColorResId(DetailsSectionDataHolder dataHolder) {
        // A disabled data holder gets the inactive tint instead of the details colour.
        return dataHolder.isEnabled() ? R.color.clrDetailsUi : R.color.clrInactiveUi;
    }

    /**
     * Runs a delegated task whose background job asks ReAssignWizard for a start action, using the
     * loading context. The result handler keeps the order's ids for the later reassignment
     * request.
     */
    private void onReAssign(final BaseActivity activity, final WoTimeline wo) {
        activity.executeTask(new DelegatedUIActionAsyncTask() {
            @Override
            public DelegatedUIAction<BaseActivity> makeBackgroundJob(DataSourceLoadingContext context) {
                return ReAssignWizard.startWizard(activity.getClass(),
                        context, new WoReAssignData(wo),
                        new WoReAssignResultHandler(wo.getId(), wo.getConcurrencyId()));
            }
        });
    }

    /**
     * Four cases. A multi-item order with the zone gives "zone: multi-item title"; without the
     * zone, just the multi-item title. A single item with the zone gives "zone: asset: item";
     * without it, "asset: item". Example: displayWorkZone true, multiItems false, zone B, asset
     * Pump and item Repair give "B: Pump: Repair".
     */
    public static LS getWoAssetAndTaskDescriptionText(boolean displayWorkZone, boolean multiItems,
                                                      String workZoneName, String assetName, String itemName){
        return multiItems
                ? (displayWorkZone
                ? LS.fromFormatString("{0}: {1}", workZoneName, LS.fromResId(R.string.Wo_CellTitle_MultiItem))
                : LS.fromResId(R.string.Wo_CellTitle_MultiItem))
                : (displayWorkZone
                ? LS.fromFormatString("{0}: {1}: {2}", workZoneName, assetName, itemName)
                : LS.fromFormatString("{0}: {1}", assetName, itemName));
    }

    /**
     * Built either from the two ids or from a parcel. The base class keeps the ids and hands them
     * to handleResultInTask together with the edited NTE.
     */
    public static class UpdateNteResultHandler extends BaseWoActivityResultHandler<NteResult> {
        public UpdateNteResultHandler(int workOrderId, int workOrderConcurrencyId) {
            super(workOrderId, workOrderConcurrencyId);
        }

        private UpdateNteResultHandler(ParcelReader in) {
            super(in);
        }

        @Override
        public void handleResultInTask(BaseActivity activity,
                                       int workOrderId,
                                       int workOrderConcurrencyId,
                                       NteResult result) {
            // The amount returned by the editor is sent as the new NTE. Nothing here inspects the
            // outcome after sending.
            EditWorkOrderNteMessage message = new EditWorkOrderNteMessage(workOrderId,
                    workOrderConcurrencyId,
                    result.getNte());
            activity.getContext().getHttpClient().sendMessage(message);
        }
    }

    /**
     * Request for EditWorkOrderNte. Its body holds workOrderId, concurrencyId and nte.
     */
    public static class EditWorkOrderNteMessage extends BaseJsonMessage {
        private final int _workOrderId;
        private final int _concurrencyId;
        private final BigDecimal _nte;

        public EditWorkOrderNteMessage(int workOrderId, int concurrencyId, BigDecimal nte) {
            _workOrderId = workOrderId;
            _concurrencyId = concurrencyId;
            _nte = nte;
        }

        @Override
        public void fillRequest(JsonNodeWriter wr) {
            wr.put("workOrderId", _workOrderId);
            wr.put("concurrencyId", _concurrencyId);
            wr.put("nte", _nte);
        }

        @Override
        public String getWebMethodName() {
            return "EditWorkOrderNte";
        }
    }

    /**
     * Holds no state: both constructors and writeToParcel are empty because everything the request
     * needs arrives in the action data.
     */
    public static class EditPriorityResultHandler implements ChangePriorityResultHandler {
        public EditPriorityResultHandler() {
        }

        public EditPriorityResultHandler(ParcelReader in) {
        }

        @Override
        public void handleResult(BaseActivity activity, final ChangePriorityActionData actionData) {
            // The SAVE task returns the message it sent, so the UI callback can read the
            // blackout-date flag that handleError may have set while sending.
            activity.executeTask(new MibetroAsyncTask<BaseActivity, EditWorkOrderPriorityMessage>(AsyncTaskKind.SAVE) {
                @Override
                public EditWorkOrderPriorityMessage makeBackgroundJob() {
                    // The updated priority must be non-null here, because its server id is read
                    // directly.
                    EditWorkOrderPriorityMessage message =
                            new EditWorkOrderPriorityMessage(actionData.getWoId(),
                                    actionData.getWoConcurrencyId(),
                                    actionData.getUpdatedPriority().getServerId(),
                                    actionData.getEmergencyCategoryId(),
                                    actionData.getComment());
                    getContext().getHttpClient().sendMessage(message);
                    return message;
                }

                @Override
                public void handleResult(EditWorkOrderPriorityMessage message, BaseActivity activity) {
                    // A blackout-date rejection gets its own alert and no refresh. Any other
                    // result reaching this callback refreshes the timeline.
                    if (message.isWorkOrderDateMustNotBeBlackoutDateError()) {
                        activity.alert(R.string.Wo_Validation_PriorityCannotBeChangedDueToBlackoutDates);
                    } else {
                        activity.applyCompoundNavigation(new RefreshWoTimelineNavigation());
                    }
                }
            });
        }

        @Override
        public void writeToParcel(ParcelWriter out) {
        }

        /**
         * Request for EditWorkOrderPriority. The emergency category id goes out as
         * emergencyReason, alongside the priority id and the comment.
         */
        public static class EditWorkOrderPriorityMessage extends BaseJsonMessage {
            private final int woId;
            private final int woConcurrencyId;
            private final int priorityId;
            private final int emergencyCategoryId;
            private final String comment;

            /**
             * Set only by handleError during sending; the task's UI callback reads it after the
             * send returns.
             */
            private boolean isWorkOrderDateMustNotBeBlackoutDateError;

            public EditWorkOrderPriorityMessage(int woId, int woConcurrencyId,
                                                int priorityId, int emergencyCategoryId, String comment) {
                this.woId = woId;
                this.woConcurrencyId = woConcurrencyId;
                this.priorityId = priorityId;
                this.emergencyCategoryId = emergencyCategoryId;
                this.comment = comment;
            }

            @Override
            public void fillRequest(JsonNodeWriter wr) {
                wr.put("workOrderId", woId);
                wr.put("workOrderConcurrencyId", woConcurrencyId);
                wr.put("priorityId", priorityId);
                wr.put("emergencyReason", emergencyCategoryId);
                wr.put("comment", comment);
            }

            @Override
            public String getWebMethodName() {
                return "EditWorkOrderPriority";
            }

            @Override
            public void handleError(ServerException ex, JsonNode errorNode) {
                // The failure is absorbed into the flag only when the errors are exactly the
                // blackout-date code. Mixed or other errors get the default handling.
                if (ServerExceptionHelper.hasSomeOfListedErrorsAndNoOthers(ex, ServerErrorCode.WORK_ORDER_DATE_MUST_NOT_BE_BLACKOUT_DATE)) {
                    isWorkOrderDateMustNotBeBlackoutDateError = true;
                } else {
                    super.handleError(ex, errorNode);
                }
            }

            public boolean isWorkOrderDateMustNotBeBlackoutDateError() {
                return isWorkOrderDateMustNotBeBlackoutDateError;
            }
        }
    }

    /**
     * Stateless like EditPriorityResultHandler. Its request carries only the ids and the emergency
     * category.
     */
    public static class EscalateResultHandler implements ChangePriorityResultHandler {
        public EscalateResultHandler() {
        }

        public EscalateResultHandler(ParcelReader in) {
        }

        @Override
        public void handleResult(BaseActivity activity, final ChangePriorityActionData actionData) {
            // SimpleAsyncTask returns nothing and this message keeps no error flag, so the UI
            // callback refreshes the timeline without any check.
            activity.executeTask(new SimpleAsyncTask(AsyncTaskKind.SAVE) {
                @Override
                public void makeBackgroundJobImpl() {
                    EscalateWorkOrderMessage message = new EscalateWorkOrderMessage(actionData.getWoId(),
                            actionData.getWoConcurrencyId(), actionData.getEmergencyCategoryId());
                    getContext().getHttpClient().sendMessage(message);
                }

                @Override
                public void handleResult(BaseActivity activity) {
                    activity.applyCompoundNavigation(new RefreshWoTimelineNavigation());
                }
            });
        }

        @Override
        public void writeToParcel(ParcelWriter out) {
        }

        public static class EscalateWorkOrderMessage extends BaseJsonMessage {
            private final int _woId;
            private final int _woConcurrencyId;
            private final int _emergencyCategoryId;

            public EscalateWorkOrderMessage(int woId, int woConcurrencyId, int emergencyCategoryId) {
                _woId = woId;
                _woConcurrencyId = woConcurrencyId;
                _emergencyCategoryId = emergencyCategoryId;
            }

            @Override
            public void fillRequest(JsonNodeWriter wr) {
                wr.put("workOrderId", _woId);
                wr.put("workOrderConcurrencyId", _woConcurrencyId);
                wr.put("emergencyReason", _emergencyCategoryId);
            }

            @Override
            public String getWebMethodName() {
                return "EscalateWorkOrder";
            }
        }
    }

    /**
     * Follows the EditPriorityResultHandler pattern: no state, sends the ids and the comment, and
     * shows an alert on a blackout-date rejection.
     */
    public static class DeEscalateResultHandler implements ChangePriorityResultHandler {
        public DeEscalateResultHandler() {
        }

        public DeEscalateResultHandler(ParcelReader in) {
        }

        @Override
        public void handleResult(BaseActivity activity, final ChangePriorityActionData actionData) {
            activity.executeTask(new MibetroAsyncTask<BaseActivity, DeEscalateWorkOrderMessage>(AsyncTaskKind.SAVE) {
                @Override
                public DeEscalateWorkOrderMessage makeBackgroundJob() {
                    DeEscalateWorkOrderMessage message = new DeEscalateWorkOrderMessage(actionData.getWoId(),
                            actionData.getWoConcurrencyId(), actionData.getComment());
                    getContext().getHttpClient().sendMessage(message);
                    return message;
                }

                @Override
                public void handleResult(DeEscalateWorkOrderMessage message, BaseActivity activity) {
                    if (message.isWorkOrderDateMustNotBeBlackoutDateError()) {
                        activity.alert(R.string.Wo_Validation_PriorityCannotBeChangedDueToBlackoutDates);
                    } else {
                        activity.applyCompoundNavigation(new RefreshWoTimelineNavigation());
                    }
                }
            });
        }

        @Override
        public void writeToParcel(ParcelWriter out) {
        }

        public static class DeEscalateWorkOrderMessage extends BaseJsonMessage {
            private final int woId;
            private final int woConcurrencyId;
            private final String comment;

            /**
             * Set by handleError only when the server's errors are solely the blackout-date code.
             */
            private boolean isWorkOrderDateMustNotBeBlackoutDateError;

            public DeEscalateWorkOrderMessage(int woId, int woConcurrencyId, String comment) {
                this.woId = woId;
                this.woConcurrencyId = woConcurrencyId;
                this.comment = comment;
            }

            @Override
            public void fillRequest(JsonNodeWriter wr) {
                wr.put("workOrderId", woId);
                wr.put("workOrderConcurrencyId", woConcurrencyId);
                wr.put("comment", comment);
            }

            @Override
            public String getWebMethodName() {
                return "DeEscalateWorkOrder";
            }

            @Override
            public void handleError(ServerException ex, JsonNode errorNode) {
                if (ServerExceptionHelper.hasSomeOfListedErrorsAndNoOthers(ex, ServerErrorCode.WORK_ORDER_DATE_MUST_NOT_BE_BLACKOUT_DATE)) {
                    isWorkOrderDateMustNotBeBlackoutDateError = true;
                } else {
                    super.handleError(ex, errorNode);
                }
            }

            public boolean isWorkOrderDateMustNotBeBlackoutDateError() {
                return isWorkOrderDateMustNotBeBlackoutDateError;
            }
        }
    }

    /**
     * Unlike the stateless priority handlers, this one keeps the ids itself. It must write and
     * read them in the same order, after the base data.
     */
    public static class UpdateWoScheduleHandler extends ActivityResultHandler<AppointmentData> {
        private final int woId;
        private final int woCid;

        public UpdateWoScheduleHandler(int woId, int woCid) {
            this.woId = woId;
            this.woCid = woCid;
        }

        public UpdateWoScheduleHandler(ParcelReader in) {
            // Base state is read first, matching writeToParcel, which writes the base data before
            // woId and then woCid.
            super(in);
            woId = in.readInt();
            woCid = in.readInt();
        }

        @Override
        public void handleResult(BaseActivity activity, final AppointmentData appointment) {
            activity.executeTask(new MibetroAsyncTask<BaseActivity, WoUpdateScheduleMessage>(AsyncTaskKind.SAVE) {
                @Override
                public WoUpdateScheduleMessage makeBackgroundJob() {
                    WoUpdateScheduleMessage message = new WoUpdateScheduleMessage(woId, woCid, appointment);
                    getContext().getHttpClient().sendMessage(message);
                    return message;
                }

                @Override
                public void handleResult(WoUpdateScheduleMessage message, BaseActivity activity) {
                    if (message.isWorkOrderDateMustNotBeBlackoutDateError()) {
                        // Uses the scheduling-specific blackout alert rather than the one used for
                        // priority changes.
                        activity.alert(R.string.Wo_Validation_BlackoutDateCannotBeUsedForScheduling);
                    } else {
                        activity.applyCompoundNavigation(new RefreshWoTimelineNavigation());
                    }
                }
            });
        }

        @Override
        public void writeToParcel(ParcelWriter out) {
            super.writeToParcel(out);
            out.writeInt(woId);
            out.writeInt(woCid);
        }
    }

    /**
     * Request for RescheduleWorkOrder, built from AppointmentData. Optional parts are left out
     * rather than sent empty.
     */
    public static class WoUpdateScheduleMessage extends BaseJsonMessage {

        private final int woId;
        private final int woCid;
        private final AppointmentData appointment;

        private boolean isWorkOrderDateMustNotBeBlackoutDateError;

        public WoUpdateScheduleMessage(int woId, int woCid, AppointmentData appointment) {
            this.woId = woId;
            this.woCid = woCid;
            this.appointment = appointment;
        }

        @Override
        public String getWebMethodName() {
            return "RescheduleWorkOrder";
        }

        @Override
        public void fillRequest(JsonNodeWriter wr) {
            wr.put("workOrderId", woId);
            wr.put("workOrderConcurrencyId", woCid);
            wr.put("appointmentType", appointment.getPteType().getId());
            // A missing scheduled date, an employee id of 0 or less, and window bounds of 0 or
            // less are all left out. Example: a window start of 0 with an end set writes only
            // appointmentWindowEndUtc.
            if (appointment.getScheduledDate() != null) {
                wr.putDateUtc("scheduleDateUtc", appointment.getScheduledDate().getDateUtc());
            }
            if (appointment.getEmployeeId() > 0) {
                wr.put("employeeId", appointment.getEmployeeId());
            }
            if (appointment.getAppointmentWindowStartUtc() > 0) {
                wr.putDateUtc("appointmentWindowStartUtc", appointment.getAppointmentWindowStartUtc());
            }
            if (appointment.getAppointmentWindowEndUtc() > 0) {
                wr.putDateUtc("appointmentWindowEndUtc", appointment.getAppointmentWindowEndUtc());
            }
        }

        @Override
        public void handleError(ServerException ex, JsonNode errorNode) {
            // Same blackout-date rule as the priority messages. Only that exact error sets the
            // flag; anything else goes to the default handling.
            if (ServerExceptionHelper.hasSomeOfListedErrorsAndNoOthers(ex, ServerErrorCode.WORK_ORDER_DATE_MUST_NOT_BE_BLACKOUT_DATE)) {
                isWorkOrderDateMustNotBeBlackoutDateError = true;
            } else {
                super.handleError(ex, errorNode);
            }
        }

        public boolean isWorkOrderDateMustNotBeBlackoutDateError() {
            return isWorkOrderDateMustNotBeBlackoutDateError;
        }
    }

    /**
     * Request for UpdateCustomFields. Each field holder serializes itself into its own node.
     */
    public static class WoUpdateCustomFieldsMessage extends BaseJsonMessage {

        private final int _woId;
        private final int _concurrencyId;
        private final CustomFieldsList _data;

        public WoUpdateCustomFieldsMessage(int woId, int concurrencyId, CustomFieldsList data) {
            _woId = woId;
            _concurrencyId = concurrencyId;
            _data = data;
        }

        @Override
        public String getWebMethodName() {
            return "UpdateCustomFields";
        }

        @Override
        public void fillRequest(JsonNodeWriter wr) {
            wr.put("workOrderId", _woId);
            wr.put("workOrderConcurrencyId", _concurrencyId);
            List<JsonNode> data = new ArrayList<>();
            // Each holder gets a fresh writer, so no nodes are shared. The nodes go out as
            // customFields in holder order, and no holders give an empty list.
            for (CustomFieldData holder : _data.getDataHolders()) {
                JsonNodeWriter nodeWriter = new JsonNodeWriter();
                holder.fillJson(nodeWriter);
                data.add(nodeWriter.getData());
            }
            wr.putNodes("customFields", data);
        }
    }

    /**
     * Sends the edited custom fields with the ids kept by the base class. As with the NTE handler,
     * no outcome is inspected here.
     */
    public static class CustomFieldsEditResultHandler extends BaseWoActivityResultHandler<CustomFieldsResult> {

        public CustomFieldsEditResultHandler(int woId, int concurrencyId) {
            super(woId, concurrencyId);
        }

        private CustomFieldsEditResultHandler(ParcelReader in) {
            super(in);
        }

        @Override
        public void handleResultInTask(BaseActivity activity, int woId, int concurrencyId, CustomFieldsResult result) {
            WoUpdateCustomFieldsMessage message = new WoUpdateCustomFieldsMessage(woId, concurrencyId, result.getCustomFields());
            activity.getContext().getHttpClient().sendMessage(message);
        }
    }
}
