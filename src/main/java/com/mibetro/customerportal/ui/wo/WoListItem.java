/*
 * Holds one work order row from an online list. It is filled either from a server JSON node via
 * updateFromJson or from a parcel via the ParcelReader constructor, and writeToParcel writes it
 * back out. Most getters return stored values. A few derive display state from the status and the
 * current timeline step: completion fraction, tint colour and the needs-attention flag. The run
 * flag name and the needs-attention check need a BaseContext to resolve text and read the server
 * version.
 */
package com.mibetro.customerportal.ui.wo;

import com.mibetro.common.Tools;
import com.mibetro.common.core.BaseContext;
import com.mibetro.common.messages.BaseOnlineListDataObject;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.corrigonet.jcservice.ServerVersionHelper;
import com.mibetro.corrigonet.locale.DateWithTimezone;
import com.mibetro.corrigonet.staticdata.ThemeSettings;
import com.mibetro.customerportal.R;
import com.mibetro.customerportal.network.json.JsonNodeParser;
import com.mibetro.customerportal.ui.wo.timeline.RunFlagNameHelper;

import java.util.List;

public class WoListItem extends BaseOnlineListDataObject {
    private String _woNumber;
    private WoType _woType;
    private WoTimelineStepType _currentTimeLineStepType;
    private WoStatus _woStatus;
    private String _woStatusName;
    private int _runFlagId;
    private String _runFlagName;
    private String _workZoneName;
    private String _assetName;
    private String _taskName;
    private boolean _isMultiItem;
    private String _assigneeName;
    private DateWithTimezone _dateCreated;
    private DateWithTimezone _dateDue;
    private DateWithTimezone _dateStart;
    private String _description;
    private boolean _isRunFlagNotified;

    public WoListItem() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, after the base class has read
     * its own part. Adding, removing or reordering a field on one side without the other shifts
     * every later read.
     */
    public WoListItem(ParcelReader reader) {
        super(reader);
        _woNumber = reader.readString();
        _woType = (WoType)reader.readSerializable();
        _currentTimeLineStepType = (WoTimelineStepType)reader.readSerializable();
        _woStatus = (WoStatus)reader.readSerializable();
        _woStatusName = reader.readString();
        _runFlagId = reader.readInt();
        _runFlagName = reader.readString();
        _workZoneName = reader.readString();
        _assetName = reader.readString();
        _taskName = reader.readString();
        _isMultiItem = reader.readBool();
        _assigneeName = reader.readString();
        _dateCreated = reader.readMibetroParcelable();
        _dateDue = reader.readMibetroParcelable();
        _dateStart = reader.readMibetroParcelable();
        _description = reader.readString();
        _isRunFlagNotified = reader.readBool();
    }

    public String getAssetName() {
        return _assetName;
    }

    public String getAssigneeName() {
        return _assigneeName;
    }

    /**
     * Returns a 0..1 fraction. Cancelled counts as full and OnHold as empty. Otherwise the result
     * is the 1-based position of the current step among the enabled, sorted steps divided by their
     * count. For example, with 4 enabled steps and the current step at index 1, the result is 2/4
     * = 0.5. A step that is not in the enabled list also gives 1.
     */
    public float getCompletionPercentage(ThemeSettings themeSettings) {
        if (_woStatus == WoStatus.Cancelled) {
            return 1f;
        }
        if (_woStatus == WoStatus.OnHold) {
            return 0f;
        }

        List<WoTimelineStepType> timelineSteps = WoTimelineStepType.getAllEnabledStepTypesSorted(themeSettings);
        if (timelineSteps.contains(_currentTimeLineStepType)) {
            return (timelineSteps.indexOf(_currentTimeLineStepType) + 1) / (float)timelineSteps.size();
        }

        return 1f;
    }

    public WoTimelineStepType getCurrentTimeLineStepType() {
        return _currentTimeLineStepType;
    }

    public DateWithTimezone getDateCreated() {
        return _dateCreated;
    }

    public DateWithTimezone getDateDue() {
        return _dateDue;
    }

    public DateWithTimezone getDateStart() {
        return _dateStart;
    }

    public String getDescription() {
        return _description;
    }

    @Override
    public String getIdAttribute() {
        return "workOrderId";
    }

