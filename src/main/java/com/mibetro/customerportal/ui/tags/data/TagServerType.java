/*
 * Tag type as sent to the server, with each constant holding its wire string. UNKNOWN holds null,
 * so getValue may return null.
 */
package com.mibetro.customerportal.ui.tags.data;

import org.jetbrains.annotations.Nullable;

public enum TagServerType
{
    UNKNOWN(null),
    QR("QR"),
    NFC("NFC"),
    LEGACY("legacy");

    private final String _value;

    TagServerType(final String value)
    {
        _value = value;
    }

    @Nullable
    public String getValue()
    {
        return _value;
    }
}
