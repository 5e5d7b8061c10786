/*
 * Defines a dialog button as a localized label plus a click callback that receives the activity.
 * The class also holds shared label resource ids and ready-made instances. Finish buttons close
 * the activity, and dismiss buttons have an empty callback. The class is Serializable so buttons
 * can be stored with the dialogs that use them.
 */
package com.mibetro.common.ui.dialogs;

import com.mibetro.common.localization.LS;
import com.mibetro.common.ui.core.MibetroActivity;
import com.mibetro.customerportal.R;

import java.io.Serializable;

public class DialogButton<ActivityT extends MibetroActivity> implements Serializable {
    private final OnDialogButtonClickListener<ActivityT> _clickListener;
    private final LS _label;
    
    public DialogButton(int labelRes, OnDialogButtonClickListener<ActivityT> clickListener) {
        this(LS.fromResId(labelRes), clickListener);
    }

    public DialogButton(LS label, OnDialogButtonClickListener<ActivityT> clickListener) {
        _label = label;
        _clickListener = clickListener;
    }
    
    public LS getLabel() {
        return _label;
    }
    
    /**
     * Forwards to the listener given at construction, using the activity supplied at click time.
     */
    public void onClick(ActivityT activity) {
        _clickListener.onClick(activity);
    }

    public interface OnDialogButtonClickListener<ActivityT extends MibetroActivity> {
        public void onClick(ActivityT activity);
    }

    public static final int OK_LABEL = R.string.Cmn_Value_Ok;

    public static final int CANCEL_LABEL = R.string.Cmn_Value_Cancel;

    public static final int YES_LABEL = R.string.Cmn_Value_Yes;

    public static final int NO_LABEL = R.string.Cmn_Value_No;

    public static final int DISMISS_LABEL = R.string.Cmn_DlgBtn_Dismiss;

    public static final int PROCEED_LABEL = R.string.Cmn_DlgBtn_Proceed;

    /**
     * A single shared FINISH_ instance is used everywhere; clicking it calls finish on the
     * activity.
     */
    public static final DialogButton<MibetroActivity> FINISH_OK = new FinishButton(OK_LABEL);

    public static final DialogButton<MibetroActivity> FINISH_CANCEL = new FinishButton(CANCEL_LABEL);

    public static final DialogButton<MibetroActivity> FINISH_NO = new FinishButton(NO_LABEL);

    /**
     * The callback of each DISMISS_ instance does nothing.
     */
    public static final DialogButton<MibetroActivity> DISMISS_OK = new DismissButton(OK_LABEL);

    public static final DialogButton<MibetroActivity> DISMISS_CANCEL = new DismissButton(CANCEL_LABEL);

    public static final DialogButton<MibetroActivity> DISMISS_NO = new DismissButton(NO_LABEL);

    public static final DialogButton<MibetroActivity> DISMISS_DISMISS = new DismissButton(DISMISS_LABEL);
    
    /**
     * Can be built from a resource id or a ready LS label; OkCancelDialog uses the LS form for its
     * custom cancel label.
     */
    public static class DismissButton extends DialogButton<MibetroActivity> {

        public DismissButton(int labelRes) {
            this(LS.fromResId(labelRes));
        }

        public DismissButton(LS label) {
            super(label, new OnDialogButtonClickListener<MibetroActivity>() {
                @Override
                public void onClick(MibetroActivity activity) {
                    // Do nothing
                }
            });
        }
    }

    /**
     * Only a resource-id constructor exists; its callback ends the activity.
     */
    public static class FinishButton extends DialogButton<MibetroActivity> {
        public FinishButton(int labelRes) {
            super(labelRes, new OnDialogButtonClickListener<MibetroActivity>() {
                @Override
                public void onClick(MibetroActivity activity) {
                    activity.finish();
                }
            });
        }
    }

}
