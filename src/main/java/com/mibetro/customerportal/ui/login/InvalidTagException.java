/*
 * Checked exception carrying the rejected tag data and the tag's origin, so whoever catches it can
 * read both.
 */
package com.mibetro.customerportal.ui.login;

import com.mibetro.customerportal.ui.tags.data.TagOrigin;

public class InvalidTagException extends Exception {
    private final String _tagData;
    private final TagOrigin _tagOrigin;

    public InvalidTagException(String tagData, TagOrigin tagOrigin) {
        _tagData = tagData;
        _tagOrigin = tagOrigin;
    }

    public String getTagData() {
        return _tagData;
    }

    public TagOrigin getTagOrigin() {
        return _tagOrigin;
    }
}
