/*
 * Carries a work order's state: contact, scan type, per-item asset and task data, priority, the
 * not-to-exceed amount and its limit flags, due and appointment dates, assignee and provider
 * flags, customer, time zone and currency. updateFromJson fills it from a server response, and
 * fillRequest writes it back out as a request node. The parcel constructor and writeToParcel save
 * and restore it as a parcel. The nested WoItemUiState does the same for each item.
 */
package com.mibetro.customerportal.ui.createwo;

import com.mibetro.common.messages.OnlineListDataObject;
import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.corrigonet.locale.DateWithTimezone;
import com.mibetro.corrigonet.locale.currency.CurrencyContext;
import com.mibetro.corrigonet.staticdata.Priority;
import com.mibetro.customerportal.network.json.JsonNodeParser;
import com.mibetro.customerportal.network.json.JsonNodeWriter;
import com.mibetro.customerportal.ui.createwo.tasks.TaskSearchItem;
import com.mibetro.customerportal.ui.wo.appointment.PteType;
import com.fasterxml.jackson.databind.JsonNode;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Fields have no setters; they change only through updateFromJson or the parcel constructor.
 */
public class WoUiState implements MibetroParcelable, OnlineListDataObject {
    private int _contactId;
    private String _contactName;
    private String _contactAt;
    private int _scanTypeId;
    /**
     * Null until filled; fillRequest iterates it, so an unfilled instance fails there with a
     * NullPointerException.
     */
    private List<WoItemUiState> _items;
    private boolean _possibleWarranties;
    private Priority _priority;
    private boolean _nteExceedsRequestLimit;
    /**
     * Both NTE flags are copied from the response and sent back as received; no code here compares
     * them with _nte.
     */
    private boolean _nteExceedsRequestAndAuthorizationLimit;
    /**
     * Sent as the request's "nte" value and parcelled as a Serializable.
     */
    private BigDecimal _nte;
    private DateWithTimezone _dueDate;
    private PteType _pteType;
    private DateWithTimezone _scheduleDate;
    private DateWithTimezone _appointmentWindowStart;
    private DateWithTimezone _appointmentWindowEnd;
    private int _assigneeId;
    private String _assigneeName;
    private boolean _assigneeProvider;
    private boolean _providerAssignedToPortfolio;
    private boolean _providerConnected;
    /**
     * Sent and read under the key "leaseId", not under a customer key.
     */
    private int _customerId;
    /**
     * The zone name that is sent back and that is used as the zone for every parsed date.
     */
    private String _timeZoneName;
    private CurrencyContext _currencyContext;
    /**
     * Kept apart from _currencyContext because the code is read from the "currency" child node
     * rather than taken from the context.
     */
    private String _currencyCode;
    private String _countryCode;
    /**
     * Parsed and parcelled but not written by fillRequest.
     */
    private boolean _isCriticalFacility;

    /**
     * Leaves every field at its Java default (0, false or null); updateFromJson then sets all of
     * them.
     */
    public WoUiState() {
    }

    /**
     * Reads in exactly the order writeToParcel writes. _dueDate is read as a MibetroParcelable
     * while the other three dates are read as Serializable, so each read call must match its write
     * call.
     */
    private WoUiState(ParcelReader reader) {
        _contactId = reader.readInt();
        _contactName = reader.readString();
        _contactAt = reader.readString();
        _scanTypeId = reader.readInt();
        _items = reader.readTypedList();
        _possibleWarranties = reader.readBool();
        _priority = reader.readMibetroParcelable();
        _nte = reader.readSerializable();
        _nteExceedsRequestLimit = reader.readBool();
        _nteExceedsRequestAndAuthorizationLimit = reader.readBool();
        _dueDate = reader.readMibetroParcelable();
        _pteType = reader.readSerializable();
        _scheduleDate = reader.readSerializable();
        _appointmentWindowStart = reader.readSerializable();
        _appointmentWindowEnd = reader.readSerializable();
        _assigneeId = reader.readInt();
        _assigneeName = reader.readString();
        _assigneeProvider = reader.readBool();
        _providerAssignedToPortfolio = reader.readBool();
        _providerConnected = reader.readBool();
        _customerId = reader.readInt();
        _timeZoneName = reader.readString();
        _currencyContext = reader.readSerializable();
        _currencyCode = reader.readString();
        _countryCode = reader.readString();
        _isCriticalFacility = reader.readBool();
    }

