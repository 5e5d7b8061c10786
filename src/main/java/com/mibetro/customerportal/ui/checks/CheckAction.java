/*
 * Named, parcelable button action offered in a check's warning dialog. It wraps an optional
 * ParcelableActivityAction. interruptChecks tells the dialog whether pressing the button should
 * stop the remaining checks.
 */
package com.mibetro.customerportal.ui.checks;

import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.core.ActivityAction;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.core.ParcelableActivityAction;

public class CheckAction<ActivityT extends BaseActivity> implements MibetroParcelable {
    private final LS _actionName;
    private final ParcelableActivityAction<ActivityT> _action;

    public CheckAction(LS actionName, ParcelableActivityAction<ActivityT> action) {
        _actionName = actionName;
        _action = action;
    }

    //Deserialize constructor
    @SuppressWarnings({"UnusedDeclaration"})
    public CheckAction(ParcelReader in) {
        // Read in the same order writeToParcel writes: the name first, then the action.
        _actionName = (LS) in.readSerializable();
        //noinspection unchecked
        _action = in.readMibetroParcelable();
    }

    @Override
    public void writeToParcel(ParcelWriter out) {
        out.writeSerializable(_actionName);
        out.writeMibetroParcelable(_action);
    }

    /**
     * Returning true makes CheckDialog dismiss the check without running the checks after it.
     */
    public boolean interruptChecks() {
        return false;
    }

    public void onAction(ActivityT activity) {
        ActivityAction<ActivityT> action = _action;
        // A null action makes the button only dismiss the check.
        if (action != null) {
            action.onAction(activity);
        }
    }

    public LS getActionName() {
        return _actionName;
    }
}
