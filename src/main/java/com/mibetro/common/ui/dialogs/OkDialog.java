/*
 * Alert with one confirming button that runs a parcelable action on the activity when clicked. The
 * button label starts as OK and can be changed through setOkName or the style setters. Dismiss
 * style also makes the dialog cancellable, whatever the superclass would decide. The action, the
 * label and the dismiss flag are parcelled after the superclass state, and OkCancelDialog appends
 * its own field after them.
 */
package com.mibetro.common.ui.dialogs;

import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.core.ParcelableActivityAction;

import java.util.List;

/**
 * Simple dialog with a message and an OK button. If it is needed to proceed anything after OkDialog the ActivityAction can be used.
 */

public class OkDialog<ActivityT extends BaseActivity> extends PersistentAlertDialog<ActivityT> {

    /**
     * Called directly when the button is clicked, so it must be non-null by then.
     */
    private ParcelableActivityAction<? super ActivityT> _activityAction;

    /**
     * Only setDismissStyle sets this to true; the other two style setters reset it to false.
     */
    private boolean _isDismissStyle;

    private LS _okName = LS.fromResId(DialogButton.OK_LABEL);

    public OkDialog(int title, int message, ParcelableActivityAction<? super ActivityT> activityAction) {
        super(title, message);
        _activityAction = activityAction;
    }

    public OkDialog(int title, LS message, ParcelableActivityAction<? super ActivityT> activityAction) {
        super(title, message);
        _activityAction = activityAction;
    }

    public OkDialog(int messageResId, ParcelableActivityAction<? super ActivityT> activityAction) {
        super(messageResId);
        _activityAction = activityAction;
    }

    public OkDialog(LS message, ParcelableActivityAction<? super ActivityT> activityAction) {
        super(message);
        _activityAction = activityAction;
    }
    
    @Override
    public void createDialogButtons(List<DialogButton<? super ActivityT>> buttons) {
        // The current _okName is read each time buttons are created, so label changes made before
        // that point show up on the button.
        buttons.add(new DialogButton<>(_okName, activity -> _activityAction.onAction(activity)));
    }

    @Override
    public boolean isCancellable(List<DialogButton<? super ActivityT>> buttons) {
        // With dismiss style the result is true without asking the superclass; otherwise the
        // superclass decides from the buttons.
        return _isDismissStyle || super.isCancellable(buttons);
    }

    public OkDialog<ActivityT> setDismissStyle() {
        _okName = LS.fromResId(DialogButton.DISMISS_LABEL);
        _isDismissStyle = true;
        return this;
    }

    /**
     * Zero is rejected because it is never a valid Android resource id.
     */
    public OkDialog<ActivityT> setOkName(int okNameRes) {
        if (okNameRes == 0) {
            throw new IllegalArgumentException("okNameResId is 0");
        } else {
            _okName = LS.fromResId(okNameRes);
            return this;
        }
    }

    public OkDialog<ActivityT> setOkName(LS okNameText) {
        if (okNameText == null) {
            throw new IllegalArgumentException("okNameResId is null");
        } else {
            _okName = okNameText;
            return this;
        }
    }

    /**
     * Also clears dismiss style; for example, setDismissStyle followed by this call gives a
     * Proceed label and leaves cancelling to the superclass rule.
     */
    public OkDialog<ActivityT> setProceedCancelStyle() {
        _okName = LS.fromResId(DialogButton.PROCEED_LABEL);
        _isDismissStyle = false;
        return this;
    }

    public OkDialog<ActivityT> setYesNoStyle() {
        _okName = LS.fromResId(DialogButton.YES_LABEL);
        _isDismissStyle = false;
        return this;
    }

    /**
     * The read order is superclass fields, action, OK label, then dismiss flag, as writeToParcel writes them.
     */
    public OkDialog(ParcelReader reader) {
        super(reader);
        _activityAction = reader.readMibetroParcelable();
        _okName = (LS) reader.readSerializable();
        _isDismissStyle = reader.readBool();
    }

    @Override
    public void writeToParcel(ParcelWriter writer) {
        super.writeToParcel(writer);
        // Subclasses write their own fields after these three, so this order fixes where their
        // data starts in the parcel.
        writer.writeMibetroParcelable(_activityAction);
        writer.writeSerializable(_okName);
        writer.writeBool(_isDismissStyle);
    }
}