    /**
     * Writes the state into the caller's node. The items, priority, all four dates, appointment
     * type and currency context are dereferenced, so each must be non-null when this is called.
     */
    public void fillRequest(JsonNodeWriter requestNode) {
        requestNode.put("contactId", _contactId);
        requestNode.put("contactName", _contactName);
        requestNode.put("contactAt", _contactAt);
        requestNode.put("scanTypeId", _scanTypeId);
        // Each item becomes its own child node. Its description goes out under "taskDescription",
        // the key WoItemUiState.updateFromJson reads it from.
        List<JsonNode> items = new ArrayList<>();
        for (WoItemUiState item : _items) {
            JsonNodeWriter itemNode = new JsonNodeWriter();
            itemNode.put("id", item.getId());
            itemNode.put("assetId", item.getAssetId());
            itemNode.put("assetName", item.getAssetName());
            itemNode.put("taskId", item.getTaskId());
            itemNode.put("taskName", item.getTaskName());
            itemNode.put("taskDescription", item.getDescription());
            items.add(itemNode.getData());
        }
        requestNode.putNodes("items", items);
        requestNode.put("possibleWarranties", _possibleWarranties);
        // Priority is sent as a nested object of server id, raw name and emergency flag rather
        // than as a single id.
        JsonNodeWriter priorityNode = new JsonNodeWriter();
        priorityNode.put("id", _priority.getServerId());
        priorityNode.put("name", _priority.getRawDisplayableName());
        priorityNode.put("isEmergency", _priority.isEmergency());
        requestNode.set("priority", priorityNode);
        requestNode.put("nte", _nte);
        requestNode.put("nteExceedsRequestLimit", _nteExceedsRequestLimit);
        requestNode.put("nteExceedsRequestAndAuthorizationLimit",
                _nteExceedsRequestAndAuthorizationLimit);

        // Every date is sent as its UTC value only; the zone travels separately as timeZoneName.
        requestNode.putDateUtc("dueDate", _dueDate.getDateUtc());
        requestNode.put("appointmentType", _pteType.getId());
        requestNode.putDateUtc("scheduleDateUtc", _scheduleDate.getDateUtc());
        requestNode.putDateUtc("appointmentWindowStartUtc", _appointmentWindowStart.getDateUtc());
        requestNode.putDateUtc("appointmentWindowEndUtc", _appointmentWindowEnd.getDateUtc());

        requestNode.put("assigneeId", _assigneeId);
        requestNode.put("assigneeName", _assigneeName);
        requestNode.put("isProvider", _assigneeProvider);

        requestNode.put("isPortfolioAssigned", _providerAssignedToPortfolio);
        requestNode.put("isProviderConnected", _providerConnected);
        requestNode.put("leaseId", _customerId);
        requestNode.put("timeZoneName", _timeZoneName);
        requestNode.put("country", _countryCode);
        // Currency is rebuilt as a nested object: the id comes from the currency context and the
        // code from the separately stored _currencyCode.
        JsonNodeWriter currencyNode = new JsonNodeWriter();
        currencyNode.put("id", _currencyContext.getCurrencyId());
        currencyNode.put("code", _currencyCode);
        requestNode.set("currency", currencyNode);
    }

    public DateWithTimezone getAppointmentWindowEnd() {
        return _appointmentWindowEnd;
    }

    public DateWithTimezone getAppointmentWindowStart() {
        return _appointmentWindowStart;
    }

    public int getAssigneeId() {
        return _assigneeId;
    }

