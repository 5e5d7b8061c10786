/*
 * Holds the settings and progress flags that CreateWoWizard reads while it runs, as a
 * CreateWoWizard.Config. Every setting is a mutable field with a plain getter and setter, except
 * the source activity class, which is fixed when the object is built. The public constructor turns
 * asset auto-disambiguation on and takes the drill-down flag from its caller; the other flags
 * start false and both default priorities start null. writeToParcel and the private reader
 * constructor save and restore every field in one shared order.
 */
package com.mibetro.customerportal.ui.createwo;

import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.corrigonet.staticdata.Priority;

public class CreateWoConfig implements CreateWoWizard.Config {
    private final Class<? extends BaseActivity> _sourceActivityClass;
    /**
     * Not set where it is declared: the public constructor sets it to true, and the reader
     * constructor takes it from the parcel.
     */
    private boolean _isAutoDisambiguateAsset;
    private boolean _isDrillDownWizard = false;
    private boolean _isWizardFinished = false;
    private boolean _isEmergencyWarningDismissedByUser = false;
    private boolean _canCancelItem = false;
    private boolean _isAddItemScenario = false;
    /**
     * Both default priorities stay null until their setters are called or a parcel supplies them.
     */
    private Priority _defaultEscalationPriority;
    private Priority _defaultDeEscalationPriority;
    private boolean _isEditDescriptionScenario = false;




    public CreateWoConfig(Class<? extends BaseActivity> sourceActivityClass,
                          boolean isDrillDownWizard) {
        // Only the source class and the drill-down flag come from the caller here; every other
        // flag keeps its default until a setter changes it.
        super();
        _isAutoDisambiguateAsset = true;
        _sourceActivityClass = sourceActivityClass;
        _isDrillDownWizard = isDrillDownWizard;
    }

    @Override
    public void setDefaultDeEscalationPriority(Priority priority) {
        _defaultDeEscalationPriority = priority;
    }

    @Override
    public Priority getDefaultDeEscalationPriority() {
        return _defaultDeEscalationPriority;
    }

    @Override
    public void setDefaultEscalationPriority(Priority priority) {
        _defaultEscalationPriority = priority;
    }

    @Override
    public Priority getDefaultEscalationPriority() {
        return _defaultEscalationPriority;
    }

    @Override
    public Class<? extends BaseActivity> getSourceActivityClass() {
        return _sourceActivityClass;
    }

    @Override
    public boolean isDrillDownWizard() {
        return _isDrillDownWizard;
    }


    @Override
    public boolean isWizardFinished() {
        return _isWizardFinished;
    }

    @Override
    public void setEditDescriptionScenario(boolean isEditDescriptionScenario) {
        _isEditDescriptionScenario = isEditDescriptionScenario;
    }

    @Override
    public boolean isEditDescriptionScenario() {
        return _isEditDescriptionScenario;
    }



    @Override
    public boolean isAutoDisambiguateAsset() {
        return _isAutoDisambiguateAsset;
    }

    @Override
    public boolean isEmergencyWarningDismissedByUser() {
        return _isEmergencyWarningDismissedByUser;
    }

    @Override
    public boolean isCanCancelItem() {
        return _canCancelItem;
    }

    @Override
    public boolean isAddItemScenario() {
        return _isAddItemScenario;
    }


    @Override
    public void setWizardFinished(boolean isWizardFinished) {
        _isWizardFinished = isWizardFinished;
    }

    @Override
    public void setDrillDownWizard(boolean isDrillDownWizard) {
        _isDrillDownWizard = isDrillDownWizard;
    }

    @Override
    public void setEmergencyWarningDismissedByUser(boolean isEmergencyWarningDismissedByUser) {
        _isEmergencyWarningDismissedByUser = isEmergencyWarningDismissedByUser;
    }

    @Override
    public void setAutoDisambiguateAsset(boolean isAutoDisambiguateAsset) {
        _isAutoDisambiguateAsset = isAutoDisambiguateAsset;
    }

    @Override
    public void setCanCancelItem(boolean canCancelItem) {
        _canCancelItem = canCancelItem;
    }

    @Override
    public void setAddItemScenario(boolean isAddItemScenario) {
        _isAddItemScenario = isAddItemScenario;
    }

    /**
     * The write order is the source class, six booleans (auto-disambiguate, finished, drill-down,
     * emergency warning, can cancel, add item), the two priorities, then the edit-description
     * flag. This order must match the reader constructor exactly.
     */
    @Override
    public void writeToParcel(ParcelWriter writer) {
        writer.writeSerializable(_sourceActivityClass);
        writer.writeBool(_isAutoDisambiguateAsset);
        writer.writeBool(_isWizardFinished);
        writer.writeBool(_isDrillDownWizard);
        writer.writeBool(_isEmergencyWarningDismissedByUser);
        writer.writeBool(_canCancelItem);
        writer.writeBool(_isAddItemScenario);
        writer.writeMibetroParcelable(_defaultEscalationPriority);
        writer.writeMibetroParcelable(_defaultDeEscalationPriority);
        writer.writeBool(_isEditDescriptionScenario);
    }

    /**
     * Reads the fields in the same order writeToParcel writes them. A field added to one method
     * must be added at the same position in the other, or every later read picks up the wrong
     * value.
     */
    private CreateWoConfig(ParcelReader reader) {
        // The class object comes back through Java serialization, so this cast is unchecked.
        _sourceActivityClass = (Class<? extends BaseActivity>) reader.readSerializable();
        _isAutoDisambiguateAsset = reader.readBool();
        _isWizardFinished = reader.readBool();
        _isDrillDownWizard = reader.readBool();
        _isEmergencyWarningDismissedByUser = reader.readBool();
        _canCancelItem = reader.readBool();
        _isAddItemScenario = reader.readBool();
        _defaultEscalationPriority = reader.readMibetroParcelable();
        _defaultDeEscalationPriority = reader.readMibetroParcelable();
        _isEditDescriptionScenario = reader.readBool();
    }



}
