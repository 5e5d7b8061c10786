/*
 * Wraps already decoded barcode text as tag data, returning it unchanged and reporting the QR
 * media type.
 */
package com.mibetro.customerportal.ui.tags.parser;

import com.mibetro.customerportal.ui.tags.data.TagMediaType;

public class QrTagParser implements TagParser {
	private final String _barcodeData;

	public QrTagParser(final String barcodeData) {
		_barcodeData = barcodeData;
	}

	@Override
	public String getPlainTagData() {
		return _barcodeData;
	}

	@Override
	public TagMediaType getTagMediaType() {
		return TagMediaType.QR;
	}
}
