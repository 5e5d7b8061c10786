/*
 * Common contract for request filters: each writes its own attributes into a JSON node and can be
 * parcelled.
 */
package com.mibetro.common.filters;

import com.mibetro.common.core.BaseContext;
import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.customerportal.network.json.JsonNodeWriter;

public interface MessageFilter extends MibetroParcelable {

    void toJson(BaseContext ctx, JsonNodeWriter jsonNodeWriter);

}
