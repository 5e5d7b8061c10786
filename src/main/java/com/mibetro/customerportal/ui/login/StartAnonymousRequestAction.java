/*
 * Action that, when run on an activity, begins an anonymous request for a tag lookup result; it
 * can be written to and read from a parcel. If the legal agreement still needs acceptance, it
 * hands itself to LegalAgreementActivity and stops. Otherwise, Intel conference-room tags get a
 * dialog choosing between two browser actions, and other tags go through login navigation before
 * the browser.
 */
package com.mibetro.customerportal.ui.login;

import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.core.SimpleActivityAction;
import com.mibetro.customerportal.ui.dialogs.IntelSupportTypeDialog;
import com.mibetro.customerportal.ui.legalagreement.LegalAgreementActivity;
import com.mibetro.customerportal.ui.tags.lookup.result.TagLookupResult;

public class StartAnonymousRequestAction extends SimpleActivityAction<BaseActivity> {

    private final TagLookupResult _lookupResult;

    /**
     * Reads the superclass fields first, then the lookup result, matching the order of
     * writeToParcel.
     */
    private StartAnonymousRequestAction(ParcelReader in) {
        super(in);
        _lookupResult = in.readMibetroParcelable();
    }

    public StartAnonymousRequestAction(TagLookupResult lookupResult) {
        _lookupResult = lookupResult;
    }

    @Override
    public void onAction(BaseActivity activity) {
        if (activity.getContext().getPrefManager().isLegalAgreementAcceptanceRequired()) {
            LegalAgreementActivity.show(activity, this);
            return;
        }

        ShowMibetroUrlInBrowser successAction = new ShowMibetroUrlInBrowser(_lookupResult);
        if (_lookupResult.getTagData().isIntelConfRoom()) {
            activity.showDialog(
                    new IntelSupportTypeDialog(
                            successAction,
                            new ShowIntelConfRoomUrlInBrowser(_lookupResult.getTagData())));
        } else {
            activity.applyCompoundNavigation(new NavigateToLoginAndShowInBrowser(successAction));
        }
    }

    @Override
    public void writeToParcel(ParcelWriter out) {
        super.writeToParcel(out);
        out.writeMibetroParcelable(_lookupResult);
    }
}
