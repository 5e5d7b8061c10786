/*
 * Keeps a raw format string and its serializable replacements. They are combined only at render
 * time, when StringFormatter.formatString receives the Context, and emptiness is judged on that
 * formatted output.
 */
package com.mibetro.common.localization;

import android.content.Context;

import com.mibetro.common.utils.tools.StringTools;

import java.io.Serializable;

/**
 * Localized string built from a format string and its replacements.
 */
class LSFormatString extends LS {

    private static final long serialVersionUID = 604819837702737133L;

    private final String _formatString;
    private final Serializable[] _replacements;

    public LSFormatString(String formatString, Serializable... replacements) {
        // Replacements are checked before any field is assigned, so the check runs when the LS is
        // built, not when it is displayed.
        StringFormatter.checkReplacements(replacements);
        _formatString = formatString;
        _replacements = replacements;
    }

    @Override
    public boolean isEmpty(Context context) {
        // Performs a full format call to decide emptiness, so it costs as much as rendering and
        // needs a valid Context.
        return StringTools.isEmpty(toString(context));
    }

    @Override
    public String toDebugString() {
        final StringBuilder buff = new StringBuilder();
        buff.append("(");
        buff.append("`").append(_formatString).append("`");
        // With no replacements, the debug form is just the backticked format string in
        // parentheses, for example (`Total`).
        if(_replacements.length > 0) {
            buff.append(", ");
            buff.append(StringFormatter.convertReplacementsToDebugString(_replacements));
        }
        buff.append(")");
        return buff.toString();
    }

    @Override
    public String toString(Context context) {
        return StringFormatter.formatString(context, _formatString, _replacements);
    }
}
