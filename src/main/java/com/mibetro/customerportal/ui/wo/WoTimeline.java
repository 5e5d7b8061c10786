/*
 * Holds one work order's timeline as parsed from a server JSON reply and copies it through a
 * parcel stream in a fixed field order. updateFromJson reads top-level values plus the nested
 * "community", "priority", "assignment", "quote", "estimate", "visits" and "proposal" objects. The
 * ParcelReader constructor must read fields in exactly the order writeToParcel writes them.
 * Derived checks combine several fields: messaging needs an assignee and either a provider channel
 * or an email, attention needs the run flag to match a command, and on-hold reason ids separate
 * the deferred and approval-required states.
 */
package com.mibetro.customerportal.ui.wo;

import com.mibetro.common.Tools;
import com.mibetro.common.core.BaseContext;
import com.mibetro.common.messages.OnlineListDataObject;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.corrigonet.data.ActorType;
import com.mibetro.corrigonet.locale.DateWithTimezone;
import com.mibetro.corrigonet.locale.currency.CurrencyContext;
import com.mibetro.customerportal.network.json.JsonNodeParser;
import com.mibetro.customerportal.ui.prefs.CustomFieldData;
import com.mibetro.customerportal.ui.review.ReviewAmountData;
import com.mibetro.customerportal.ui.review.ReviewEstimateAmountData;
import com.mibetro.customerportal.ui.wo.appointment.PteType;
import com.mibetro.customerportal.ui.wo.assignee.AssigneeHelper;
import com.mibetro.customerportal.ui.wo.timeline.RunFlagNameHelper;

import java.math.BigDecimal;
import java.util.List;

public class WoTimeline implements OnlineListDataObject {

	/**
	 * Compared with _onHoldReasonId only while _status is OnHold, by isWaitingCfmApprovalRequired
	 * and isDeferred respectively.
	 */
	private static final int ON_HOLD_REASON_ID_CFM_APPROVAL_REQUIRED = 26;
	private static final int ON_HOLD_REASON_ID_DEFERRED = 23;

	private int _id;
	
	private WoStatus _status;
	private int _onHoldReasonId;
	private int _typeId;
	
	private String _number;	
	
	private int _currentStepId;
	private int _runFlagId;
	
	private String _runFlagName;
	
	/**
	 * Read from the JSON "runFlags" value and carried through the parcel next to the run flag id
	 * and name.
	 */
	private int _runFlagsBitMask;
	
	/**
	 * Each step is given the current step id and the reply's time zone name while it is parsed, so
	 * steps can place themselves without a reference back to this object.
	 */
	private List<WoTimelineStep> _steps;
	
	private List<WoItem> _items;
	
	private int _workZoneId;
	
	private String _workZoneName;
	
	private int _priorityId;
	
	private String _priorityName;
	
	private boolean _isPriorityEmergency;
	
	private DateWithTimezone _dueDate;
	
	private int _assigneeId;
    private String _assigneeName;
    private String _assigneePhone;
    private ActorType _assigneeActorType;
    private String _assigneePreferredEmail;
    private boolean _assigneeWonSendingEnabled;
	
	private BigDecimal _serviceProNte;
	
	private BigDecimal _customerNte;
	
	private CurrencyContext _currencyContext;
	
	private EstimatedAmount _quote;
	
	private EstimatedAmount _estimate;

	/**
	 * Pairs of run flag id and command; hasCommandAvailable looks through them in both of its
	 * overloads.
	 */
	private List<WoTimelineCommand> _commands;
	
	private int _concurrencyId;
	
	private boolean _isRunFlagNotified;
	private WoVerificationRating _verificationRating;
	
	private PteType _pteType;
	
	private DateWithTimezone _scheduleDate;
	private DateWithTimezone _appointmentWindowStart;
	private DateWithTimezone _appointmentWindowEnd;
	
	private List<CustomFieldData> _customFields;
	private boolean _isSentToProvider;
	private int _contactId;
	
	private boolean _isAwaitsAuthorization;
	
