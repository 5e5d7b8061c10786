/*
 * Pairs a run flag id with a work order command, fills the pair from JSON and copies it through a
 * parcel. WoTimeline matches its own run flag id against these pairs and looks up commands by
 * value.
 */
package com.mibetro.customerportal.ui.wo;

import com.mibetro.common.messages.OnlineListDataObject;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.customerportal.network.json.JsonNodeParser;

public class WoTimelineCommand implements OnlineListDataObject {

	private int _runFlagId;
	private WoCommand _woCommand;
	
	public WoTimelineCommand() {
	}
	
	public int getRunFlagId() {
		return _runFlagId;
	}
	
	public WoCommand getWoCommand() {
		return _woCommand;
	}

	@Override
	public void updateFromJson(JsonNodeParser jnp) {
		// A missing "attentionFlag" gives 0; this is the value WoTimeline compares with its own
		// run flag id.
		_runFlagId = jnp.getInteger("attentionFlag", 0);
		_woCommand = WoCommand.fromInt(jnp.getInteger("woCommandId"));
		
	}

	@Override
	public void writeToParcel(ParcelWriter out) {
		out.writeInt(_runFlagId);
		out.writeSerializable(_woCommand);
	}
	
	/**
	 * Reads the id and then the command, in the same order writeToParcel writes them.
	 */
	public WoTimelineCommand(ParcelReader in) {
		_runFlagId = in.readInt();
        _woCommand = (WoCommand) in.readSerializable();
	}
}
