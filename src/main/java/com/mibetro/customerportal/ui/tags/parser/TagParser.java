/*
 * Common source for a scanned tag's raw text and its media type.
 */
package com.mibetro.customerportal.ui.tags.parser;

import com.mibetro.customerportal.ui.tags.data.TagMediaType;

public interface TagParser {
	String getPlainTagData();

	TagMediaType getTagMediaType();
}
