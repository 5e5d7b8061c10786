/*
 * Runs an ordered list of Checks on an activity and calls an AllChecksPassedAction when the end is
 * reached. runChecks walks forward from an index. It skips dismissed checks, recurses on success,
 * stops on failure and pauses on a warning by opening a dialog. That dialog later calls
 * dismissCheck, which marks the check dismissed and can resume at the next index. The list, the
 * callback and the finished flag are parceled, so a paused run survives activity recreation.
 */
package com.mibetro.customerportal.ui.checks;

import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.core.ActivityWithDataSource;

import java.util.ArrayList;
import java.util.List;

public class CheckList<ActivityT extends ActivityWithDataSource<?, ?>> implements MibetroParcelable {
    private static final String TAG = "CheckList";
    private final List<Check<ActivityT, ?>> _checks;
    private final AllChecksPassedAction<ActivityT> _onAllChecksPassedAction;
    private boolean _finished = false;

    // Deserialise constructor
    @SuppressWarnings({"UnusedDeclaration"})
    private CheckList(ParcelReader in) {
        //noinspection unchecked
        _checks = in.readTypedList();
        //noinspection unchecked
        _onAllChecksPassedAction = in.readMibetroParcelable();
        _finished = in.readBool();
    }

    public CheckList(AllChecksPassedAction<ActivityT> onAllChecksPassedAction) {
        _checks = new ArrayList<>();
        _onAllChecksPassedAction = onAllChecksPassedAction;
    }

    @SuppressWarnings("ConstantConditions")
    private void runChecks(ActivityT activity, int checkIndex) {
        // An empty list finishes at once and runs the callback straight away.
        if (checkIndex >= _checks.size()) {
            _finished = true;
            _onAllChecksPassedAction.onAction(activity, this);
            return;
        }
        Check<ActivityT, ?> check = _checks.get(checkIndex);
        // A dismissed check keeps being skipped on every later startChecks call, because its flag
        // is parceled with it.
        if (check.isDismissedByUser()) {
            runChecks(activity, checkIndex + 1);
            return;
        }
        CheckResult<ActivityT> result = check.doCheck(activity.getContext());
        // Each SUCCESS adds a recursive call, so the stack depth grows with the number of
        // consecutive passing checks.
        switch (result.getCode()) {
            case SUCCESS:
                runChecks(activity, checkIndex + 1);
                break;
            case FAILURE:
                // Stops the chain: _finished stays false and the callback is not called.
                check.handleFailure(activity, result);
                break;
            // Continues with the next check once the warning dialog is dismissed
            case WARNING:
                check.handleWarning(activity, result, this, checkIndex, true);
                break;
            default:
                throw new RuntimeException("Unexpected resultCode " + result.getCode());
        }
    }

    @Override
    public void writeToParcel(ParcelWriter out) {
        out.writeTypedList(_checks);
        out.writeMibetroParcelable(_onAllChecksPassedAction);
        // Written in the same order the deserialize constructor reads it.
        out.writeBool(_finished);
    }

    public void addCheck(Check<ActivityT, ?> check) {
        _checks.add(check);
    }

    public boolean isFinished() {
        // Once set, the flag stays true; nothing in this class resets it.
        return _finished;
    }

    public List<Check<ActivityT, ?>> getList() {
        // Returns the live list, so changes made through it affect later runs.
        return _checks;
    }

    public static <ActivityT extends ActivityWithDataSource<?, ?>> void startSingleCheck(
        ActivityT activity, Check<ActivityT, ?> check, AllChecksPassedAction<ActivityT> onAllChecksPassedAction) {
        CheckList<ActivityT> result = new CheckList<>(onAllChecksPassedAction);
        result.addCheck(check);
        result.startChecks(activity);
    }

    public void startChecks(ActivityT activity) {
        runChecks(activity, 0);
    }

    /**
     * checkIndex must be a valid index, or get throws IndexOutOfBoundsException.
     */
    public void dismissCheck(ActivityT activity, int checkIndex, boolean proceed) {
        Check<ActivityT, ?> check = _checks.get(checkIndex);
        check.dismiss();
        if (proceed) {
            runChecks(activity, checkIndex + 1);
        }
    }
}
