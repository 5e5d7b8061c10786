/*
 * Drives the UI of one login method inside LoginStep2Activity. createUi and fillDataHolder branch
 * on the primary flag, and onSave runs fill, validate and save in that order.
 */
package com.mibetro.customerportal.ui.login;

import android.view.ViewGroup;

abstract public class LoginMethodHandler<DataHolderT extends LoginMethodDataHolder> {

    private final LoginStep2Activity _activity;
    private final DataHolderT _dataHolder;
    private final boolean _isPrimary;

    public LoginMethodHandler(LoginStep2Activity activity, DataHolderT dataHolder, boolean isPrimary) {
        _activity = activity;
        _dataHolder = dataHolder;
        _isPrimary = isPrimary;
    }

    abstract public void createPrimaryUi(ViewGroup container);

    abstract public void createSecondaryUi(ViewGroup container, CompanyInfo companyInfo);

    public final void createUi(ViewGroup container, CompanyInfo companyInfo) {
        if (_isPrimary) {
            createPrimaryUi(container);
        }
        else {
            createSecondaryUi(container, companyInfo);
        }
    }

    abstract public void fillDataHolder(DataHolderT dataHolder);

    /**
     * A secondary handler never copies its input, so the holder keeps whatever it already
     * contained.
     */
    public final void fillDataHolder() {
        if (_isPrimary) {
            fillDataHolder(_dataHolder);
        }
    }

    /**
     * Accepts every holder by default. An override can show errors and return false to stop
     * saveImpl.
     */
    public boolean fillValidationUi(DataHolderT dataHolder) {
        return true;
    }

    public LoginStep2Activity getActivity() {
        return _activity;
    }

    public DataHolderT getDataHolder() {
        return _dataHolder;
    }

    /**
     * Filling must come first so that validation and saving see the current input.
     */
    final public void onSave() {
        fillDataHolder();
        if (fillValidationUi(_dataHolder)) {
            saveImpl(_dataHolder);
        }
    }

    abstract public void saveImpl(DataHolderT dataHolder);
}
