/*
 * Shows a persistent dialog that lets the user choose between logging in and reporting
 * anonymously. The action itself keeps only the login context. When it runs, it derives two
 * parcelable actions: a step-two login action on the context, and an anonymous-request action on
 * the context's tag lookup result. It hands both to the dialog. The dialog stores and parcels
 * those two actions rather than the context, so it can be rebuilt from a parcel with its buttons
 * intact.
 */
package com.mibetro.customerportal.ui.login;

import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.core.ParcelableActivityAction;
import com.mibetro.common.ui.core.SimpleActivityAction;
import com.mibetro.common.ui.dialogs.DialogButton;
import com.mibetro.common.ui.dialogs.PersistentAlertDialog;
import com.mibetro.customerportal.R;

import java.util.List;

public class ShowAnonymousRequestDialogAction extends SimpleActivityAction<BaseActivity> {

    private final LoginContext _loginContext;

    private ShowAnonymousRequestDialogAction(ParcelReader reader) {
        super(reader);
        _loginContext = reader.readMibetroParcelable();
    }

    public ShowAnonymousRequestDialogAction(LoginContext loginContext) {
        _loginContext = loginContext;
    }

    @Override
    public void onAction(BaseActivity activity) {
        // The tag lookup result is taken from the context at the moment the action runs, not when
        // the action is built.
        activity.showDialog(new AnonymousRequestDialog(
                new ShowLoginStep2Action(_loginContext),
                new StartAnonymousRequestAction(_loginContext.getTagLookupResult())));
    }

    @Override
    public void writeToParcel(ParcelWriter writer) {
        super.writeToParcel(writer);
        writer.writeMibetroParcelable(_loginContext);
    }

    /**
     * Keeps its two button actions as fields so they are restored with the dialog; the reader
     * constructor reads them in the order writeToParcel writes them.
     */
    public static class AnonymousRequestDialog extends PersistentAlertDialog<BaseActivity> {

        private final ParcelableActivityAction<BaseActivity> _loginAction;
        private final ParcelableActivityAction<BaseActivity> _reportAnonymouslyAction;

        private AnonymousRequestDialog(ParcelReader reader) {
            super(reader);
            _loginAction = reader.readMibetroParcelable();
            _reportAnonymouslyAction = reader.readMibetroParcelable();
        }

        public AnonymousRequestDialog(ParcelableActivityAction<BaseActivity> loginAction,
                                      ParcelableActivityAction<BaseActivity> reportAnonymouslyAction) {
            super(R.string.Cmn_DlgTitle_WhatsNext, R.string.Login_DlgMsg_LoginOrReportAnonymously);
            _loginAction = loginAction;
            _reportAnonymouslyAction = reportAnonymouslyAction;
        }

        @Override
        public void createDialogButtons(List<DialogButton<? super BaseActivity>> buttons) {
            // Buttons are added in this order: login, dismiss, anonymous request. Each callback
            // passes its activity argument to the stored action.
            buttons.add(new DialogButton<BaseActivity>(LS.fromResId(R.string.Login_Btn_Login), activity -> _loginAction.onAction(activity)));
            buttons.add(DialogButton.DISMISS_DISMISS);
            buttons.add(new DialogButton<BaseActivity>(LS.fromResId(R.string.Login_Btn_AnonymousRequest), activity -> _reportAnonymouslyAction.onAction(activity)));
        }

        @Override
        public void writeToParcel(ParcelWriter writer) {
            super.writeToParcel(writer);
            writer.writeMibetroParcelable(_loginAction);
            writer.writeMibetroParcelable(_reportAnonymouslyAction);
        }
    }

}
