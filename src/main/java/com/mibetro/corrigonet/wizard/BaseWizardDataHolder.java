/*
 * Parcelable base for wizard data that carries one configuration object, which is the only field
 * the base writes and reads.
 */
package com.mibetro.corrigonet.wizard;

import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;

public abstract class BaseWizardDataHolder<WizardConfigT extends MibetroParcelable> implements MibetroParcelable {
    private WizardConfigT _config;

    public BaseWizardDataHolder(WizardConfigT config) {
        _config = config;
    }

    public BaseWizardDataHolder(ParcelReader reader) {
        _config = reader.readMibetroParcelable();
    }

    public BaseWizardDataHolder(BaseWizardDataHolder<WizardConfigT> config) {
        // The copy constructor shares the same config object instead of copying it.
        _config = config._config;
    }

    @Override
    public void writeToParcel(ParcelWriter writer) {
        // Subclasses writing more fields must call this first so that the order matches their
        // reader constructor.
        writer.writeMibetroParcelable(_config);
    }

    public WizardConfigT getConfig() {
        return _config;
    }

    public void setConfig(WizardConfigT config) {
        _config = config;
    }
}
