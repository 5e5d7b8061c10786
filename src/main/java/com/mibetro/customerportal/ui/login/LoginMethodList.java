/*
 * Keeps the data holders of the supported methods in display order, with the first treated as
 * preferred. Selecting a method moves it to the front, and the order survives parceling.
 */
package com.mibetro.customerportal.ui.login;

import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class LoginMethodList implements MibetroParcelable {

    protected final LinkedList<LoginMethodDataHolder> _list;

    public LoginMethodList(ParcelReader parcelReader) {
        _list = new LinkedList<>(parcelReader.<LoginMethodDataHolder>readTypedList());
    }

    /**
     * Every holder shares this one loginContext instance. Its company info must be set, because
     * getSupportedMethods reads the default method from it.
     */
    public LoginMethodList(LoginContext loginContext) {
        _list = new LinkedList<>();
        final List<LoginMethod> supportedMethods = LoginMethod.getSupportedMethods(loginContext.getCompanyInfo());
        for (final LoginMethod loginMethod : supportedMethods) {
            _list.add(LoginMethodDataHolder.getInstance(loginMethod, loginContext));
        }
    }

    /**
     * Read-only view over the live list, so later reordering shows through it.
     */
    public List<LoginMethodDataHolder> getMethods() {
        return Collections.unmodifiableList(_list);
    }

    /**
     * Never empty when built from a context, since getSupportedMethods falls back to CREDENTIALS.
     * On an empty list, get(0) throws IndexOutOfBoundsException.
     */
    public LoginMethodDataHolder getPreferredMethod() {
        return _list.get(0);
    }

    public int indexOf(LoginMethodDataHolder method) {
        return _list.indexOf(method);
    }

    /**
     * Moves the chosen holder to the head. For example, [CREDENTIALS, SSO, TOKEN] with position 2
     * becomes [TOKEN, CREDENTIALS, SSO], so the selected holder becomes the preferred one.
     */
    public void onSelectMethod(int position) {
        final LoginMethodDataHolder method = _list.get(position);
        _list.remove(method);
        _list.push(method);
    }

    @Override
    public void writeToParcel(ParcelWriter parcel) {
        parcel.writeTypedList(_list);
    }
}
