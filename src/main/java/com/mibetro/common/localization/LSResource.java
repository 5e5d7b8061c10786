/*
 * Renders an Android string resource with optional replacements. A label from the server's static
 * data cache can override the bundled text, and a preference can wrap the non-empty result in
 * brackets.
 */
package com.mibetro.common.localization;

import android.content.Context;

import com.mibetro.common.utils.tools.StringTools;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.corrigonet.staticdata.StaticDataCache;
import com.mibetro.corrigonet.staticdata.UiLabel;
import com.mibetro.customerportal.localization.UiLabelRegistry;

import java.io.Serializable;

class LSResource extends LS {

    private static final long serialVersionUID = 1397174893046551841L;

    private final int _stringResId;
    private final Serializable[] _replacements;

    public LSResource(int stringResId, Serializable... replacements) {
        StringFormatter.checkReplacements(replacements);
        _stringResId = stringResId;
        _replacements = replacements;
    }

    /**
     * First looks up the resource id's server key in UiLabelRegistry, then that key's UiLabel in
     * the static data cache. When there is a key, a cache and a label, the label's value is used;
     * otherwise the bundled context.getString(_stringResId) is used.
     */
    private String getFormatString(Context context) {
        final StaticDataCache cache = ((MibetroContext)context.getApplicationContext()).getStaticDataCache();
        final String serverKey = UiLabelRegistry.getInstance().getUiLabelServerKey(_stringResId);
        // A null server key or a null cache skips straight to the bundled resource string.
        if (serverKey != null && cache != null) {
            final UiLabel uiLabel = cache.getUiLabels().get(serverKey);
            if (uiLabel != null) {
                return uiLabel.getValue();
            }
        }
        return context.getString(_stringResId);
    }

    @Override
    public boolean isEmpty(Context context) {
        // Judged on the fully rendered text, so the result can change with server labels and
        // replacements.
        return StringTools.isEmpty(toString(context));
    }

    @Override
    public String toDebugString() {
        final StringBuilder buff = new StringBuilder();
        buff.append("(");
        buff.append("ResId=");
        buff.append(_stringResId);
        if(_replacements.length > 0) {
            buff.append(", ");
            buff.append(StringFormatter.convertReplacementsToDebugString(_replacements));
        }
        buff.append(")");
        return buff.toString();
    }

    @Override
    public String toString(Context context) {
        String resStr = StringFormatter.formatString(context, getFormatString(context), _replacements);
        // An empty result returns before the bracket step, so it never becomes "[]" and isEmpty
        // still reports true.
        if (StringTools.isEmpty(resStr)) return resStr;
        // When the isShowLocalizedStrings preference is on, "Save" is shown as "[Save]", which
        // marks text that came through a resource.
        return ((MibetroContext)context.getApplicationContext()).getPrefManager().isShowLocalizedStrings() ? "[" + resStr + "]" : resStr;
    }
}
