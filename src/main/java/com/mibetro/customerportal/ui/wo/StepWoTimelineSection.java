/*
 * Renders one step of a work-order timeline (such as Submitted, WorkDone or Verified) as a section
 * driven by a StepSectionDataHolder. createUi takes the view built by the base class and caches
 * the step-specific views. fillUi then sets the attention box, bottom padding and dead-end pin
 * line from the holder's flags, and fillContentUi rebuilds the list of event items under the
 * section. Styles, tint and title icon come from the step type and switch to inactive variants
 * when the step is disabled. fillUi writes into the cached views, so createUi must run first.
 */
package com.mibetro.customerportal.ui.wo;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.StyleRes;
import androidx.core.content.ContextCompat;

import com.mibetro.common.Tools;
import com.mibetro.common.localization.LS;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.utils.tools.DateTools;
import com.mibetro.common.utils.tools.UITools;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.corrigonet.staticdata.ThemeSettings;
import com.mibetro.customerportal.R;
import com.mibetro.customerportal.ui.wo.timeline.items.ActionWithReasonStepSectionItem;
import com.mibetro.customerportal.ui.wo.timeline.items.DefaultStepSectionItem;
import com.mibetro.customerportal.ui.wo.timeline.items.DocumentAttachedSectionItem;
import com.mibetro.customerportal.ui.wo.timeline.items.MessageSentStepSectionItem;
import com.mibetro.customerportal.ui.wo.timeline.items.SentToProviderStepSectionItem;
import com.mibetro.customerportal.ui.wo.timeline.items.VisitStepSectionItem;

import java.util.List;

public class StepWoTimelineSection extends WoTimelineSection<StepSectionDataHolder> {
    /**
     * Action reason ids that make fillContentUi render an Attention event as a message item rather
     * than an action-with-reason item.
     */
    private static final int ACTION_REASON_MESSAGE_FROM_PROVIDER = 1;
    private static final int ACTION_REASON_MESSAGE_RECEIVED = 3329;

    /**
     * Step type given at construction and returned by getType; the rendering code reads the type
     * from the data holder's step instead.
     */
    private final WoTimelineStepType _type;
    /**
     * Views cached by createUi and updated by fillUi; they stay null until createUi has run.
     */
    private View _attentionPinLine;
    private TextView _attentionTitleView;
    private TextView _attentionDescriptionView;
    private ImageButton _attentionIconBtn;
    private View _attentionContainer;
    private ImageView _pinLineDeadEnd;
    private View _sectionContainer;

    public StepWoTimelineSection(WoTimelineStepType type) {
        _type = type;
    }

    /**
     * Returns a text only for the current step when the authorization-limit warning is on.
     * Otherwise it returns null, and fillUi then hides the description view.
     */
    private String getAttentionDescription(BaseActivity activity, StepSectionDataHolder dataHolder) {
        String attentionDescription = null;
        if (dataHolder.isCurrentStep() && dataHolder.isShowAuthLimitWarning()) {
            attentionDescription = activity.getStringFromResId(
                    R.string.Wo_DlgMsg_NteExceeedAuthLimit);
        }
        return attentionDescription;
    }

    /**
     * Stacks the stroked circle under the status icon, which is inset by 3 dp on every side so it
     * sits inside the ring. An icon id of 0 yields no drawable.
     */
    private Drawable getAttentionDrawable(Context context, StepSectionDataHolder dataHolder) {
        @DrawableRes
        int attentionIconDrawableId = getAttentionIcon(dataHolder);
        if (attentionIconDrawableId == 0) {
            return null;
        }

        Drawable roundDrawable = ContextCompat.getDrawable(context,
                R.drawable.ic_timeline_section_attention_circle_stroke);
        int iconMarginPx = Tools.dp2px(context, 3);
        InsetDrawable insetDrawable = new InsetDrawable(
                ContextCompat.getDrawable(context, attentionIconDrawableId), iconMarginPx);
        return new LayerDrawable(new Drawable[] { roundDrawable, insetDrawable });
    }

