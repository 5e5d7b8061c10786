/*
 * Builds the text shown for a work order's assignee and the error text for a provider without a
 * required COI, treating assignee id 0 as unassigned. The name overloads share one private lookup,
 * and the timeline variant may append a tappable phone number when theme settings allow it.
 */
package com.mibetro.customerportal.ui.wo.assignee;

import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.text.style.URLSpan;

import com.mibetro.common.Tools;
import com.mibetro.common.core.BaseContext;
import com.mibetro.common.localization.LS;
import com.mibetro.common.utils.tools.StringTools;
import com.mibetro.common.utils.tools.Validation;
import com.mibetro.customerportal.R;
import com.mibetro.customerportal.ui.createwo.WoUiState;
import com.mibetro.customerportal.ui.wo.WoTimeline;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AssigneeHelper {

    public static LS getAssigneeMissingCOIErrorMessage(Assignee assignee) {
        // Two paragraphs separated by a blank line: the selected-provider label with the
        // assignee's name, then the missing-COI message.
        List<LS> errors = new ArrayList<>();
        errors.add(LS.fromFormatString("{0}: {1}", LS.fromResId(R.string.Wo_CellTitle_SelectedProvider), assignee.getDisplayableName()));
        errors.add(LS.fromResId(R.string.Wo_DlgMsg_MissingCOIError));

        return LS.join(LS.NEW_LINE_NEW_LINE, errors);
    }

    private static LS getAssigneeName(int assigneeId, String assigneeName) {
        // Id 0 yields the localized Unassigned text and ignores assigneeName.
        return isUnassigned(assigneeId)
            ? LS.fromResId(R.string.Wo_CellValue_Unassigned)
            : LS.fromString(assigneeName);
    }

    public static CharSequence getAssigneeName(BaseContext context, WoUiState woState) {
        return context.getString(getAssigneeName(woState.getAssigneeId(), woState.getAssigneeName()));
    }

    public static CharSequence getAssigneeName(BaseContext context, WoTimeline wo) {
        String assigneeNameText = context.getString(getAssigneeName(wo.getAssigneeId(), wo.getAssigneeName()));
        String assigneePhone = wo.getAssigneePhone();
        // The phone line is added only when the theme enables contact info and a phone exists;
        // otherwise the plain name string is returned.
        if (context.getThemeSettings().isDisplayAssigneeContactInfo() && !Tools.isEmpty(assigneePhone)) {
            String fullText = StringTools.joinCollection(Arrays.asList(assigneeNameText, assigneePhone), "\n");
            // The +1 skips the newline joined in between. For name "Ann" and phone "555-1234", the
            // phone spans 4 to 12 in the 12-character text, and the name style covers 0 to 4,
            // including the newline.
            int phoneTextStart = assigneeNameText.length() + 1;
            int phoneTextEnd = phoneTextStart + assigneePhone.length();
            SpannableString result = new SpannableString(fullText);
            result.setSpan(new TextAppearanceSpan(context.getAndroidContext(), R.style.Text1_clrStandard), 0, phoneTextStart, 0);
            result.setSpan(new TextAppearanceSpan(context.getAndroidContext(), R.style.Subhead2_clrStandard), phoneTextStart, phoneTextEnd, 0);
            // The dial link keeps digits only, so "555-1234" becomes tel:5551234, while the
            // visible text keeps its punctuation.
            result.setSpan(new URLSpan("tel:" + Validation.stripNonDigits(assigneePhone)), phoneTextStart, phoneTextEnd, 0);
            return result;
        }
        else {
            return assigneeNameText;
        }
    }

    private static boolean isUnassigned(int assigneeId) {
        return 0 == assigneeId;
    }

    public static boolean isUnassigned(WoUiState woState) {
        return isUnassigned(woState.getAssigneeId());
    }

    public static boolean isUnassigned(WoTimeline wo) {
        return isUnassigned(wo.getAssigneeId());
    }
}
