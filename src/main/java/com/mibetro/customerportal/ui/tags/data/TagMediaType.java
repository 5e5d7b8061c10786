/*
 * Medium a tag was scanned from, with mappings to the scan-type enum and the server tag-type enum.
 */
package com.mibetro.customerportal.ui.tags.data;

import com.mibetro.customerportal.ui.createwo.ScanTypeId;

public enum TagMediaType
{
    UNKNOWN,
    QR,
    NFC;

    public ScanTypeId toScanTypeId()
    {
        switch (this)
        {
        case QR:
            return ScanTypeId.QR;
        case NFC:
            return ScanTypeId.NFC;
        default:
        case UNKNOWN:
            return ScanTypeId.None;
        }
    }

    public TagServerType toTagServerType()
    {
        switch (this)
        {
        case QR:
            return TagServerType.QR;
        case NFC:
            return TagServerType.NFC;
        // default shares its return with UNKNOWN, so an unmatched constant also maps to
        // TagServerType.UNKNOWN.
        default:
        case UNKNOWN:
            return TagServerType.UNKNOWN;
        }
    }
}
