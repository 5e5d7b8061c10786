/*
 * Concrete warning data with only the inherited dismissed flag, for checks that need no extra
 * warning state.
 */
package com.mibetro.customerportal.ui.checks;

import com.mibetro.common.serialization.ParcelReader;

public class SimpleWarningData extends BaseWarningData {

    //Deserialize constructor
    @SuppressWarnings("UnusedDeclaration")
    private SimpleWarningData(ParcelReader in) {
        super(in);
    }

    public SimpleWarningData() {
        super();
    }


}
