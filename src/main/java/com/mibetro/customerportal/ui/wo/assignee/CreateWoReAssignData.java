/*
 * ReAssignData for the create work order wizard. It starts from the assignee already set in the
 * wizard's UI state and builds the list and provider requests from the wizard data it holds.
 * Several getters throw UnsupportedOperationException, so this data serves only callers that never
 * ask for them, and getWoId returns 0.
 */
package com.mibetro.customerportal.ui.wo.assignee;

import com.mibetro.common.core.BaseContext;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.corrigonet.locale.currency.CurrencyContext;
import com.mibetro.corrigonet.staticdata.AssignmentMode;
import com.mibetro.customerportal.ui.createwo.CreateWoDataHolder;
import com.mibetro.customerportal.ui.createwo.WoUiState;

import java.math.BigDecimal;

public class CreateWoReAssignData extends ReAssignData {

    private final CreateWoDataHolder _wizardData;

    private CreateWoReAssignData(ParcelReader parcelIn) {
        super(parcelIn);
        _wizardData = parcelIn.readMibetroParcelable();
    }

    public CreateWoReAssignData(CreateWoDataHolder wizardData) {
        // The base class receives the current assignee id and name from the UI state; id 0 there
        // means unassigned.
        super(wizardData.getUiState().getAssigneeId(), wizardData.getUiState().getAssigneeName());
        _wizardData = wizardData;
    }

    @Override
    public boolean canSearchForProviders(BaseContext context) {
        // Provider search is offered only when the theme's assignment mode is
        // ASSISTED_WITH_SEARCH.
        return AssignmentMode.ASSISTED_WITH_SEARCH == context.getThemeSettings().getAssignmentMode();
    }

    @Override
    public BaseReAssignListsMessage createAssigneesListMessage() {
        return new CreateWoReAssignListsMessage(_wizardData);
    }

    @Override
    public ProvidersListMessage createProvidersListMessage() {
        final WoUiState woState = _wizardData.getUiState();
        // The current assignee id is sent only when that assignee is a provider, otherwise 0,
        // together with the work zone's server id and the country code.
        return new ProvidersListMessage(woState.isAssigneeProvider() ? woState.getAssigneeId() : 0, _wizardData.getWorkZoneWrapper().getWorkZone().getServerId(), woState.getCountryCode());
    }

    @Override
    public CurrencyContext getCurrencyContext() {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getPriorityId() {
        throw new UnsupportedOperationException();
    }

    @Override
    public BigDecimal getServiceProNte() {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getWoId() {
        return 0;
    }

    @Override
    public boolean isAwaitsAuthorization() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void writeToParcel(ParcelWriter out) {
        // Writes the wizard data after the base fields, matching the read order in the parcel
        // constructor.
        super.writeToParcel(out);
        out.writeMibetroParcelable(_wizardData);
    }
}