    /**
     * Picks the icon from the step's status. On hold and cancelled each get their own indicator;
     * any other status, null included, gets the general attention indicator.
     */
    private int getAttentionIcon(StepSectionDataHolder dataHolder) {
        int iconDrawableResId;
        WoStatus stepStatus = dataHolder.getStatus();
        if (WoStatus.OnHold == stepStatus) {
            iconDrawableResId = R.drawable.ic_indicator_on_hold;
        } else if (WoStatus.Cancelled == stepStatus) {
            iconDrawableResId = R.drawable.ic_indicator_canceled;
        } else {
            iconDrawableResId = R.drawable.ic_indicator_attention;
        }
        return iconDrawableResId;
    }

    private String getAttentionTitle(StepSectionDataHolder dataHolder) {
        // Show not-null title only for the current step.
        return !dataHolder.isCurrentStep() ? null : dataHolder.getRunFlagName();
    }
    
    /**
     * One date style per known step type, and the standard style for any other type.
     */
    private int getDateTextAppearance(StepSectionDataHolder dataHolder) {
        @StyleRes
        int dateTextAppearance;
        WoTimelineStepType stepType = dataHolder.getStep().getType();
        switch (stepType) {
            case Submitted:
                dateTextAppearance = R.style.Subhead3_clrSubmitted;
                break;
            case Acknowledged:
                dateTextAppearance = R.style.Subhead3_clrAcknowledged;
                break;
            case WorkStarted:
                dateTextAppearance = R.style.Subhead3_clrWorkStarted;
                break;
            case WorkDone:
                dateTextAppearance = R.style.Subhead3_clrWorkDone;
                break;
            case Verified:
                dateTextAppearance = R.style.Subhead3_clrVerified;
                break;
            case InvoiceApproved:
                dateTextAppearance = R.style.Subhead3_clrInvoiceApproved;
                break;
            default:
                dateTextAppearance = R.style.Subhead3_clrStandard;
        }
        return dateTextAppearance;
    }

    /**
     * Calls the base class first so the content view exists, then caches the views that fillUi
     * updates on every fill.
     */
    @Override
    public View createUi(BaseActivity activity) {
        View contentView = super.createUi(activity);
        _sectionContainer = contentView.findViewById(R.id.wo_timeline_section_container);
        _pinLineDeadEnd = contentView.findViewById(R.id.wo_timeline_section_pin_line_dead_end);
        _attentionContainer = contentView.findViewById(R.id.wo_time_line_section_attention_container);
        _attentionPinLine = contentView.findViewById(R.id.wo_time_line_section_attention_pin_line);
        _attentionIconBtn = contentView.findViewById(R.id.wo_time_line_section_attention_icon_btn);
        _attentionTitleView = contentView.findViewById(R.id.wo_time_line_section_attention_title);
        _attentionDescriptionView = contentView.findViewById(R.id.wo_time_line_section_attention_description);
        return contentView;
    }

    /**
     * A due date change is hidden when the theme does not allow viewing due dates. Both the
     * last-shown search and the item loop use this test, so they agree on which events are shown.
     */
    private static boolean isHiddenByTheme(WoTimelineStepEvent stepEvent, ThemeSettings themeSettings) {
        return stepEvent.getActionType() == WoActionType.DueDateChanged && !themeSettings.canViewDueDate();
    }

