/*
 * A customer group list entry whose fields all come from BaseOnlineListDataObject; it only
 * specifies "title" as its display-name attribute.
 */
package com.mibetro.customerportal.ui.prefs;

import com.mibetro.common.messages.BaseOnlineListDataObject;
import com.mibetro.common.serialization.ParcelReader;

public class CustomerGroup extends BaseOnlineListDataObject {
    public CustomerGroup() {
    }

    private CustomerGroup(ParcelReader r) {
        super(r);
    }

    @Override
    public String getDisplayableNameAttribute() {
        return "title";
    }
}
