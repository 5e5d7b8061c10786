package com.mibetro.common.ui;

import com.mibetro.common.utils.UniqueIdGenerator;

/**
Here are standard request codes (well, maybe "unique id codes" in this case) for activities (UI) in this system.
All these codes should be unique within a whole application
*/
public class CommonRequestCodes {
	/**
	 * Values come from the global generator when this class initializes, so code should refer to
	 * these constants rather than their numbers.
	 */
	public static final int ONLINE_SELECTION_LIST_MODEL_LIST = UniqueIdGenerator.generateNextGlobalId();
	public static final int ONLINE_SELECTION_LIST_MODEL_FILTER = UniqueIdGenerator.generateNextGlobalId();
	public static final int ONLINE_LIST_FILTER = UniqueIdGenerator.generateNextGlobalId();
	public static final int START_ACTIVITY_FAKE_REQUEST_CODE = UniqueIdGenerator.generateNextGlobalId();
}
