/*
 * Formats a work order's due date and returns it in the attention color when the date has passed
 * and the status is not terminal. Otherwise it returns the plain localized date string.
 */
package com.mibetro.customerportal.ui.wo;

import androidx.core.content.ContextCompat;

import com.mibetro.common.CurrentTimeProvider;
import com.mibetro.common.core.BaseContext;
import com.mibetro.common.localization.LS;
import com.mibetro.common.utils.tools.DateTools;
import com.mibetro.common.utils.tools.StringTools;
import com.mibetro.corrigonet.locale.DateWithTimezone;
import com.mibetro.customerportal.R;

public final class DueDateHelper {
  private DueDateHelper() {
  }

  public static CharSequence getColoredDueDate(BaseContext context, DateWithTimezone dateWithTimezone, WoStatus status) {
    // The date counts as expired only when all three checks pass. A terminal status or an empty
    // date always gives plain text, and both sides of the comparison are UTC.
    boolean isExpired = !status.isTerminal() && !dateWithTimezone.isEmpty() &&
        DateTools.isBefore(dateWithTimezone.getDateUtc(), CurrentTimeProvider.currentLocalUtcTime());

    LS dueDateString = DateTools.formatDate(dateWithTimezone);
    // The color is resolved on every call, even when the result ends up uncolored.
    int colorId = ContextCompat.getColor(context.getAndroidContext(), R.color.clrAttention);
    return isExpired ? StringTools.getColoredText(context, dueDateString, colorId) : context.getString(dueDateString);
  }
}