	private BigDecimal _customerInvoiceTotal;
	private BigDecimal _vendorInvoiceTotal;
	/**
	 * Set to true only when the reply has a non-null "visits" object; otherwise the other visits
	 * fields keep their defaults.
	 */
	private boolean _visits;
	private String _visitsFrequency;
	private DateWithTimezone _visitsArrivalStart;
	private DateWithTimezone _visitsArrivalEnd;
	private int _visitsMaxNumber;
	private String _visitsForecastTrigger;

	private String _countryCode;
	private boolean _isAuthorizationLimitSufficient;

	private boolean _isCriticalFacilityWorkOrder;
	private boolean _isCriticalFacilityWorkOrderApproved;

    private WoProposal _woProposal;
	
	public WoTimeline() {
	}

	/**
	 * && binds tighter than ||, so once someone is assigned, either a PROVIDER with sending
	 * enabled or any assignee with a non-empty preferred email qualifies. For example, a provider
	 * with sending disabled but with an email still returns true, while an unassigned order
	 * returns false whatever the other fields hold.
	 */
	public boolean canSendMessage() {
		return !AssigneeHelper.isUnassigned(this) && (getAssigneeActorType() == ActorType.PROVIDER && isAssigneeWonSendingEnabled() || !Tools.isEmpty(getAssigneePreferredEmail()));
	}

	public DateWithTimezone getAppointmentWindowEnd() {
		return _appointmentWindowEnd;
	}

	public DateWithTimezone getAppointmentWindowStart() {
		return _appointmentWindowStart;
	}

	public ActorType getAssigneeActorType() {
		return _assigneeActorType;
	}

	public int getAssigneeId() {
		return _assigneeId;
	}

	public String getAssigneeName() {
		return _assigneeName;
	}

	public String getAssigneePhone() {
		return _assigneePhone;
	}
	
	public String getAssigneePreferredEmail() {
		return _assigneePreferredEmail;
	}

	public int getConcurrencyId() {
		return _concurrencyId;
	}

	public int getContactId() {
		return _contactId;
	}

	public String getCountryCode() {
        return _countryCode;
    }

	public CurrencyContext getCurrencyContext() {
		return _currencyContext;
	}

	public int getCurrentStepId() {
		return _currentStepId;
	}
	
	public List<CustomFieldData> getCustomFields() {
		return _customFields;
	}
	
	public BigDecimal getCustomerInvoiceTotal() {
		return _customerInvoiceTotal;
	}

	public BigDecimal getCustomerNte() {
		return _customerNte;
	}

	public DateWithTimezone getDueDate() {
		return _dueDate;
	}

	public EstimatedAmount getEstimate() {
		return _estimate;
	}

	public int getId() {
		return _id;
	}

	public List<WoItem> getItems() {
		return _items;
	}
	
	/**
	 * Derived from the run flag id on each call rather than stored, so it always follows the
	 * current _runFlagId.
	 */
	public NotificationType getNotificationType() {
		return NotificationType.fromRunFlagId(_runFlagId);
	}
	
	public String getNumber() {
        return _number;
    }

    public int getOnHoldReasonId() {
		return _onHoldReasonId;
	}

    public int getPriorityId() {
		return _priorityId;
	}

    public String getPriorityName() {
		return _priorityName;
	}

    public PteType getPteType() {
		return _pteType;
	}
	
    public EstimatedAmount getQuote() {
		return _quote;
	}
    
    /**
     * The estimate is null when the reply had no non-null "estimate" object, and the review data
     * receives that null as it is.
     */
    public ReviewEstimateAmountData getReviewEstimateData() {
    	return new ReviewEstimateAmountData(this, _estimate);
    }
    
    /**
     * Same as getReviewEstimateData but for the quote, which is null when the reply had no "quote"
     * object.
     */
    public ReviewEstimateAmountData getReviewQuoteData() {
    	return new ReviewEstimateAmountData(this, _quote);
    }

	public ReviewAmountData getReviewRequestData() {
		return new ReviewAmountData(this);
	}

	public int getRunFlagId() {
		return _runFlagId;
	}

	/**
	 * RunFlagNameHelper chooses a string resource from the id and the server-sent name, and the
	 * context then resolves it into text.
	 */
	public String getRunFlagName(BaseContext context) {
		return context.getString(RunFlagNameHelper.getRunFlagName(_runFlagId, _runFlagName));
	}

