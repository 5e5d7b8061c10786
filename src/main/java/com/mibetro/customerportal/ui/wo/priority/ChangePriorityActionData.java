/*
 * Holds the state of one work-order priority change as it passes between screens. It has fixed
 * identity fields (mode, result handler, work-order id, concurrency id, starting priority) and
 * three editable choices: new priority, emergency category and comment. It is written to a parcel
 * and read back in one fixed field order. The copy constructor lets a screen build a changed
 * snapshot without altering the instance it holds. Escalation and de-escalation are decided only
 * by the emergency flag of the starting priority against a candidate.
 */
package com.mibetro.customerportal.ui.wo.priority;

import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.corrigonet.staticdata.EmergencyCategory;
import com.mibetro.corrigonet.staticdata.Priority;
import com.mibetro.customerportal.ui.wo.ChangePriorityResultHandler;

public class ChangePriorityActionData implements MibetroParcelable {

  private final ActionMode _actionMode;
  private final ChangePriorityResultHandler _resultHandler;

  private final int _woId;
  private final int _woConcurrencyId;
  private final Priority _currentPriority;

  private Priority _updatedPriority;
  private EmergencyCategory _emergencyCategory;
  private String _comment;

  /**
   * Reads fields in exactly the order writeToParcel writes them; changing one side without the
   * other misaligns every field after the change.
   */
  public ChangePriorityActionData(ParcelReader reader) {
    _actionMode = reader.readSerializable();
    _resultHandler = reader.readMibetroParcelable();
    _woId = reader.readInt();
    _woConcurrencyId = reader.readInt();
    _currentPriority = reader.readMibetroParcelable();
    _updatedPriority = reader.readMibetroParcelable();
    _emergencyCategory = reader.readMibetroParcelable();
    _comment = reader.readString();
  }

  /**
   * Updated priority, emergency category and comment stay null until their setters are called.
   */
  public ChangePriorityActionData(ActionMode actionMode, ChangePriorityResultHandler resultHandler, int woId, int woConcurrencyId,
                                  Priority currentPriority) {
    _actionMode = actionMode;
    _resultHandler = resultHandler;
    _woId = woId;
    _woConcurrencyId = woConcurrencyId;
    _currentPriority = currentPriority;
  }

  /**
   * Copies references, so the copy shares the handler, priority and category objects with the
   * source, but setters on the copy leave the source's fields unchanged.
   */
  public ChangePriorityActionData(ChangePriorityActionData other) {
    _actionMode = other._actionMode;
    _resultHandler = other._resultHandler;
    _woId = other._woId;
    _woConcurrencyId = other._woConcurrencyId;
    _currentPriority = other._currentPriority;
    _updatedPriority = other._updatedPriority;
    _emergencyCategory = other._emergencyCategory;
    _comment = other._comment;
  }

  public ActionMode getActionMode() {
    return _actionMode;
  }

  public String getComment() {
    return _comment;
  }

  public Priority getCurrentPriority() {
    return _currentPriority;
  }

  public EmergencyCategory getEmergencyCategory() {
    return _emergencyCategory;
  }

  /**
   * Gives 0 when no category is set, otherwise the category's server id.
   */
  public int getEmergencyCategoryId() {
    return _emergencyCategory != null ? _emergencyCategory.getServerId() : 0;
  }

  public ChangePriorityResultHandler getResultHandler() {
    return _resultHandler;
  }

  public Priority getUpdatedPriority() {
    return _updatedPriority;
  }

  public int getWoConcurrencyId() {
    return _woConcurrencyId;
  }

  public int getWoId() {
    return _woId;
  }

  /**
   * True only for emergency to non-emergency; for example an emergency current priority with a
   * non-emergency candidate gives true, and two emergency priorities give false.
   */
  public boolean isDeEscalation(Priority updatedPriority) {
    return _currentPriority.isEmergency() && !updatedPriority.isEmergency();
  }

  /**
   * True only for non-emergency to emergency, the mirror of isDeEscalation.
   */
  public boolean isEscalation(Priority updatedPriority) {
    return !_currentPriority.isEmergency() && updatedPriority.isEmergency();
  }

  /**
   * An escalation keeps the category and drops the comment, and every other change keeps the
   * comment and drops the category, the same split UIDataHolder uses for field availability.
   */
  public void normalizeFieldsDependantOnUpdatedPriority() {
    if (isEscalation(_updatedPriority)) {
      _comment = null;
    } else {
      _emergencyCategory = null;
    }
  }

  public void setComment(String comment) {
    _comment = comment;
  }

  public void setEmergencyCategory(EmergencyCategory emergencyCategory) {
    _emergencyCategory = emergencyCategory;
  }

  public void setUpdatedPriority(Priority updatedPriority) {
    _updatedPriority = updatedPriority;
  }


  public enum ActionMode {
    UNKNOWN,
    CREATE_WO,
    WO_TIMELINE
  }
  
  /**
   * Field order must match the ParcelReader constructor.
   */
  @Override
  public void writeToParcel(ParcelWriter writer) {
    writer.writeSerializable(_actionMode);
    writer.writeMibetroParcelable(_resultHandler);
    writer.writeInt(_woId);
    writer.writeInt(_woConcurrencyId);
    writer.writeMibetroParcelable(_currentPriority);
    writer.writeMibetroParcelable(_updatedPriority);
    writer.writeMibetroParcelable(_emergencyCategory);
    writer.writeString(_comment);
  }
}
