/*
 * Persistent alert dialog shown for a check that returned WARNING. It keeps the CheckList and the
 * check's index, so it can dismiss the check and resume the chain after the activity is recreated.
 * The fields are parceled in a fixed order that the deserialize constructor reads back the same
 * way. The buttons are built in this order: the dismiss button, then one per CheckAction, then a
 * cancel button if the result was cancellable.
 */
package com.mibetro.customerportal.ui.checks;

import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.core.ActivityWithDataSource;
import com.mibetro.common.ui.dialogs.DialogButton;
import com.mibetro.common.ui.dialogs.PersistentAlertDialog;

import java.util.List;

public class CheckDialog<ActivityT extends ActivityWithDataSource<?,?>> extends PersistentAlertDialog<ActivityT> {
    private final int _checkIndex;
    private final CheckList<ActivityT> _checks;
    private final List<CheckAction<ActivityT>> _actions;
    private final boolean _proceed;
    private final LS _dismissButtonLabel;
    private final boolean _cancellable;

    //Deserialize constructor
    @SuppressWarnings({"UnusedDeclaration"})
    private CheckDialog(ParcelReader in) {
        super(in);
        // The read order must match writeToParcel exactly: index, list, actions, proceed, label,
        // cancellable.
        _checkIndex = in.readInt();

        //noinspection unchecked
        _checks = in.readMibetroParcelable();

        //noinspection unchecked
        _actions = in.readTypedList();

        _proceed = in.readBool();

        _dismissButtonLabel = (LS)in.readSerializable();

        _cancellable = in.readBool();
    }

    public CheckDialog(CheckResult<ActivityT> result, CheckList<ActivityT> checks, int checkIndex, boolean proceed) {
        super(result.getTitle(), result.getMessage());
        _actions = result.getActions();
        _checks = checks;
        _checkIndex = checkIndex;
        _proceed = proceed;
        _dismissButtonLabel = result.getDismissButtonLabel();
        _cancellable = result.isCancellable();
    }

    @Override
    public void writeToParcel(ParcelWriter out) {
        super.writeToParcel(out);
        out.writeInt(_checkIndex);

        out.writeMibetroParcelable(_checks);

        out.writeTypedList(_actions);

        out.writeBool(_proceed);

        out.writeSerializable(_dismissButtonLabel);

        out.writeBool(_cancellable);
    }

    @Override
    public void createDialogButtons(List<DialogButton<? super ActivityT>> buttons) {
        buttons.add(new DialogButton<>(_dismissButtonLabel,
                (activity) -> _checks.dismissCheck(activity, _checkIndex, _proceed)));
        for (CheckAction<ActivityT> action : _actions) {
            buttons.add(new DialogButton<>(action.getActionName(),
                (activity) -> {
                    // With proceed true and interruptChecks false, the remaining checks run first,
                    // possibly up to the all-passed action. Only after that does this button's
                    // action run. If interruptChecks is true, only the action runs.
                    boolean doProceed = _proceed && !action.interruptChecks();
                    _checks.dismissCheck(activity, _checkIndex, doProceed);
                    // The first-fill state is reset before the action runs, so the next UI fill is
                    // treated as a first fill.
                    activity.resetFirstFillUIPersistent();
                    action.onAction(activity);
                }));
        }
        if (_cancellable) {
            // The cancel button never calls into the check list. The check stays undismissed and
            // the chain stops here.
            buttons.add(DialogButton.DISMISS_CANCEL);
        }
    }
}
