/*
 * Builds an AndroidX alert dialog from a parcelable description: a title and message held as LS
 * values, plus up to three buttons that a subclass supplies through createDialogButtons.
 * createDialogInstance collects the buttons and derives cancellability from them. It then inflates
 * a custom title with a gradient background and an optional close button, and maps the buttons
 * onto the builder's positive, neutral and negative slots. Every button click first dismisses the
 * persistent dialog through its fragment, then runs the button's action against the fragment's
 * target activity. The message survives recreation because writeToParcel writes it after the base
 * state, and the ParcelReader constructor reads it back in the same order.
 */
package com.mibetro.common.ui.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.mibetro.common.Tools;
import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.LayoutInflaterWrapper;
import com.mibetro.common.ui.controls.SafeClickListener;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.dialogs.fragments.PersistentAlertDialogFragment;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.customerportal.R;
import com.mibetro.customerportal.ui.controls.InfoWindowGradientDrawable;

import java.util.ArrayList;
import java.util.List;

public abstract class PersistentAlertDialog<ActivityT extends BaseActivity> extends BasePersistentAlertDialog<ActivityT> {
    /**
     * May be null, in which case the dialog is built with a null message and shows no message
     * text.
     */
    private LS _message;

    public PersistentAlertDialog(LS title, LS message) {
        super(title);
        _message = message;
    }

    public PersistentAlertDialog(int titleResId, LS message) {
        super(titleResId);
        _message = message;
    }

    public PersistentAlertDialog(int titleResId, int messageResId) {
        this(titleResId, LS.fromResId(messageResId));
    }

    public PersistentAlertDialog(int messageResId) {
        this(LS.fromResId(messageResId));
    }

    /**
     * Passes a null title; the title view still gets text, because createDialogInstance resolves
     * the title through Tools.nvl before calling getString.
     */
    public PersistentAlertDialog(LS message) {
        this(null, message);
    }

    public PersistentAlertDialog(ParcelReader reader) {
        super(reader);
        // Must run after super(reader) has consumed the base fields, matching the order in
        // writeToParcel.
        _message = (LS) reader.readSerializable();
    }

    /**
     * Creates alert dialog instance
     *
     * @return Alert dialog instance
     */
    @Override
    public CancellableAlertDialogWrapper createDialogInstance(
            final MibetroContext context,
            final PersistentAlertDialogFragment<ActivityT> dialogFragment) {
        Context fragmentContext = dialogFragment.requireContext();
        AlertDialog.Builder builder = new AlertDialog.Builder(fragmentContext);
        String message = _message != null
                ? context.getString(_message)
                : null;
        // The subclass fills this fresh list on every call, so each created dialog instance gets
        // its own button set.
        List<DialogButton<? super ActivityT>> buttons = new ArrayList<>();
        createDialogButtons(buttons);
        // AlertDialog.Builder offers only three button slots, so a fourth button could not be
        // mapped and is rejected instead of being silently dropped.
        if (buttons.size() > 3) {
            throw new IllegalStateException(
                    "Dialog containing more than 3 buttons can't display both title and message");
        }
        // Computed once and reused for the builder's cancelable flag, the close button's
        // visibility and listener, and the returned wrapper, so all three agree.
        boolean isCancellable = isCancellable(buttons);
        builder.setCancelable(isCancellable);
        View alertTitleView = LayoutInflaterWrapper.getInstance(fragmentContext)
                .inflate(R.layout.component_alert_title, null);
        builder.setCustomTitle(alertTitleView);
        // The gradient gets four colors, with the center color given twice ahead of the two-thirds
        // and edge colors.
        alertTitleView.findViewById(R.id.dialog_alert_title_background)
                .setBackground(new InfoWindowGradientDrawable(new int[]{
                        ContextCompat.getColor(
                                fragmentContext, R.color.infoWindowGradientCenter),
                        ContextCompat.getColor(
                                fragmentContext, R.color.infoWindowGradientCenter),
                        ContextCompat.getColor(
                                fragmentContext, R.color.infoWindowGradientTwoThirds),
                        ContextCompat.getColor(
                                fragmentContext, R.color.infoWindowGradientEdge)
                }));
        ((TextView) alertTitleView.findViewById(R.id.dialog_alert_title))
                .setText(context.getString(Tools.nvl(getTitle())));
        ImageButton alertCloseButton = alertTitleView.findViewById(R.id.dialog_alert_close);
        // When the dialog is not cancellable, the close button is hidden and also gets a null
        // listener, so it cannot dismiss the dialog.
        alertCloseButton.setVisibility(isCancellable ? View.VISIBLE : View.GONE);
        alertCloseButton.setOnClickListener(isCancellable
                ? new SafeClickListener() {
            @Override
            public void handle() {
                // Closing goes through the same persistent dismissal that button clicks use, not
                // through the dialog's own dismiss.
                dismissPersistentDialog(dialogFragment);
            }
        }
                : null
        );
        builder.setMessage(message);
        // Buttons are attached last, after the title and message are already set on the builder.
        setButtons(context, dialogFragment, builder, buttons);
        return new CancellableAlertDialogWrapper(builder.create(), isCancellable);
    }

