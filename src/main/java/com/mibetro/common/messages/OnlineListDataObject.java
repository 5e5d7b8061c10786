/*
 * Contract for list items that can be parcelled and filled from a JSON node; FAKE_ID marks local
 * fake items.
 */
package com.mibetro.common.messages;

import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.customerportal.network.json.JsonNodeParser;

public interface OnlineListDataObject extends MibetroParcelable {
    int FAKE_ID = -1;

    void updateFromJson(JsonNodeParser nodeParser);
}