    @Override
    public void fillContentUi(BaseActivity activity,
            MibetroContext mibetroContext, ViewGroup contentContainerView,
            StepSectionDataHolder dataHolder) {
        // Clears earlier items so that filling the same container again does not duplicate them.
        contentContainerView.removeAllViews();

        ThemeSettings themeSettings = mibetroContext.getThemeSettings();
        List<WoTimelineStepEvent> stepEvents = dataHolder.getStep().getEvents();
        // Walks back past trailing hidden events. With events [A, B, DueDateChanged] and due dates
        // hidden, lastShownIndex ends at 1, so B's item is treated as last. If every event is
        // hidden, it ends at -1.
        int lastShownIndex = stepEvents.size() - 1;
        while (lastShownIndex >= 0 && isHiddenByTheme(stepEvents.get(lastShownIndex), themeSettings)) {
            lastShownIndex--;
        }
        for (int i = 0; i < stepEvents.size(); i++) {
            // Every item is told whether it is followed by another. The last shown event's item
            // receives false.
            boolean isLastStepEvent = i >= lastShownIndex;
            WoTimelineStepEvent stepEvent = stepEvents.get(i);
            
            @StyleRes
            int dateTextAppearance = getDateTextAppearance(dataHolder);
            // Checked first, so a hidden event produces no item whatever its other properties.
            if (isHiddenByTheme(stepEvent, themeSettings)) {
                continue;
            } else if (stepEvent.isVisit()) {
                new VisitStepSectionItem(stepEvent, dateTextAppearance, dataHolder.isReadOnly())
                    .createUi(activity, mibetroContext, contentContainerView, !isLastStepEvent);
            } else if (WoActionType.MessageReceived == stepEvent.getActionType()
                    || WoActionType.Message == stepEvent.getActionType()
                    || WoActionType.Attention == stepEvent.getActionType()
                            && ACTION_REASON_MESSAGE_RECEIVED == stepEvent.getActionReasonId()
                    || WoActionType.Attention == stepEvent.getActionType()
                            && ACTION_REASON_MESSAGE_FROM_PROVIDER == stepEvent.getActionReasonId()) {
                // Reached because && binds tighter than ||: the two message types always come
                // here, and Attention only with one of the two message reason ids. An Attention
                // event with any other reason falls through to the action-with-reason branch, so
                // this branch must stay before it.
                new MessageSentStepSectionItem(stepEvent, dateTextAppearance,
                        getTintColorResId(dataHolder), dataHolder.getWoId(),
                    dataHolder.isReadOnly())
                    .createUi(activity, mibetroContext, contentContainerView, !isLastStepEvent);
            } else if (WoActionType.WonWoSend == stepEvent.getActionType()) {
                new SentToProviderStepSectionItem(stepEvent, dateTextAppearance, dataHolder.isReadOnly()).
                        createUi(activity, mibetroContext, contentContainerView, !isLastStepEvent);
            } else if (WoActionType.WonDocAttach == stepEvent.getActionType()
                    || WoActionType.Signature == stepEvent.getActionType()) {
                // Document attachments and signatures share the document item, which also needs
                // the work order id.
                new DocumentAttachedSectionItem(stepEvent, dataHolder.getWoId(), dateTextAppearance,
                    dataHolder.isReadOnly()).
                    createUi(activity, mibetroContext, contentContainerView, !isLastStepEvent);
            } else if (WoActionType.OnHold == stepEvent.getActionType()
                    || WoActionType.PriorityChanged == stepEvent.getActionType()
                    || WoActionType.Attention == stepEvent.getActionType()) {
                // Takes on-hold and priority-change events, plus the Attention events not routed
                // to the message item above.
                new ActionWithReasonStepSectionItem(stepEvent, dateTextAppearance,
                    dataHolder.isReadOnly())
                    .createUi(activity, mibetroContext, contentContainerView, !isLastStepEvent);
            } else {
                // Any other action type gets the default item.
                new DefaultStepSectionItem(stepEvent, dateTextAppearance, dataHolder.isReadOnly())
                    .createUi(activity, mibetroContext, contentContainerView, !isLastStepEvent);
            }
        }
    }

