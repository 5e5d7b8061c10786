/*
 * Checks user-entered emails, phone and fax numbers and host names, and normalizes decimal
 * strings. Phone-like input goes through stripNonDigits, which first maps letters to keypad digits
 * and then drops everything else, before its digits are counted. The email and phone checks use
 * precompiled patterns, and EMAIL_PATTERN is looser than the strict one isValidEmail applies.
 */
package com.mibetro.common.utils.tools;

import com.mibetro.common.Tools;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Validation {
	private static final String TAG = "Validation";

	private static final Pattern NON_DIGITS_PATTERN = Pattern.compile("[^0-9]+");
	private static final Pattern EMAIL_PATTERN = Pattern.compile(
			"^\\w+([-+.']\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$");

	private static final Pattern STRICT_EMAIL_PATTERN = Pattern.compile(
			// quoted strings (\") are currently not accepted
			// so, only following special characters are acceptable - '+', '.', '_', '%', '-'
			"[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}" +
					"(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+");

	private static final Pattern PHONE_PATTERN = Pattern.compile("^\\+?[0-9 \\-#*().]{5,20}$");

	private Validation() {
	}

	private static String convertPhoneLettersToDigits(String phoneName) {
		char[] result = phoneName.toUpperCase(Locale.getDefault()).toCharArray();
		for (int i = 0; i < result.length; i++) {
			result[i] = mapUppercaseLetterToPhoneDigit(result[i]);
		}
		return new String(result);
	}

	/**
	 * Surrounding whitespace is trimmed before matching, and null input throws.
	 */
	public static boolean isValidEmail(String s) {
		return STRICT_EMAIL_PATTERN.matcher(s.trim()).matches();
	}

	public static boolean isValidEmailsList(String emails) {
		String[] splittedEmail = emails.split("[,;]", -1);
		for (String email : splittedEmail) {
			if (!isValidEmail(email)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Letters count as digits here: "555ABC1234" strips to "5552221234" and passes.
	 */
	public static boolean isValidFaxForWonSend(String fax) {
		if (Tools.isEmpty(fax)) return false;
		fax = stripNonDigits(fax);
		final int faxLen = fax.length();
		if (faxLen != 10) return false; // only 10 digits accepted
		for (int i = 0; i < faxLen; i++) {
			if (!Character.isDigit(fax.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	public static boolean isValidHost(String host) {
		return !Tools.isEmpty(host) &&
				(host.contains(".") && (!host.contains(" ")));
	}

	/**
	 * The 20-character limit applies before whitespace is removed, and the 3-character minimum
	 * applies after.
	 */
	public static boolean isValidPhone(String s) {
		if (s.length() > 20) return false;
		final String ss = s.replaceAll("\\s", "");
		if (ss.length() < 3) return false;
		if (!ss.matches("[0-9\\-.\\+\\*\\#\\(\\)]+")) return false; // only allowed symbols
		if (!ss.matches(".*[0-9]+.*")) return false; // we must have digits
		return true;
	}

	public static boolean looksLikeEmailAddress(String address) {
		return EMAIL_PATTERN.matcher(address).matches();
	}

	/**
	 * The digit count is taken after letter mapping, but PHONE_PATTERN is matched on the raw text
	 * and allows no letters, so input containing letters returns false.
	 */
	public static boolean looksLikePhoneNumber(String phoneNumber) {
		// Anything less than 5 characters and we have a short number, and accordingly instead of it being a phone number,
		// we could be after an extension
		// Anything larger than 20 characters if out of spec.
		final String strippedNumber = stripNonDigits(phoneNumber);
		if (strippedNumber.length() < 5 || strippedNumber.length() > 20) {
			return false;
		}

		return PHONE_PATTERN.matcher(phoneNumber).matches();
	}

	/**
	 * Follows telephone keypad grouping, and characters outside A to Z are returned unchanged.
	 */
	private static char mapUppercaseLetterToPhoneDigit(char c) {
		if (('A' <= c) && (c <= 'C')) return '2';
		if (('D' <= c) && (c <= 'F')) return '3';
		if (('G' <= c) && (c <= 'I')) return '4';
		if (('J' <= c) && (c <= 'L')) return '5';
		if (('M' <= c) && (c <= 'O')) return '6';
		if (('P' <= c) && (c <= 'S')) return '7';
		if (('T' <= c) && (c <= 'V')) return '8';
		if (('W' <= c) && (c <= 'Z')) return '9';
		return c;
	}

	/**
	 * "-007.5000" with 2 fraction digits gives "-7.5", and ".5" gives "0.5". Null or blank input
	 * gives "", and no check is made that the characters are digits.
	 */
	public static String normalizeDecimalValue(String value, int fractionDigits) {
		value = Tools.nvl(value).trim();
		if (Tools.isEmpty(value)) {
			return "";
		}
		int start = 0;
		if (value.charAt(0) == '-') {
			start++; // Skip sign
		}
		int dotIdx = value.indexOf('.');
		final int end;
		if (dotIdx < 0) {
			end = value.length();
		} else {
			end = dotIdx;
		}
		int correctStartIdx = start;
		while ((correctStartIdx < end) && (value.charAt(correctStartIdx) == '0')) {
			correctStartIdx++;
		}

		String integerPart = value.substring(correctStartIdx, end);
		String fractionPart = "";
		if (dotIdx >= 0) {
			// Limits the fraction to fractionDigits and then drops trailing zeros. Digits past the
			// limit are cut, not rounded, so "1.239" with 2 becomes "1.23".
			int endPoint = Math.min(value.length() - dotIdx - 1, fractionDigits);
			while ((endPoint > 0) && (value.charAt(dotIdx + endPoint) == '0')) {
				endPoint--;
			}
			fractionPart = value.substring(dotIdx + 1, dotIdx + 1 + endPoint);
		}
		// A value with no significant digits becomes "0" and loses its sign: "-0.0" gives "0".
		if ((integerPart.length() == 0) && (fractionPart.length() == 0)) {
			return "0";
		}
		StringBuilder sb = new StringBuilder(1 + value.length()); // Cell is enough for sign and dot symbols
		if (start != 0) {
			sb.append('-');
		}
		if (integerPart.length() == 0) {
			sb.append('0');
		} else {
			sb.append(integerPart);
		}
		if (fractionPart.length() != 0) {
			sb.append('.');
			sb.append(fractionPart);
		}
		return sb.toString();
	}

	public static String stripNonDigits(String input) {
		// Letters are upper-cased in the default locale and mapped before stripping: "(555)
		// ABC-1234" becomes "5552221234".
		final String inputWithConvertedLetters = convertPhoneLettersToDigits(input);
		final Matcher matcher = NON_DIGITS_PATTERN.matcher(inputWithConvertedLetters);
		final String digitsOnly = matcher.replaceAll("");
		return digitsOnly;
	}
}
