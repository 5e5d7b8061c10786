/*
 * Collects labelled activity actions and offers them as a pick list. showDialogOrAction chooses
 * one of three outcomes: with no actions it logs an error and shows nothing; with exactly one
 * action and skipping enabled it runs that action directly; otherwise it builds a
 * PersistentPickListDialog. In that dialog, DialogActionClickListener runs whichever action is
 * picked. DialogAction pairs a label with a parcelable action so the list can be written to a
 * parcel along with the dialog.
 */
package com.mibetro.common.ui.dialogs;

import com.mibetro.common.Displayable;
import com.mibetro.common.Log;
import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.core.ParcelableActivityAction;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** Builds a dialog that prompts a user to select an action from the list. */

@SuppressWarnings("WeakerAccess")
public class ActionListDialogBuilder<ActivityT extends BaseActivity> {

    private static final String TAG = "ActionListDialogBuilder";
    /**
     * Actions are kept in the order they were added, and build passes the list to the pick list in
     * that same order.
     */
    private final List<DialogAction<ActivityT>> _actions = new ArrayList<>();
    /**
     * The no-argument constructor sets this to true, so a single action runs without a dialog
     * unless the caller passes false.
     */
    private final boolean _skipSingleActionDialog;
    private LS _title;
    private boolean _isCancelable = true;
    /**
     * False unless setAddDismissChoice is called; the value goes to createDialog unchanged.
     */
    private boolean _addDismissChoice;

    public ActionListDialogBuilder() {
        this(true);
    }

    public ActionListDialogBuilder(boolean skipSingleActionDialog) {
        _skipSingleActionDialog = skipSingleActionDialog;
    }

    private ActionListDialogBuilder<ActivityT> add(DialogAction<ActivityT> action) {
        _actions.add(action);
        return this;
    }

    public ActionListDialogBuilder<ActivityT> add(int labelRes, ParcelableActivityAction<ActivityT> action) {
        return add(new DialogAction<ActivityT>(labelRes, action));
    }

    public ActionListDialogBuilder<ActivityT> add(LS label, ParcelableActivityAction<ActivityT> action) {
        return add(new DialogAction<ActivityT>(label, action));
    }

    public ActionListDialogBuilder<ActivityT> addAll(Collection<? extends DialogAction<ActivityT>> collection) {
        _actions.addAll(collection);
        return this;
    }

    /**
     * Only reached with at least two actions, or with one action when skipping is off; the title
     * is passed as set, or null if setTitle was never called.
     */
    private PersistentPickListDialog<ActivityT, DialogAction<ActivityT>> build() {
        PersistentPickListDialog<ActivityT, DialogAction<ActivityT>> dialog = PersistentPickListDialog.createDialog(
            _title, _actions, _addDismissChoice, new DialogActionClickListener<ActivityT>());
        dialog.setCancelable(_isCancelable);
        return dialog;
    }

    public ActionListDialogBuilder<ActivityT> setAddDismissChoice(boolean addDismissChoice) {
        _addDismissChoice = addDismissChoice;
        return this;
    }

    public ActionListDialogBuilder<ActivityT> setCancelable(boolean cancelable) {
        _isCancelable = cancelable;
        return this;
    }

    public ActionListDialogBuilder<ActivityT> setTitle(int titleResId) {
        _title = LS.fromResId(titleResId);
        return this;
    }
    
    public ActionListDialogBuilder<ActivityT> setTitle(LS title) {
        _title = title;
        return this;
    }
    
    public void showDialogOrAction(ActivityT activity) {
        // An empty list shows no dialog at all; the title is read only to make the log message.
        if (_actions.size() == 0) {
            Log.e(TAG, "Skip showing empty choose action dialog: " + activity.getString(_title));
        } else if (_skipSingleActionDialog && _actions.size() == 1) {
            // With one action and skipping on, the title, cancelable flag and dismiss choice are
            // ignored, because no dialog is created.
            _actions.get(0).getAction().onAction(activity);
        } else {
            activity.showDialog(build());
        }
    }

    /**
     * Pairs a label with a parcelable action; the label is exposed as its displayable name.
     */
    public static class DialogAction<ActivityT extends BaseActivity> implements MibetroParcelable, Displayable {

        private final ParcelableActivityAction<ActivityT> _action;
        private final LS _label;
        
        public DialogAction(int labelResId, ParcelableActivityAction<ActivityT> action) {
            this(LS.fromResId(labelResId), action);
        }

        public DialogAction(LS label, ParcelableActivityAction<ActivityT> action) {
            _label = label;
            _action = action;
        }

        /**
         * Reads the label and then the action, matching the order in writeToParcel.
         */
        private DialogAction(ParcelReader reader) {
            _label = (LS) reader.readSerializable();
            _action = reader.readMibetroParcelable();
        }

        public ParcelableActivityAction<ActivityT> getAction() {
            return _action;
        }

        @Override
        public LS getDisplayableName() {
            return _label;
        }

        @Override
        public void writeToParcel(ParcelWriter writer) {
            writer.writeSerializable(_label);
            writer.writeMibetroParcelable(_action);
        }
    }
    
    /**
     * Has no fields, so the activity comes from each click and the picked item's action runs
     * against it.
     */
    public static class DialogActionClickListener<ActivityT extends BaseActivity> 
            implements PersistentPickListDialog.OnItemClickListener<ActivityT, DialogAction<ActivityT>> {
        @Override
        public void onClick(ActivityT activity, DialogAction<ActivityT> value) {
            value.getAction().onAction(activity);
        }
    }
}