    public String getAssigneeName() {
        return _assigneeName;
    }

    public String getContactAt() {
        return _contactAt;
    }

    public int getContactId() {
        return _contactId;
    }

    public String getContactName() {
        return _contactName;
    }

    public String getCountryCode() {
        return _countryCode;
    }


    public CurrencyContext getCurrencyContext() {
        return _currencyContext;
    }

    public int getCustomerId() {
        return _customerId;
    }

    public DateWithTimezone getDueDate() {
        return _dueDate;
    }

    /**
     * Returns the stored list itself, so callers that change it change this state.
     */
    public List<WoItemUiState> getItems() {
        return _items;
    }

    public BigDecimal getNte() {
        return _nte;
    }

    public Priority getPriority() {
        return _priority;
    }

    public PteType getPteType() {
        return _pteType;
    }

    public int getScanTypeId() {
        return _scanTypeId;
    }

    public DateWithTimezone getScheduleDate() {
        return _scheduleDate;
    }

    public boolean isAssigneeProvider() {
        return _assigneeProvider;
    }

    public boolean isCriticalFacility() {
        return _isCriticalFacility;
    }

    public boolean isNteExceedsRequestAndAuthorizationLimit() {
        return _nteExceedsRequestAndAuthorizationLimit;
    }

    public boolean isNteExceedsRequestLimit() {
        return _nteExceedsRequestLimit;
    }

    public boolean isPossibleWarranties() {
        return _possibleWarranties;
    }

    public boolean isProviderAssignedToPortfolio() {
        return _providerAssignedToPortfolio;
    }

    public boolean isProviderConnected() {
        return _providerConnected;
    }

    /**
     * Overwrites every field, so a reused instance keeps nothing from earlier data. The priority
     * is a fresh object filled from the "priority" child node.
     */
    @Override
    public void updateFromJson(JsonNodeParser parser) {
        _contactId = parser.getInteger("contactId");
        _contactName = parser.getString("contactName");
        _contactAt = parser.getString("contactAt");
        _scanTypeId = parser.getInteger("scanTypeId");
        // Items are parsed as a list of WoItemUiState, each filled by its own updateFromJson.
        _items = parser.parseList("items", WoItemUiState.class);
        _possibleWarranties = parser.getBoolean("possibleWarranties");
        _priority = new Priority();
        _priority.updateFromJson(parser.getChildNodeParser("priority"));
        _nteExceedsRequestLimit = parser.getBoolean("nteExceedsRequestLimit");
        _nteExceedsRequestAndAuthorizationLimit = parser
                .getBoolean("nteExceedsRequestAndAuthorizationLimit");
        _nte = parser.getDecimal("nte");
        // All four dates are built from their UTC key plus the shared "timeZoneName" value, so
        // they share one zone.
        _dueDate = parser.getDateWithTimezone("dueDateUtc", 0, "timeZoneName");
        _pteType = PteType.fromInt(parser.getInteger("appointmentType"));
        _scheduleDate = parser.getDateWithTimezone("scheduleDateUtc", 0,
                "timeZoneName");
        _appointmentWindowStart = parser.getDateWithTimezone("appointmentWindowStartUtc", 0,
                "timeZoneName");
        _appointmentWindowEnd = parser.getDateWithTimezone("appointmentWindowEndUtc", 0,
                "timeZoneName");
        _assigneeId = parser.getInteger("assigneeId");
        _assigneeName = parser.getString("assigneeName");
        _assigneeProvider = parser.getBoolean("isProvider");
        _providerAssignedToPortfolio = parser.getBoolean("isPortfolioAssigned");
        _providerConnected = parser.getBoolean("isProviderConnected");
        _customerId = parser.getInteger("leaseId");
        _timeZoneName = parser.getString("timeZoneName");
        _countryCode = parser.getString("country");
        // Unlike the other flags, this one is read with a second argument of false, the value used
        // when "isCritical" is absent.
        _isCriticalFacility = parser.getBoolean("isCritical", false);
        // The currency context is built from the whole response parser, while the code alone is
        // read from the "currency" child; fillRequest puts the two back together.
        _currencyContext = CurrencyContext.fromResponse(parser);
        _currencyCode = parser.getChildNodeParser("currency").getString("code");
    }

