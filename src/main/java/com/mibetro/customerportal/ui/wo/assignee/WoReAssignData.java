package com.mibetro.customerportal.ui.wo.assignee;

import com.mibetro.common.core.BaseContext;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.corrigonet.data.ActorType;
import com.mibetro.corrigonet.locale.currency.CurrencyContext;
import com.mibetro.corrigonet.staticdata.ReAssignmentMode;
import com.mibetro.customerportal.ui.review.QuoteStatus;
import com.mibetro.customerportal.ui.wo.EstimatedAmount;
import com.mibetro.customerportal.ui.wo.WoTimeline;

import java.math.BigDecimal;

/**
 * Reassignment data for one work order, copied from a WoTimeline so it can be parcelled between
 * steps. It builds the server messages that list assignees (by work order id) and providers (by
 * current provider, work zone and country code). It also answers queries about provider search,
 * pending estimates, authorization, priority, not-to-exceed and currency.
 */
public class WoReAssignData extends ReAssignData {
	private final int _woId;
	private final int _workZoneId;
    private final String _countryCode;
	private final EstimatedAmount _estimate;
	private final ActorType _assigneeActorType;
	private final int _assigneeId;
    private final int _priorityId;
    private BigDecimal _serviceProNte;
    private boolean _isAwaitsAuthorization;
    private CurrencyContext _currencyContext;

    /**
     * Fields must be read in exactly the order writeToParcel writes them. Here assigneeId comes
     * before the actor type, which differs from the field declaration order, so moving either one
     * would shift every value read after it.
     */
    private WoReAssignData(ParcelReader in) {
		super(in);
		_woId = in.readInt();
		_workZoneId = in.readInt();
        _countryCode = in.readString();
		_estimate = in.readMibetroParcelable();
		_assigneeId = in.readInt();
		_assigneeActorType = (ActorType)in.readSerializable();
		_priorityId = in.readInt();
        _serviceProNte = (BigDecimal)in.readSerializable();
        _isAwaitsAuthorization = in.readBool();
        _currencyContext = (CurrencyContext)in.readSerializable();
	}
	
	public WoReAssignData(WoTimeline timeline) {
		// The assignee id goes to the superclass and is also kept here, for use with the actor
		// type in createProvidersListMessage.
		super(timeline.getAssigneeId(), timeline.getAssigneeName());
		_woId = timeline.getId();
		_workZoneId = timeline.getWorkZoneId();
        _countryCode = timeline.getCountryCode();
		_estimate = timeline.getEstimate();
		_assigneeId = timeline.getAssigneeId();
		_assigneeActorType = timeline.getAssigneeActorType();
		_priorityId = timeline.getPriorityId();
        _serviceProNte = timeline.getServiceProNte();
        _isAwaitsAuthorization = timeline.isAwaitsAuthorization();
        _currencyContext = timeline.getCurrencyContext();
	}
	
	@Override
	public boolean canSearchForProviders(BaseContext context) {
		// Provider search is allowed only when the theme's reassignment mode is
		// ASSISTED_WITH_SEARCH. Any other mode, or a null mode, gives false.
		return ReAssignmentMode.ASSISTED_WITH_SEARCH == context.getThemeSettings().getReAssignmentMode();
	}

	@Override
	public BaseReAssignListsMessage createAssigneesListMessage() {
		return new WoReAssignListsMessage(_woId);
	}

	@Override
	public ProvidersListMessage createProvidersListMessage() {
		// The current assignee id is sent only when it is a provider. For example, a PROVIDER with
		// id 42 sends 42, while any other actor type sends 0 whatever its id.
		return new ProvidersListMessage(_assigneeActorType == ActorType.PROVIDER ? _assigneeId : 0, _workZoneId, _countryCode);
	}

	@Override
	public CurrencyContext getCurrencyContext() {
		return _currencyContext;
	}

	@Override
	public int getPriorityId() {
		return _priorityId;
	}

	@Override
	public BigDecimal getServiceProNte() {
        return _serviceProNte;
    }

	@Override
	public int getWoId() {
		return _woId;
	}

	@Override
	public boolean hasPendingEstimate() {
		// With no estimate the result is false. An estimate counts as pending whenever its status
		// is anything other than APPROVED.
		return _estimate != null && _estimate.getStatus() != QuoteStatus.APPROVED;
	}
	
	@Override
	public boolean isAwaitsAuthorization() {
		return _isAwaitsAuthorization;
	}

	@Override
	public void writeToParcel(ParcelWriter out) {
		// Superclass state is written first, matching the order in which the reader constructor
		// calls super(in).
		super.writeToParcel(out);
		out.writeInt(_woId);
		out.writeInt(_workZoneId);
        out.writeString(_countryCode);
		out.writeMibetroParcelable(_estimate);
		out.writeInt(_assigneeId);
		out.writeSerializable(_assigneeActorType);
		out.writeInt(_priorityId);
        out.writeSerializable(_serviceProNte);
        out.writeBool(_isAwaitsAuthorization);
	    out.writeSerializable(_currencyContext);
    }
}