	public DateWithTimezone getScheduleDate() {
		return _scheduleDate;
	}

	public BigDecimal getServiceProNte() {
		return _serviceProNte;
	}

    public WoStatus getStatus() {
		return _status;
	}

    public List<WoTimelineStep> getSteps() {
		return _steps;
	}

    public int getTypeId() {
		return _typeId;
	}

	public BigDecimal getVendorInvoiceTotal() {
		return _vendorInvoiceTotal;
	}
	
	public WoVerificationRating getVerificationRating() {
		return _verificationRating;
	}
    public DateWithTimezone getVisitsArrivalEnd() {
		return _visitsArrivalEnd;
	}

	public DateWithTimezone getVisitsArrivalStart() {
		return _visitsArrivalStart;
	}

	public String getVisitsForecastTrigger() {
		return _visitsForecastTrigger;
	}

	public String getVisitsFrequency() {
		return _visitsFrequency;
	}

	public int getVisitsMaxNumber() {
		return _visitsMaxNumber;
	}

	public int getWorkZoneId() {
		return _workZoneId;
	}

	public String getWorkZoneName() {
		return _workZoneName;
	}
	
	/**
	 * True when any command carries the same run flag id as this order. isNeedsAttention uses this
	 * to confirm the flagged state has an action the user can take.
	 */
	private boolean hasCommandAvailable() {
		for (WoTimelineCommand command : _commands) {
			if (command.getRunFlagId() == _runFlagId) return true;
		}
		return false;
	}
	
	/**
	 * Matches by reference equality on the command value, returning on the first hit and false for
	 * an empty list.
	 */
	public boolean hasCommandAvailable(WoCommand command) {
		for (WoTimelineCommand woCommand : _commands) {
			if (woCommand.getWoCommand() == command) return true;
		}
		return false;
	}

	public boolean isAssigneeWonSendingEnabled() {
        return _assigneeWonSendingEnabled;
    }
	
	public boolean isAuthorizationLimitSufficient() {
        return _isAuthorizationLimitSufficient;
    }

	public boolean isAwaitsAuthorization() {
		return _isAwaitsAuthorization;
	}

	public boolean isCriticalFacilityWorkOrder() {
		return _isCriticalFacilityWorkOrder;
	}

	public boolean isCriticalFacilityWorkOrderApproved() {
		return _isCriticalFacilityWorkOrderApproved;
	}

	/**
	 * Both conditions are required: reason 23 under any status other than OnHold returns false,
	 * and so does OnHold with any other reason, including the default 0.
	 */
	public boolean isDeferred() {
		return _status == WoStatus.OnHold && _onHoldReasonId == ON_HOLD_REASON_ID_DEFERRED;
	}
	
	/**
	 * The server's notified flag alone is not enough; a command for the current run flag must also
	 * exist.
	 */
	public boolean isNeedsAttention() {
		return _isRunFlagNotified  && hasCommandAvailable();
	}
	
	public boolean isPriorityEmergency() {
		return _isPriorityEmergency;
	}

	public boolean isSentToProvider() {
		return _isSentToProvider;
	}

	public boolean isVisits() {
		return _visits;
	}
	
	public boolean isWaitingCfmApprovalRequired() {
		return _status == WoStatus.OnHold && _onHoldReasonId == ON_HOLD_REASON_ID_CFM_APPROVAL_REQUIRED;
	}

    public boolean isWoNeedAttention() {
        // False when the reply had no "proposal" object, because _woProposal then stays null.
        return _woProposal != null && _woProposal.isNeedAttention();
    }

