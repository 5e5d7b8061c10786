/*
 * Scopes a message filter to a single actor by its id and type. The pair goes to a parcel in the
 * same order the private reader constructor reads it back, and goes to JSON only when the id is
 * positive.
 */
package com.mibetro.customerportal.filters;

import com.mibetro.common.core.BaseContext;
import com.mibetro.common.filters.MessageFilter;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.corrigonet.data.ActorType;
import com.mibetro.customerportal.network.json.JsonNodeWriter;

public class FilterByActorScope implements MessageFilter {
    public FilterByActorScope(int actorId, ActorType actorType) {
        _actorId = actorId;
        _actorType = actorType;
    }

    private FilterByActorScope(ParcelReader reader) {
        _actorId = reader.readInt();
        _actorType = (ActorType)reader.readSerializable();
    }

    @Override
    public void toJson(BaseContext context, JsonNodeWriter writer) {
        // A zero or negative id writes no scope fields, and in that case the actor type is never
        // read.
        if (_actorId > 0) {
            writer.put("scopeActorId", _actorId);
            writer.put("scopeActorTypeId", _actorType.toInt());
        }
    }

    @Override
    public void writeToParcel(ParcelWriter writer) {
        // The order here must stay int first, then the serializable type, to match the private
        // ParcelReader constructor.
        writer.writeInt(_actorId);
        writer.writeSerializable(_actorType);
    }

    private final int _actorId;
    private final ActorType _actorType;
}
