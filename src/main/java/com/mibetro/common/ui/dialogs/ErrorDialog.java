/*
 * Error alert with a single OK button whose navigation depends on the clear-stack flag and on the
 * activity's state. The create factories return a ReportableErrorDialog only when a report button
 * is requested and the context allows sending logs. On OK, getNavigationAction picks a root
 * target, a one-step-back target or none. doNavigation applies that target, or rebuilds the UI of
 * a data-source activity when there is no target. The flag is parcelled after the superclass
 * fields.
 */
package com.mibetro.common.ui.dialogs;

import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.core.ActivityWithDataSource;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.core.MibetroActivity;
import com.mibetro.common.ui.delegatedactions.CompoundNavigationTargetBuilder;
import com.mibetro.corrigonet.MibetroContext;

import java.util.List;

public class ErrorDialog extends PersistentAlertDialog<BaseActivity> {
    /*
        Note: on OK the dialog navigates as follows
        1) If the activity stack is to be cleared: navigate to the root activity unless already there
        2) Otherwise, if the activity is an ActivityWithDataSource with a loaded DataSource, or is the root
           activity: refresh UI of the current Activity when it has a DataSource
        3) Otherwise go one back.
     */

    private boolean _clearActivityStack;

    public ErrorDialog(LS title, LS message, boolean clearActivityStack) {
        super(title, message);
        _clearActivityStack = clearActivityStack;
    }

    public ErrorDialog(LS message, boolean clearActivityStack) {
        super(message);
        _clearActivityStack = clearActivityStack;
    }

    /**
     * Both conditions are required; for example, addReportButton true with isSendLogAllowed false
     * gives a plain ErrorDialog.
     */
    public static ErrorDialog create(MibetroContext context, boolean addReportButton, LS title, LS message, boolean clearActivityStack) {
        if (addReportButton && context.isSendLogAllowed()) {
            return new ReportableErrorDialog(title, message, clearActivityStack);
        } else {
            return new ErrorDialog(title, message, clearActivityStack);
        }
    }

    public static ErrorDialog create(MibetroContext context, boolean addReportButton, LS message, boolean clearActivityStack) {
        if (addReportButton && context.isSendLogAllowed()) {
            return new ReportableErrorDialog(message, clearActivityStack);
        } else {
            return new ErrorDialog(message, clearActivityStack);
        }
    }

    @Override
    public void createDialogButtons(List<DialogButton<? super BaseActivity>> buttons) {
        buttons.add(new DialogButton<>(DialogButton.OK_LABEL, new DialogButton.OnDialogButtonClickListener<MibetroActivity>() {
            @Override
            public void onClick(MibetroActivity activity) {
                doNavigation(activity);
            }
        }));
    }

    private void doNavigation(MibetroActivity activity) {
        CompoundNavigationTargetBuilder navigationAction = getNavigationAction(activity);
        if (navigationAction != null) {
            // A non-null builder always wins, and no UI rebuild happens in that case.
            activity.applyCompoundNavigation(navigationAction.createNavigation(null));
        } else {
            // No target means the user stays on the current screen; only ActivityWithDataSource
            // screens are rebuilt, and other activities are left as they are.
            if (activity instanceof ActivityWithDataSource) {
                ((ActivityWithDataSource) activity).rebuildUI();
            }
        }
    }

    /**
     * Cases: with clearing on, a non-root activity gets a root target and the root gets null; with
     * clearing off, a loaded data-source activity gets null, while any other non-root activity
     * gets go-one-back and the root gets null.
     */
    public CompoundNavigationTargetBuilder getNavigationAction(MibetroActivity activity) {
        if (_clearActivityStack) {
            if (!activity.isRootStackActivity()) {
                return CompoundNavigationTargetBuilder.createRootTarget();
            }
        } else {
            if (!(activity instanceof ActivityWithDataSource)
                || !((ActivityWithDataSource) activity).getDataSource().isLoaded()) {
                if (!activity.isRootStackActivity()) {
                    return CompoundNavigationTargetBuilder.createGoOneBack();
                }
            }
        }
        return null;
    }

    /**
     * Reads the superclass fields first and then the flag, matching writeToParcel.
     */
    public ErrorDialog(ParcelReader reader) {
        super(reader);
        _clearActivityStack = reader.readBool();
    }

    @Override
    public void writeToParcel(ParcelWriter writer) {
        super.writeToParcel(writer);
        writer.writeBool(_clearActivityStack);
    }
}
