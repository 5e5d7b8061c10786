/*
 * Filter editor base that reads the server object chosen in the editor screen from the result
 * intent's INTENT_SERVER_OBJ_RESULT extra and sets it as the filter's online parent object. It
 * holds no state, so the parcel constructor reads nothing and writeToParcel writes nothing. The
 * remaining UIFilterEditor methods are left to subclasses.
 */
package com.mibetro.common.ui.filters;

import android.content.Intent;

import com.mibetro.common.messages.BaseOnlineListDataObject;
import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.serialization.IntentHelper;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;

public abstract class SimpleUIFilterEditorByServerParentId implements UIFilterEditor<UIFilterByParentServerId>, MibetroParcelable {
    public static String INTENT_SERVER_OBJ_RESULT = "INTENT_SERVER_OBJ_RESULT";

    public SimpleUIFilterEditorByServerParentId() {
    }
    public SimpleUIFilterEditorByServerParentId(ParcelReader reader) {
    }

    @Override
    public void handleEditResult(UIFilterByParentServerId filter, Intent result) {
        filter.setOnlineParentObject((BaseOnlineListDataObject) IntentHelper.getParcelableExtra(result, INTENT_SERVER_OBJ_RESULT));
    }

    @Override
    public void writeToParcel(ParcelWriter writer) {

    }
}