    public int getRunFlagId() {
        return _runFlagId;
    }

    /**
     * The stored id and server-sent name both go to RunFlagNameHelper, and its result is turned
     * into display text through context.getString.
     */
    public String getRunFlagName(BaseContext context) {
        return context.getString(RunFlagNameHelper.getRunFlagName(_runFlagId, _runFlagName));
    }

    public String getTaskName() {
        return _taskName;
    }

    /**
     * Cancelled and OnHold get fixed colours whatever the step is. Every other status takes its
     * colour from the current timeline step.
     */
    public int getTintColorResId() {
        if (_woStatus == WoStatus.Cancelled) {
            return R.color.clrInactiveUi;
        }
        if (_woStatus == WoStatus.OnHold) {
            return R.color.clrPrimary;
        }

        return _currentTimeLineStepType.getTintColorResId();
    }

    public String getWoNumber() {
        return _woNumber;
    }

    public WoStatus getWoStatus() {
        return _woStatus;
    }

    public String getWoStatusName() {
        return _woStatusName;
    }

    public String getWorkZoneName() {
        return _workZoneName;
    }

    public boolean isMultiItem() {
        return _isMultiItem;
    }



    /**
     * When the server version supports it, the server's own notified flag decides. On older
     * servers the item counts as needing attention if it has any positive run flag id or a
     * non-empty resolved run flag name.
     */
    public boolean isNeedsAttention(BaseContext context) {
        if (ServerVersionHelper.isWoListRunFlagNotifiedFlagSupported(context.getUserData())) {
            return _isRunFlagNotified;
        }
        return _runFlagId > 0 || !Tools.isEmpty(getRunFlagName(context));
    }

    @Override
    public void updateFromJson(JsonNodeParser json) {
        super.updateFromJson(json);
        // Several JSON keys differ from the field names. communityName fills the work zone,
        // taskComment fills the description, and isMultyItem is read with that exact spelling.
        _woNumber = json.getString("workOrderNumber");
        _woType = WoType.fromInt(json.getInteger("woTypeId"));
        _currentTimeLineStepType = WoTimelineStepType.fromInt(json.getInteger("currentStepId"));
        _woStatus = WoStatus.fromInt(json.getInteger("woStatusId"));
        _woStatusName = json.getString("woStatusName");
        _runFlagId = json.getInteger("runFlagId");
        _runFlagName = json.getString("runFlagName");
        _workZoneName = json.getString("communityName");
        _assetName = json.getString("assetName");
        _taskName = json.getString("taskName");
        _isMultiItem = json.getBoolean("isMultyItem");
        _assigneeName = json.getString("assigneeName");

        // tzName names the JSON attribute that carries the IANA zone for the dates below; it is
        // not a zone itself. Due and start dates pass 0L as the value for a missing date, while
        // the creation date uses the default overload.
        String tzName = "timeZoneIanaName";
        _dateCreated = json.getDateWithTimezone("dtCreation", tzName);
        _dateDue = json.getDateWithTimezone("dtDue", 0L, tzName);
        _dateStart = json.getDateWithTimezone("dtStart", 0L, tzName);

        _description = json.getString("taskComment");
        // Older servers that do not send this key leave the flag false. isNeedsAttention then
        // falls back to the run flag check.
        _isRunFlagNotified = json.getBoolean("isRunFlagCommandAvailable", false);
    }

    @Override
    public void writeToParcel(ParcelWriter writer) {
        super.writeToParcel(writer);
        writer.writeString(_woNumber);
        writer.writeSerializable(_woType);
        writer.writeSerializable(_currentTimeLineStepType);
        writer.writeSerializable(_woStatus);
        writer.writeString(_woStatusName);
        writer.writeInt(_runFlagId);
        writer.writeString(_runFlagName);
        writer.writeString(_workZoneName);
        writer.writeString(_assetName);
        writer.writeString(_taskName);
        writer.writeBool(_isMultiItem);
        writer.writeString(_assigneeName);
        writer.writeMibetroParcelable(_dateCreated);
        writer.writeMibetroParcelable(_dateDue);
        writer.writeMibetroParcelable(_dateStart);
        writer.writeString(_description);
        writer.writeBool(_isRunFlagNotified);
    }
}
