/*
 * Navigation step that shows an alert about a newly created work order once forward navigation
 * reaches it, then requests no further navigation itself. The attention flag picks the message,
 * and each message is formatted with the work order number. HomeActivity is given to the base
 * class as the target. The number and flag are parcelled after the base class's own state.
 */
package com.mibetro.customerportal.ui.webview;

import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.delegatedactions.BaseSimpleTargetNavigation;
import com.mibetro.common.ui.delegatedactions.CompoundNavigation;
import com.mibetro.customerportal.R;
import com.mibetro.customerportal.ui.HomeActivity;

public class GoHomeWithWoCreatedAlert extends BaseSimpleTargetNavigation {
    private static final int CREATED = 0;
    private static final int CREATED_WAITING_FOR_REVIEW = 1;
    private static final int CREATED_WAITING_FOR_APPROVAL = 2;

    private final String _woNumber;
    private final int _attentionFlag;

    /**
     * The read order must mirror writeToParcel: base state first, then the work order number, then
     * the flag.
     */
    public GoHomeWithWoCreatedAlert(ParcelReader reader) {
        super(reader);
        _woNumber = reader.readString();
        _attentionFlag = reader.readInt();
    }

    public GoHomeWithWoCreatedAlert(String woNumber, int attentionFlag) {
        super(HomeActivity.class);
        _woNumber = woNumber;
        _attentionFlag = attentionFlag;
    }

    @Override
    public CompoundNavigation.NavigationKind doForwardNavigation(BaseActivity activity) {
        LS msg;
        // The value comes from the attn query parameter. For example, attn=1 gives the
        // waiting-for-review text and attn=2 the waiting-for-approval text, while 0, negative or
        // unknown values such as 7 all get the plain created text.
        switch (_attentionFlag) {
            case CREATED_WAITING_FOR_APPROVAL:
                msg = LS.fromResId(R.string.Home_DlgMsg_WoCreatedAndWaitingForApproval_1, _woNumber);
                break;
            case CREATED_WAITING_FOR_REVIEW:
                msg = LS.fromResId(R.string.Home_DlgMsg_WoCreatedAndWaitingForReview_1, _woNumber);
                break;
            default:
                msg = LS.fromResId(R.string.Home_DlgMsg_WoCreated_1, _woNumber);
                break;
        }
        activity.alert(msg);
        // NoNavigation is returned after the alert, so this step only shows the alert and moves to
        // no other screen.
        return CompoundNavigation.NavigationKind.NoNavigation;
    }

    @Override
    public void writeToParcel(ParcelWriter writer) {
        super.writeToParcel(writer);
        writer.writeString(_woNumber);
        writer.writeInt(_attentionFlag);
    }
}