	@Override
	public void updateFromJson(JsonNodeParser jnp) {
		
		// Read first because the step callback and the visits dates both need the zone name.
		final String timeZoneName = jnp.getString("timeZoneName");
		
		_id = jnp.getInteger("id");
		_status = WoStatus.fromInt(jnp.getInteger("statusId"));
		// Defaults to 0 when absent, which matches neither on-hold reason constant.
		_onHoldReasonId = jnp.getInteger("onHoldReasonId", 0);
		_typeId = jnp.getInteger("typeId");
		
		_number = jnp.getString("number");
		
		_currentStepId = jnp.getInteger("currentStepId");
		// _currentStepId is assigned above before "steps" is parsed, because the callback copies
		// the field into each step as it is handled.
		_runFlagId = jnp.getInteger("runFlagId");

        _runFlagName = jnp.getString("runFlagName");

        _runFlagsBitMask = jnp.getInteger("runFlags");
		
		_steps = jnp.parseList("steps", WoTimelineStep.class, new Tools.CallbackT<WoTimelineStep>() {
			public void handle(WoTimelineStep obj) {
				obj.setCurrentStepId(_currentStepId);
				obj.setTimeZone(timeZoneName);
			};
		});

		_items = jnp.parseList("items", WoItem.class);
		
		// "community" and "priority" are read without the isNotNull guard used for "assignment",
		// "quote", "estimate", "visits" and "proposal".
		JsonNodeParser communityNp = jnp.getChildNodeParser("community");
		_workZoneId = communityNp.getInteger("id");
		_workZoneName = communityNp.getString("name");
		
		JsonNodeParser priorityNp = jnp.getChildNodeParser("priority");
		_priorityId = priorityNp.getInteger("id");
		
		_priorityName = priorityNp.getString("name");
		_isPriorityEmergency = priorityNp.getBoolean("isEmergency");
		
		// Like the schedule and appointment dates below, this is built from a UTC field, default
		// 0, together with the reply's "timeZoneName" key.
		_dueDate = jnp.getDateWithTimezone("dueDateUtc", 0, "timeZoneName");
		
		// When "assignment" is null, the assignee fields are left unchanged. On a fresh instance
		// they keep Java defaults, but on a reused instance they keep the previous values. The
		// same applies to quote, estimate, visits and proposal.
		JsonNodeParser assignmentNp = jnp.getChildNodeParser("assignment");
		if (assignmentNp.isNotNull()) {
            _assigneeId = assignmentNp.getInteger("id");
            _assigneeName = assignmentNp.getString("displayAs");
            _assigneePhone = assignmentNp.getString("preferredPhone");
			_assigneeActorType = ActorType.fromInt(assignmentNp.getInteger("actorTypeId"));
			_assigneePreferredEmail = assignmentNp.getString("preferredEmailAddress");
			// Defaults to false, so canSendMessage then depends on the preferred email.
			_assigneeWonSendingEnabled = assignmentNp.getBoolean("isWonSendingEnabled", false);
        }
		
		_serviceProNte = jnp.getDecimal("serviceProNte");
		
		_customerNte = jnp.getDecimal("customerNte");
		
		JsonNodeParser quoteNp = jnp.getChildNodeParser("quote");
		if (quoteNp.isNotNull()) {
			// A new EstimatedAmount is created for each non-null object and fills itself from the
			// child parser.
			_quote = new EstimatedAmount();
			_quote.updateFromJson(quoteNp);
		}
		
		JsonNodeParser estimateNp = jnp.getChildNodeParser("estimate");
		if (estimateNp.isNotNull()) {
			_estimate = new EstimatedAmount();
			_estimate.updateFromJson(estimateNp);
		}
		
		_commands = jnp.parseList("commands", WoTimelineCommand.class);
		
		_isRunFlagNotified = jnp.getBoolean("isRunFlagNotified");
        // A missing "rating" falls back to NotVerified's own int value, so fromInt maps it back to
        // NotVerified.
        _verificationRating = WoVerificationRating.fromInt(jnp.getInteger("rating", WoVerificationRating.NotVerified.getValue()));
		
		_pteType = PteType.fromInt(jnp.getInteger("appointmentType"));
		_scheduleDate = jnp.getDateWithTimezone("scheduleDateUtc", 0, "timeZoneName");
		_appointmentWindowStart = jnp.getDateWithTimezone("appointmentWindowStartUtc", 0, "timeZoneName");
		_appointmentWindowEnd  = jnp.getDateWithTimezone("appointmentWindowEndUtc", 0, "timeZoneName");

		_isSentToProvider = jnp.getBoolean("isSentToProvider");
		_contactId = jnp.getInteger("contactId");
		_isAwaitsAuthorization = jnp.getBoolean("isRequestAwaitsAuthorization");
		
		// An explicit null default keeps a missing total distinguishable from zero.
		_customerInvoiceTotal = jnp.getDecimal("customerInvoiceTotal", null);
		_vendorInvoiceTotal = jnp.getDecimal("vendorInvoiceTotal", null);
		JsonNodeParser visitsNp = jnp.getChildNodeParser("visits");
		if (visitsNp.isNotNull()) {
			_visits = true;
			_visitsFrequency = visitsNp.getString("frequency");
			// Visit dates are built from a UTC date plus the captured time zone name, not through
			// getDateWithTimezone as the other dates are.
			_visitsArrivalStart = new DateWithTimezone(visitsNp.getDateUtc("arrivalStart", 0), timeZoneName);
			_visitsArrivalEnd = new DateWithTimezone(visitsNp.getDateUtc("arrivalEnd", 0), timeZoneName);
            _visitsForecastTrigger = visitsNp.getString("forecastTrigger");
            _visitsMaxNumber = visitsNp.getInteger("maxNumberOfVisits");
		}
		
		_concurrencyId = jnp.getInteger("concurrencyId");
		_currencyContext = CurrencyContext.fromResponse(jnp);
		_customFields = jnp.parseList("customFields", CustomFieldData.class);
		_countryCode = jnp.getString("country");
		// A missing value means the limit counts as sufficient, while a missing critical flag or
		// approval flag means false.
		_isAuthorizationLimitSufficient = jnp.getBoolean("isAuthorizationLimitSufficient", true);
		_isCriticalFacilityWorkOrder = jnp.getBoolean("isCritical", false);
		_isCriticalFacilityWorkOrderApproved = jnp.getBoolean("isCriticalWoApproved", false);

        JsonNodeParser proposalNp = jnp.getChildNodeParser("proposal");
        if (proposalNp.isNotNull()) {
            _woProposal = new WoProposal();
            _woProposal.updateFromJson(proposalNp);
        }

	}

