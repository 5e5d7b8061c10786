package com.mibetro.customerportal.ui.createwo;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mibetro.common.localization.LS;
import com.mibetro.common.ui.controls.SafeClickListener;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.customerportal.R;

/**
 * Button bar of the create-work-order wizard screens (drill-down, search lists, asset lists and
 * review): show more results, switch between drill-down and search, and cancel the request or the
 * item being added.
 */
public class CreateWoWizardActionsHelper {
    private final BaseActivity _activity;
    private View _containerView;
    private View _dividerView;
    private TextView _showMoreBtn;
    private TextView _switchWizardTypeBtn;
    private TextView _cancelRequestBtn;

    public CreateWoWizardActionsHelper(BaseActivity activity) {
        _activity = activity;
    }

    /**
     * With a container the bar is added to it. With null it stays detached, and list screens add
     * getNotAttachedContainerView() as their list footer.
     */
    public void createUi(ViewGroup container) {
        _containerView = _activity.getLayoutInflaterWrapper().inflate(
                R.layout.component_create_wo_wizard_actions, container, false);
        if (container != null) {
            container.addView(_containerView);
        }
        _dividerView = _containerView.findViewById(R.id.create_wo_wizard_actions_divider);
        _showMoreBtn = _containerView.findViewById(R.id.show_more_btn);
        _switchWizardTypeBtn = _containerView.findViewById(R.id.switch_wizard_type_btn);
        _cancelRequestBtn = _containerView.findViewById(R.id.cancel_request_btn);
    }

    public View getNotAttachedContainerView() {
        return _containerView;
    }

    /**
     * Bar without the show-more and switch buttons.
     */
    public void fillUi(CreateWoWizard.Config config, boolean showDivider) {
        fillUi(config, showDivider, null, false, true, null);
    }

    /**
     * @param workZoneWrapper    the zone a switched wizard starts with; null offers no switch
     * @param canSwitch          whether this screen offers the switch at all
     * @param isDrillDownScreen  true switches to search, false to drill-down
     * @param showMoreListener   loads the next page; null hides the show-more button
     */
    public void fillUi(final CreateWoWizard.Config config, boolean showDivider,
                       final WorkZoneWrapper workZoneWrapper, boolean canSwitch,
                       final boolean isDrillDownScreen, SafeClickListener showMoreListener) {
        _dividerView.setVisibility(showDivider ? View.VISIBLE : View.GONE);

        _showMoreBtn.setVisibility(showMoreListener != null ? View.VISIBLE : View.GONE);
        _showMoreBtn.setText(_activity.getStringFromResId(R.string.Cmn_Btn_ShowMore));
        _showMoreBtn.setOnClickListener(showMoreListener);

        // Switching restarts the wizard, so it is offered only before the first review and only
        // when the theme allows the other request method.
        final boolean showSwitch = canSwitch && workZoneWrapper != null && !config.isWizardFinished()
                && _activity.getContext().getThemeSettings().isAlternativeCreateWoWizardEnabled();
        _switchWizardTypeBtn.setVisibility(showSwitch ? View.VISIBLE : View.GONE);
        _switchWizardTypeBtn.setText(_activity.getStringFromResId(isDrillDownScreen
                ? R.string.CreateWo_Btn_SwitchToSearch : R.string.CreateWo_Btn_SwitchToDrillDown));
        _switchWizardTypeBtn.setOnClickListener(!showSwitch ? null : new SafeClickListener() {
            @Override
            public void handle() {
                _activity.applyCompoundNavigation(new SwitchNavigation<>(config, workZoneWrapper, !isDrillDownScreen));
            }
        });

        // An item added from the review is cancelled by going back to the review; otherwise the
        // whole request is cancelled after confirmation.
        final boolean isCancelItem = config.isCanCancelItem();
        _cancelRequestBtn.setText(_activity.getStringFromResId(isCancelItem
                ? R.string.CreateWo_Btn_CancelItem : R.string.CreateWo_Btn_CancelRequest));
        _cancelRequestBtn.setOnClickListener(new SafeClickListener() {
            @Override
            public void handle() {
                if (isCancelItem) {
                    new ReturnToReviewAction().onAction(_activity);
                } else {
                    _activity.showOkCancelDialog(LS.fromResId(R.string.CreateWo_DlgMsg_ConfirmCancelRequest),
                            new CancelRequestAction());
                }
            }
        });
    }
}