    /**
     * Field order here is the parcel format. The parcel constructor reads in the same order, so
     * any added field needs a matching read at the same position.
     */
    @Override
    public void writeToParcel(ParcelWriter writer) {
        writer.writeInt(_contactId);
        writer.writeString(_contactName);
        writer.writeString(_contactAt);
        writer.writeInt(_scanTypeId);
        writer.writeTypedList(_items);
        writer.writeBool(_possibleWarranties);
        writer.writeMibetroParcelable(_priority);
        writer.writeSerializable(_nte);
        writer.writeBool(_nteExceedsRequestLimit);
        writer.writeBool(_nteExceedsRequestAndAuthorizationLimit);
        writer.writeMibetroParcelable(_dueDate);
        writer.writeSerializable(_pteType);
        writer.writeSerializable(_scheduleDate);
        writer.writeSerializable(_appointmentWindowStart);
        writer.writeSerializable(_appointmentWindowEnd);
        writer.writeInt(_assigneeId);
        writer.writeString(_assigneeName);
        writer.writeBool(_assigneeProvider);
        writer.writeBool(_providerAssignedToPortfolio);
        writer.writeBool(_providerConnected);
        writer.writeInt(_customerId);
        writer.writeString(_timeZoneName);
        writer.writeSerializable(_currencyContext);
        writer.writeString(_currencyCode);
        writer.writeString(_countryCode);
        writer.writeBool(_isCriticalFacility);
    }

    /**
     * One work-order item: id, asset, task and description, filled from JSON or a parcel the same
     * way as the outer class.
     */
    public static class WoItemUiState implements MibetroParcelable, OnlineListDataObject {
        private int _id;
        private int _assetId;
        private String _assetName;
        private int _taskId;
        private String _taskName;
        private String _description;

        /**
         * Empty instance for updateFromJson to fill; that method sets all six fields.
         */
        public WoItemUiState() {
        }

        /**
         * Reads in the order writeToParcel below writes: id, asset id, asset name, task id, task
         * name, description.
         */
        private WoItemUiState(ParcelReader reader) {
            _id = reader.readInt();
            _assetId = reader.readInt();
            _assetName = reader.readString();
            _taskId = reader.readInt();
            _taskName = reader.readString();
            _description = reader.readString();
        }

        public int getAssetId() {
            return _assetId;
        }

        public String getAssetName() {
            return _assetName;
        }

        public String getDescription() {
            return _description;
        }

        public int getId() {
            return _id;
        }

        /**
         * Builds a new TaskSearchItem from the stored id and name on each call; nothing is cached.
         */
        public TaskSearchItem getTask() {
            return TaskSearchItem.createDefaultTaskItem(_taskId, _taskName);
        }

        public int getTaskId() {
            return _taskId;
        }

        public String getTaskName() {
            return _taskName;
        }

        @Override
        public void updateFromJson(JsonNodeParser parser) {
            _id = parser.getInteger("id");
            _assetId = parser.getInteger("assetId");
            _assetName = parser.getString("assetName");
            _taskId = parser.getInteger("taskId");
            _taskName = parser.getString("taskName");
            // Stored as the description but read from "taskDescription", matching the key
            // fillRequest writes.
            _description = parser.getString("taskDescription");
        }

        /**
         * Must stay in step with the reading constructor above.
         */
        @Override
        public void writeToParcel(ParcelWriter writer) {
            writer.writeInt(_id);
            writer.writeInt(_assetId);
            writer.writeString(_assetName);
            writer.writeInt(_taskId);
            writer.writeString(_taskName);
            writer.writeString(_description);
        }
    }

}