    @Override
    public void fillUi(BaseActivity activity, StepSectionDataHolder dataHolder,
            View.OnClickListener titleClickListener, boolean isFirstItem) {
        // Runs the base class fill first, then updates the views cached by createUi.
        super.fillUi(activity, dataHolder, titleClickListener, isFirstItem);
        // getAttentionTitle gives a title only to the current step, so each attention flag below
        // can be true only for the current step.
        String attentionTitle = Tools.nvl(getAttentionTitle(dataHolder));

        boolean isCanceled = WoStatus.Cancelled == dataHolder.getStatus() && dataHolder.isCurrentStep();
        boolean isOnHold = WoStatus.OnHold == dataHolder.getStatus() && dataHolder.isCurrentStep();
        boolean isNeedsAttention = dataHolder.isNeedsAttention();
        // The cancelled notice shows even on the first item. On-hold and needs-attention are
        // hidden on the first item, and needs-attention is also hidden in read-only mode.
        boolean isShowAttentionCanceled = isCanceled && !Tools.isEmpty(attentionTitle);
        boolean isShowAttentionOnHold = isOnHold && !Tools.isEmpty(attentionTitle) && !isFirstItem;
        boolean isShowAttentionNeedsAttention = isNeedsAttention && !Tools.isEmpty(attentionTitle)
                && !isFirstItem && !dataHolder.isReadOnly();
        boolean isAttentionVisible = isShowAttentionCanceled ||
                isShowAttentionOnHold || isShowAttentionNeedsAttention;
        // The dead-end cap closes the pin line under an enabled last step, unless the attention
        // box is shown in its place.
        boolean isDeadEndVisible = dataHolder.isLastStep() && dataHolder.isEnabled() &&
                !isAttentionVisible;
        // Bottom padding is 25 dp when enabled and 7 dp when disabled, and 10 dp when the dead end
        // shows on an item that is not first. For example, an enabled last step that is also the
        // first item keeps 25 dp.
        int sectionPaddingBottomDp = dataHolder.isEnabled() ? 25 : 7;
        int sectionPaddingBottomPx = Tools.dp2px(activity, sectionPaddingBottomDp);
        int sectionPresentableLastItemPaddingBottomPx = Tools.dp2px(activity, 10);
        _sectionContainer.setPadding(_sectionContainer.getPaddingLeft(),
                _sectionContainer.getPaddingTop(), _sectionContainer.getPaddingRight(),
                isDeadEndVisible && !isFirstItem ? sectionPresentableLastItemPaddingBottomPx :
                        sectionPaddingBottomPx);

        _attentionContainer.setVisibility(isAttentionVisible ? View.VISIBLE : View.GONE);
        _attentionIconBtn.setImageDrawable(getAttentionDrawable(activity, dataHolder));
        // The icon is clickable, with a borderless ripple background, only when the timeline needs
        // attention. Both listener and background are set on every fill, so a later fill clears
        // them when needed.
        _attentionIconBtn
                .setOnClickListener(isNeedsAttention ? WoTimelineActivity
                        .getActionButtonClickListener(activity, dataHolder.getActionHandler()) :
                        null);
        _attentionIconBtn.setBackground(isNeedsAttention ? UITools
                .fetchSelectableItemBackgroundBorderless(activity) :
                null);
        _attentionTitleView.setText(attentionTitle);
        String attentionDescription = getAttentionDescription(activity, dataHolder);
        _attentionDescriptionView.setText(attentionDescription);
        _attentionDescriptionView.setVisibility(Tools.isEmpty(attentionDescription) ?
                View.GONE : View.VISIBLE);
        _attentionPinLine.setVisibility(dataHolder.getStatus() == WoStatus.Cancelled && dataHolder
                .isCurrentStep() ? View.GONE : View.VISIBLE);

        // Uses the same tint as the section: the step type's color, or the inactive color when the
        // step is disabled.
        _pinLineDeadEnd.setImageTintList(
            ColorStateList.valueOf(ContextCompat.getColor(activity, getTintColorResId(dataHolder))));
        _pinLineDeadEnd.setVisibility(isDeadEndVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getContentLayoutResId() {
        return R.layout.activity_wo_timeline_section_step_content;
    }

    @Override
    public LS getSubTitle(StepSectionDataHolder dataHolder, boolean isCompact) {
        // A compact section shows the date of the step's first event. A step with no events, or a
        // non-compact section, gets an empty subtitle.
        return isCompact && dataHolder.getStep().getEvents().size() > 0
                ? DateTools.formatDateFull(dataHolder.getStep().getEvents().get(0).getDate()) :
                LS.EMPTY_STRING;
    }

    @Override
    public LS getSubTitle2(StepSectionDataHolder dataHolder, boolean isCompact,
            boolean isDisplayWorkZone) {
        return null;
    }

    @Override
    public int getSubTitleTextAppearance() {
        return R.style.Subhead4_clrMed2;

    }

    /**
     * Disabled steps use the inactive color whatever their type.
     */
    @Override
    public @ColorRes int getTintColorResId(StepSectionDataHolder dataHolder) {
        return dataHolder.isEnabled() ? dataHolder.getStep().getType().getTintColorResId() :
                R.color.clrInactiveUi;
    }

    @Override
    public LS getTitle(StepSectionDataHolder dataHolder) {
        return dataHolder.getStep().getType().getDisplayableName();
    }

    @Override
    public int getTitleIconDrawableResId(StepSectionDataHolder dataHolder) {
        WoVerificationRating verificationRating = dataHolder.getVerificationRating();
        // Only an enabled Verified step shows the rating icon; every other step gets 0.
        return dataHolder.getStep().getType() == WoTimelineStepType.Verified && dataHolder
                .isEnabled() ? verificationRating.getIconResId() : 0;
    }

    @Override
    public int getTitleTextAppearance(StepSectionDataHolder dataHolder, boolean isCompact) {
        // Enabled steps use H3 styles when compact and H1 otherwise, with one pair per known type.
        // A disabled step uses the inactive H3 style whatever isCompact is.
        if (dataHolder.isEnabled()) {
            @StyleRes
            int titleTextAppearanceResId;
            WoTimelineStepType stepType = dataHolder.getStep().getType();
            switch (stepType) {
                case Submitted:
                    //noinspection ConstantConditions
                    titleTextAppearanceResId = isCompact ? R.style.H3_clrSubmitted : R.style.H1_clrSubmitted;
                    break;
                case Acknowledged:
                    //noinspection ConstantConditions
                    titleTextAppearanceResId = isCompact ? R.style.H3_clrAcknowledged : R.style.H1_clrAcknowledged;
                    break;
                case WorkStarted:
                    //noinspection ConstantConditions
                    titleTextAppearanceResId = isCompact ? R.style.H3_clrWorkStarted : R.style.H1_clrWorkStarted;
                    break;
                case WorkDone:
                    //noinspection ConstantConditions
                    titleTextAppearanceResId = isCompact ? R.style.H3_clrWorkDone : R.style.H1_clrWorkDone;
                    break;
                case Verified:
                    //noinspection ConstantConditions
                    titleTextAppearanceResId = isCompact ? R.style.H3_clrVerified : R.style.H1_clrVerified;
                    break;
                case InvoiceApproved:
                    //noinspection ConstantConditions
                    titleTextAppearanceResId = isCompact ? R.style.H3_clrInvoiceApproved : R.style.H1_clrInvoiceApproved;
                    break;
                default:
                    //noinspection ConstantConditions
                    titleTextAppearanceResId = isCompact ? R.style.H3_clrStandard : R.style.H1_clrStandard;
            }
            return titleTextAppearanceResId;
        } else {
            // Disabled timeline step.
            return R.style.H3_clrInactive;
        }

    }

    public WoTimelineStepType getType() {
        return _type;
    }
}
