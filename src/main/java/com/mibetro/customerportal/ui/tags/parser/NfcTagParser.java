/*
 * Reads tag text from an NFC tag's cached NDEF message, returning the first record that gives a
 * URI or, failing that, decodes as an NDEF text record. A tag without NDEF support, without a
 * cached message or without a usable record gives null. The media type is always NFC.
 */
package com.mibetro.customerportal.ui.tags.parser;

import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.Tag;
import android.nfc.tech.Ndef;

import com.mibetro.customerportal.ui.tags.data.TagMediaType;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public class NfcTagParser implements TagParser {
	@SuppressWarnings({"UnusedDeclaration"})
	private static final String TAG = "NfcTagParser";

	private final Tag _tag;

	public NfcTagParser(final Tag tag) {
		_tag = tag;
	}

	/**
	 * Only well-known-type text records are decoded; any other record, or an unsupported charset,
	 * gives null.
	 */
	private String toText(final NdefRecord record) {
		if (record.getTnf() == NdefRecord.TNF_WELL_KNOWN
		    &&
		    Arrays.equals(record.getType(), NdefRecord.RTD_TEXT)) {

			// Status byte: bit 7 selects the encoding, bits 0-5 hold the language code length
			final byte[] payload = record.getPayload();
			final String textEncoding = ((payload[0] & 0200) == 0) ? "UTF-8" : "UTF-16";
			final int languageCodeLength = payload[0] & 0077;
			// Text starts after the status byte and the language code: a status byte of 0x02
			// selects UTF-8 with a 2-byte language code, so decoding starts at offset 3 and covers
			// the rest of the payload.
			try {
				return new String(payload,
				                  languageCodeLength + 1,
				                  payload.length - languageCodeLength - 1,
				                  textEncoding);
			}
			catch (UnsupportedEncodingException e) {
				return null;
			}
		}
		return null;
	}

	@Override
	public String getPlainTagData() {
		// Ndef.get returns null for tags without NDEF support.
		final Ndef ndef = Ndef.get(_tag);
		if (ndef == null) {
			return null;
		}
		// Uses the message cached when the tag was discovered, so no connection to the tag is
		// opened here.
		final NdefMessage ndefMessage = ndef.getCachedNdefMessage();
		if (ndefMessage == null) {
			return null;
		}
		final NdefRecord[] ndefRecords = ndefMessage.getRecords();

		// Records are tried in order, and for each one a URI wins over text; a later record is
		// reached only when every earlier one gave neither.
		for (final NdefRecord record : ndefRecords) {
			final Uri uri = record.toUri();
			if (uri != null) {
				return uri.toString();
			}
			final String text = toText(record);
			if (text != null) {
				return text;
			}
		}
		return null;
	}

	@Override
	public TagMediaType getTagMediaType() {
		return TagMediaType.NFC;
	}
}