	/**
	 * The write order here is the parcel format. Every field written must be read at the same
	 * position by the ParcelReader constructor, so a new field has to be added at matching points
	 * in both. Nullable objects such as the quote, estimate and proposal use
	 * writeMibetroParcelable, and the reader gets them back with readMibetroParcelable.
	 */
	@Override
	public void writeToParcel(ParcelWriter out) {

		out.writeInt(_id);
		out.writeSerializable(_status);
		out.writeInt(_onHoldReasonId);
		out.writeInt(_typeId);

		out.writeString(_number);

		out.writeInt(_currentStepId);
		out.writeInt(_runFlagId);
		out.writeString(_runFlagName);
		out.writeInt(_runFlagsBitMask);

		// The steps, items, commands and custom fields are written as typed lists and rebuilt with
		// readTypedList on the other side.
		out.writeTypedList(_steps);

		out.writeTypedList(_items);

		out.writeInt(_workZoneId);
		out.writeString(_workZoneName);

		out.writeInt(_priorityId);
		out.writeString(_priorityName);
		out.writeBool(_isPriorityEmergency);

		// _dueDate goes through writeMibetroParcelable, while the later dates use
		// writeSerializable. The reader mirrors each choice, and any change must be made on both
		// sides.
		out.writeMibetroParcelable(_dueDate);

		out.writeInt(_assigneeId);
        out.writeString(_assigneeName);
        out.writeString(_assigneePhone);
        out.writeSerializable(_assigneeActorType);
		out.writeString(_assigneePreferredEmail);
		out.writeBool(_assigneeWonSendingEnabled);

		out.writeSerializable(_serviceProNte);

		out.writeSerializable(_customerNte);
		
		out.writeSerializable(_currencyContext);

		out.writeMibetroParcelable(_quote);
		out.writeMibetroParcelable(_estimate);

		out.writeTypedList(_commands);

		out.writeInt(_concurrencyId);

		out.writeBool(_isRunFlagNotified);
		out.writeSerializable(_verificationRating);

		out.writeSerializable(_pteType);
		out.writeSerializable(_scheduleDate);
		out.writeSerializable(_appointmentWindowStart);
		out.writeSerializable(_appointmentWindowEnd);

		out.writeTypedList(_customFields);
		
		out.writeBool(_isSentToProvider);
		out.writeInt(_contactId);

		out.writeBool(_isAwaitsAuthorization);

		out.writeSerializable(_customerInvoiceTotal);
		out.writeSerializable(_vendorInvoiceTotal);

		// The visits flag and all visits fields are written whether or not the reply had visits,
		// so the field positions stay fixed.
		out.writeBool(_visits);
		out.writeString(_visitsFrequency);

		out.writeSerializable(_visitsArrivalStart);
		out.writeSerializable(_visitsArrivalEnd);
		out.writeInt(_visitsMaxNumber);
		out.writeString(_visitsForecastTrigger);

		out.writeString(_countryCode);
		out.writeBool(_isAuthorizationLimitSufficient);

		out.writeBool(_isCriticalFacilityWorkOrder);
		out.writeBool(_isCriticalFacilityWorkOrderApproved);

        out.writeMibetroParcelable(_woProposal);
	}
	/**
	 * Rebuilds the object by reading fields in writeToParcel's order. Each readSerializable cast
	 * must match the type written at that position, or the cast fails. Nothing is recomputed: the
	 * steps get their current step id and time zone back from their own parcel data, not from the
	 * callback used in updateFromJson.
	 */
	public WoTimeline(ParcelReader in) {
		
		_id = in.readInt();
		_status = (WoStatus) in.readSerializable();
		_onHoldReasonId = in.readInt();
		_typeId = in.readInt();
		_number = in.readString();
		_currentStepId = in.readInt();
		_runFlagId = in.readInt();
		_runFlagName = in.readString();
		_runFlagsBitMask = in.readInt();

		_steps = in.readTypedList();

		_items = in.readTypedList();

		_workZoneId = in.readInt();
		_workZoneName = in.readString();

		_priorityId = in.readInt();
		_priorityName = in.readString();
		_isPriorityEmergency = in.readBool();

		// Read with readMibetroParcelable to mirror writeToParcel, unlike the other dates below,
		// which are read with readSerializable.
		_dueDate = in.readMibetroParcelable();

		_assigneeId = in.readInt();
        _assigneeName = in.readString();
        _assigneePhone = in.readString();
        _assigneeActorType = (ActorType) in.readSerializable();
		_assigneePreferredEmail = in.readString();
		_assigneeWonSendingEnabled = in.readBool();

		_serviceProNte = (BigDecimal) in.readSerializable();

		_customerNte = (BigDecimal) in.readSerializable();
		
		_currencyContext = (CurrencyContext) in.readSerializable();

		_quote = in.readMibetroParcelable();
		_estimate = in.readMibetroParcelable();

		_commands = in.readTypedList();

		_concurrencyId = in.readInt();

		_isRunFlagNotified = in.readBool();
		_verificationRating = (WoVerificationRating) in.readSerializable();

		_pteType = (PteType) in.readSerializable();
		_scheduleDate = (DateWithTimezone) in.readSerializable();
		_appointmentWindowStart = (DateWithTimezone) in.readSerializable();
		_appointmentWindowEnd = (DateWithTimezone) in.readSerializable();

		_customFields = in.readTypedList();

		_isSentToProvider = in.readBool();
		_contactId = in.readInt();

		_isAwaitsAuthorization = in.readBool();

		_customerInvoiceTotal = (BigDecimal) in.readSerializable();
		_vendorInvoiceTotal = (BigDecimal) in.readSerializable();

		_visits = in.readBool();
		_visitsFrequency = in.readString();

		_visitsArrivalStart = (DateWithTimezone) in.readSerializable();
		_visitsArrivalEnd = (DateWithTimezone) in.readSerializable();
		_visitsMaxNumber = in.readInt();
		_visitsForecastTrigger = in.readString();

		_countryCode = in.readString();
		_isAuthorizationLimitSufficient = in.readBool();

		_isCriticalFacilityWorkOrder = in.readBool();
		_isCriticalFacilityWorkOrderApproved = in.readBool();

        _woProposal = in.readMibetroParcelable();

	}

	
}