    public abstract void createDialogButtons(List<DialogButton<? super ActivityT>> buttons);

    private void setButtons(
            final MibetroContext context,
            final PersistentAlertDialogFragment<ActivityT> dialogFragment,
            AlertDialog.Builder builder,
            List<DialogButton<? super ActivityT>> buttons) {
        // Slots fill in list order. For example, one button goes to positive only, two go to
        // positive and neutral, and three go to positive, neutral and negative. An empty list sets
        // no buttons, and then the close button is the only way out.
        if (buttons.size() != 0) {
            builder.setPositiveButton(
                    context.getString(buttons.get(0).getLabel()),
                    getDialogButtonClickListener(dialogFragment, buttons.get(0)));
            if (buttons.size() > 1) {
                builder.setNeutralButton(
                        context.getString(buttons.get(1).getLabel()),
                        getDialogButtonClickListener(dialogFragment, buttons.get(1)));
            }
            if (buttons.size() > 2) {
                builder.setNegativeButton(
                        context.getString(buttons.get(2).getLabel()),
                        getDialogButtonClickListener(dialogFragment, buttons.get(2)));
            }
        }
    }

    private DialogInterface.OnClickListener getDialogButtonClickListener(
            final PersistentAlertDialogFragment<ActivityT> dialogFragment,
            final DialogButton<? super ActivityT> button) {
        return getWrappedClickListener(dialogFragment, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The target activity is looked up when the click happens, not when the dialog is
                // built.
                button.onClick(dialogFragment.getTargetActivity());
            }
        });
    }

    public static PersistentAlertDialog<BaseActivity> dismissDialog(LS message) {
        return dismissDialog(null, message);
    }

    public static PersistentAlertDialog<BaseActivity> dismissDialog(LS title, LS message) {
        return new DismissDialog(title, message);
    }

    /**
     * Offers a single DISMISS_OK button; cancellability then depends on whether that constant is a
     * DismissButton.
     */
    public static class DismissDialog extends PersistentAlertDialog<BaseActivity> {
        private DismissDialog(LS title, LS message) {
            super(title, message);
        }

        private DismissDialog(ParcelReader reader) {
            super(reader);
        }

        @Override
        public void createDialogButtons(List<DialogButton<? super BaseActivity>> buttons) {
            // DISMISS_OK is the only button, so it lands in the positive slot.
            buttons.add(DialogButton.DISMISS_OK);
        }
    }

    public static PersistentAlertDialog<BaseActivity> finishDialog(LS message) {
        return finishDialog(null, message);
    }

    public static PersistentAlertDialog<BaseActivity> finishDialog(LS title, LS message) {
        return new FinishDialog(title, message);
    }

    public static class FinishDialog extends PersistentAlertDialog<BaseActivity> {
        private FinishDialog(LS title, LS message) {
            super(title, message);
        }

        private FinishDialog(ParcelReader reader) {
            super(reader);
        }

        @Override
        public void createDialogButtons(List<DialogButton<? super BaseActivity>> buttons) {
            // FINISH_OK is the only button, so it lands in the positive slot.
            buttons.add(DialogButton.FINISH_OK);
        }
    }

    public static PersistentAlertDialog<BaseActivity> infoDialog(LS message) {
        return new InfoDialog(null, message);
    }

    /**
     * Adds no buttons, so isCancellable returns true and the title's close button is the only
     * control.
     */
    public static class InfoDialog extends PersistentAlertDialog<BaseActivity> {
        private InfoDialog(LS title, LS message) {
            super(title, message);
        }

        private InfoDialog(ParcelReader reader) {
            super(reader);
        }

        @Override
        public void createDialogButtons(List<DialogButton<? super BaseActivity>> buttons) {
        }
    }

    /**
     * A null or empty list counts as cancellable. Otherwise, one DismissButton anywhere in the
     * list is enough. For example, a list holding a single non-dismiss button returns false, which
     * hides the close button and turns off back-key cancel.
     */
    public boolean isCancellable(List<DialogButton<? super ActivityT>> buttons) {
        if (buttons == null || buttons.size() == 0) {
            return true;
        }
        for (DialogButton<? super ActivityT> button : buttons) {
            if (button instanceof DialogButton.DismissButton) {
                return true;
            }
        }
        return false;
    }

    private DialogInterface.OnClickListener getWrappedClickListener(final DialogFragment dialogFragment, final DialogInterface.OnClickListener listener) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Dismissal runs before the wrapped action, so the action always executes after
                // the persistent dialog has been dismissed.
                dismissPersistentDialog(dialogFragment);
                listener.onClick(dialog, which);
            }
        };
    }

    public final LS getMessage() {
        return _message;
    }

    @Override
    public void writeToParcel(ParcelWriter writer) {
        // The base state goes first and the message follows; the ParcelReader constructor depends
        // on this order.
        super.writeToParcel(writer);
        writer.writeSerializable(_message);
    }
}
