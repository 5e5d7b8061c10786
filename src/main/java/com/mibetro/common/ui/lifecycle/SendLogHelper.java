/*
 * Starts a LogTask on the given activity, either showing the send chooser directly or, with a
 * navigation target, routing it through compound navigation; LogTask throws when sending logs is
 * not allowed.
 */
package com.mibetro.common.ui.lifecycle;

import com.mibetro.common.ui.core.MibetroActivity;
import com.mibetro.common.ui.delegatedactions.CompoundNavigationTargetBuilder;

public class SendLogHelper {
	public static void sendLog(MibetroActivity activity) {
		sendLogAndNavigateImpl(activity, null);
	}
	public static void sendLogAndNavigate(MibetroActivity activity, CompoundNavigationTargetBuilder navigationTarget) {
		sendLogAndNavigateImpl(activity, navigationTarget);
	}
	private static void sendLogAndNavigateImpl(MibetroActivity activity, CompoundNavigationTargetBuilder navigationTarget) {
		activity.executeTask(new LogTask<MibetroActivity>(activity.getContext(), navigationTarget));
	}
	
}
