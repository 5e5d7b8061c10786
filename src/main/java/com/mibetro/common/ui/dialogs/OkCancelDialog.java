/*
 * Extends OkDialog with a second button, a DismissButton whose callback does nothing, labelled by
 * _cancelName. Each style setter updates both labels together, and dismiss style is rejected. The
 * cancel label is parcelled after all of OkDialog's fields.
 */
package com.mibetro.common.ui.dialogs;

import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.core.ParcelableActivityAction;

import java.util.List;

public class OkCancelDialog<ActivityT extends BaseActivity> extends OkDialog<ActivityT> {
    /**
     * Defaults to the Cancel label until a style setter or setCancelName changes it.
     */
    private LS _cancelName = LS.fromResId(DialogButton.CANCEL_LABEL);

    public OkCancelDialog(int titleResId, int messageResId, ParcelableActivityAction<? super ActivityT> action) {
        super(titleResId, messageResId, action);
    }

    public OkCancelDialog(int titleResId, LS message, ParcelableActivityAction<? super ActivityT> action) {
        super(titleResId, message, action);
    }

    public OkCancelDialog(int messageResId, ParcelableActivityAction<? super ActivityT> action) {
        super(messageResId, action);
    }

    public OkCancelDialog(LS message, ParcelableActivityAction<? super ActivityT> action) {
        super(message, action);
    }

    @Override
    public void createDialogButtons(List<DialogButton<? super ActivityT>> buttons) {
        // The superclass adds the OK button first, so the list is OK and then cancel.
        super.createDialogButtons(buttons);
        buttons.add(new DialogButton.DismissButton(_cancelName));
    }

    public OkCancelDialog<ActivityT> setCancelName(int cancelNameRes) {
        // Zero is never a valid Android resource id, so it is rejected instead of being stored.
        if (cancelNameRes == 0) {
            throw new IllegalArgumentException("cancelNameResId is 0");
        } else {
            _cancelName = LS.fromResId(cancelNameRes);
            return this;
        }
    }

    @Override
    public OkDialog<ActivityT> setDismissStyle() {
        // Always throws; dismiss style cannot be used on this type.
        throw new UnsupportedOperationException("OkCancelDialog does not support setDismissStyle.");
    }

    @Override
    public OkDialog<ActivityT> setProceedCancelStyle() {
        super.setProceedCancelStyle();
        // Resets the cancel label to Cancel; for example, after setYesNoStyle it changes No back
        // to Cancel.
        _cancelName = LS.fromResId(DialogButton.CANCEL_LABEL);
        return this;
    }

    @Override
    public OkDialog<ActivityT> setYesNoStyle() {
        super.setYesNoStyle();
        _cancelName = LS.fromResId(DialogButton.NO_LABEL);
        return this;
    }

    /**
     * Reads after the superclass constructor, because writeToParcel appends this field after
     * OkDialog's fields.
     */
    private OkCancelDialog(ParcelReader reader) {
        super(reader);
        _cancelName = (LS) reader.readSerializable();
    }

    @Override
    public void writeToParcel(ParcelWriter writer) {
        super.writeToParcel(writer);
        writer.writeSerializable(_cancelName);
    }
}
