/*
 * Static helpers for the priority screens: one colors a priority's name by whether it is an
 * emergency, and two map an action mode plus theme settings to whether moving into or out of
 * emergency priority is permitted. WoPriorityListActivity feeds those two answers into its data
 * source, which filters the selectable priorities with them.
 */
package com.mibetro.customerportal.ui.wo.priority;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.mibetro.common.core.BaseContext;
import com.mibetro.common.utils.tools.StringTools;
import com.mibetro.corrigonet.staticdata.Priority;
import com.mibetro.corrigonet.staticdata.ThemeSettings;
import com.mibetro.customerportal.R;

public final class PriorityHelper {
	private PriorityHelper() {}

	/**
	 * Emergency priorities get clrAttention, and every other priority gets clrNew.
	 */
	private static int getEmergencyColor(final Context androidContext, final Priority priority) {
		return priority.isEmergency() ? ContextCompat.getColor(androidContext, R.color.clrAttention) : ContextCompat.getColor(androidContext,
				R.color.clrNew);
	}

	@NonNull
	public static CharSequence getColoredPriorityName(final BaseContext context, final Priority priority) {
		return StringTools.getColoredText(context, priority.getDisplayableName(), getEmergencyColor(context.getAndroidContext(), priority));
	}

	/**
	 * While creating a work order, escalation follows the emergency-request setting; on the
	 * timeline it follows the escalation setting. Any other action mode throws.
	 */
	public static boolean isWoEscalationAllowed(final ChangePriorityActionData.ActionMode actionMode, final ThemeSettings themeSettings) {
		switch (actionMode) {
			case CREATE_WO: {
				return themeSettings.canCreateEmergencyRequests();
			}
			case WO_TIMELINE: {
				return themeSettings.isWoEscalationAllowed();
			}
			default: {
				throw new IllegalArgumentException("PriorityHelper.isWoEscalationAllowed: The \"actionMode\" parameter has an incorrect value.");
			}
		}
	}

	/**
	 * De-escalation is always allowed while creating a work order; only the timeline mode consults
	 * the theme setting.
	 */
	public static boolean isWoDeEscalationAllowed(final ChangePriorityActionData.ActionMode actionMode, final ThemeSettings themeSettings) {
		switch (actionMode) {
			case CREATE_WO: {
				return true;
			}
			case WO_TIMELINE: {
				return themeSettings.isWoDeEscalationAllowed();
			}
			default: {
				throw new IllegalArgumentException("PriorityHelper.isWoDeEscalationAllowed: The \"actionMode\" parameter has an incorrect value.");
			}
		}
	}
}
