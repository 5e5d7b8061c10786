/*
 * Reads typed values by field name from one Jackson JSON node and builds lists of items from JSON
 * arrays. Most typed getters share a private Inner method that checks the field is present and has
 * the right JSON type, throwing the checked MissingArgumentException if not. Each then has two
 * public forms: one logs the whole node and rethrows as IllegalArgumentException, the other
 * returns the caller's default. Lists pass through the private parseList, which handles absent,
 * JSON null and array fields and hands each element to an ItemFactory. Dates become epoch
 * milliseconds read in UTC.
 */
package com.mibetro.customerportal.network.json;

import com.mibetro.common.Log;
import com.mibetro.common.Tools;
import com.mibetro.common.messages.OnlineListDataObject;
import com.mibetro.common.utils.tools.DateTools;
import com.mibetro.corrigonet.locale.DateWithTimezone;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class JsonNodeParser {

	/**
	 * Date-only pattern, read in UTC, so a value parses to midnight UTC of that day.
	 */
	public static final String DATE_WITHOUT_TIME_FORMAT = "yyyy-MM-dd";

	/**
	 * The Z is a quoted literal, so no zone is read from the text; the UTC calendar set before
	 * parsing or formatting makes the time count as UTC. JsonNodeWriter uses the same pattern, so
	 * what it writes this class can read back.
	 */
	public static final String UTC_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

	private final static String TAG = JsonNodeParser.class.getSimpleName();

	/**
	 * May be null, as when getChildNodeParser names an absent field; getValue then reports every
	 * field as missing.
	 */
	private final JsonNode _jsonNode;

	/**
	 * Turns one array element into a list item; parseList calls it once per element, in array
	 * order.
	 */
	public interface ItemFactory<T> {

		T createItem(JsonNode node);
	}

	/**
	 * Runs on a freshly created item before the item reads its JSON.
	 */
	public interface ItemInitializer<T> {

		void initItem(T item);
	}

	/**
	 * Checked signal for an absent or mistyped field; the public getters either turn it into
	 * IllegalArgumentException or swallow it for a default.
	 */
	public static class MissingArgumentException extends Exception {

		public MissingArgumentException(String message) {
			super(message);
		}
	}

	/**
	 * The constructors are private, so only the parseList overloads here create this factory.
	 */
	public static class OnlineListDataObjectFactory<T extends OnlineListDataObject> implements ItemFactory<T> {

		private final Class<T> _clazz;
		private final ItemInitializer<T> _initializer;

		private OnlineListDataObjectFactory(Class<T> clazz) {
			this(clazz, null);
		}

		private OnlineListDataObjectFactory(Class<T> clazz, ItemInitializer<T> initializer) {
			_clazz = clazz;
			_initializer = initializer;
		}

		@Override
		public T createItem(JsonNode node) {
			// The initializer runs before updateFromJson, so the item holds its initial state
			// before it reads the element.
			T item = Tools.newInstance(_clazz);
			if (_initializer != null) {
				_initializer.initItem(item);
			}
			item.updateFromJson(new JsonNodeParser(node));
			return item;
		}
	}

	private static ObjectMapper createObjectMapper() {
		ObjectMapper objectMapper = new ObjectMapper();
		// Makes JSON floats decimal nodes, which getDecimalInner requires through isBigDecimal; a
		// parser over a node built by another mapper may hold doubles instead.
		objectMapper.enable(DeserializationFeature.USE_BIG_DECIMAL_FOR_FLOATS);
		return objectMapper;
	}

	public JsonNodeParser(JsonNode jsonNode) {
		_jsonNode = jsonNode;
	}

	public JsonNodeParser(String jsonString) {
		final ObjectMapper objectMapper = createObjectMapper();
		try {
			// readTree reports bad JSON as an IOException, wrapped here as unchecked.
			_jsonNode = objectMapper.readTree(jsonString);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	private boolean getBooleanInner(String nodeName) throws MissingArgumentException {
		final JsonNode node = getValue(nodeName);
		if (node == null) {
			throw new MissingArgumentException("Missing response attribute: " + nodeName);
		}
		if (!node.isBoolean()) {
			throw new MissingArgumentException("Unsupported response type (expected boolean): " + nodeName);
		}
		return node.asBoolean();
	}

	private long getDateUtcInner(String nodeName) throws MissingArgumentException {
		final JsonNode node = getValue(nodeName);
		if (node == null) {
			throw new MissingArgumentException("Missing response attribute: " + nodeName);
		}
		if (!node.isTextual()) {
			throw new MissingArgumentException("Unsupported response type (expected date): " + nodeName);
		}

		// A new formatter is built per call because SimpleDateFormat keeps mutable state while
		// parsing.
		final SimpleDateFormat dateFormat = new SimpleDateFormat(UTC_DATE_FORMAT, Locale.ROOT);
		dateFormat.setCalendar(Calendar.getInstance(DateTools.UTC_TIME_ZONE));
		// parse with a ParsePosition returns null instead of throwing on failure, and it ignores
		// text left after the matched part.
		final Date date = dateFormat.parse(node.asText(), new ParsePosition(0));
		if (date == null) {
			throw new MissingArgumentException("Unsupported response value (expected date): " + nodeName);
		}
		return date.getTime();
	}

	private long getDateWithoutTimeInner(String nodeName) throws MissingArgumentException {
		final JsonNode node = getValue(nodeName);
		if (node == null) {
			throw new MissingArgumentException("Missing response attribute: " + nodeName);
		}
		if (!node.isTextual()) {
			throw new MissingArgumentException("Unsupported response type (expected date without time): " + nodeName);
		}
		try {
			return parseDateWithoutTimeValue(node.asText());
		} catch (IllegalArgumentException e) {
			throw new MissingArgumentException("Unsupported response value (expected date without time): " + nodeName);
		}
	}

	private BigDecimal getDecimalInner(String nodeName) throws MissingArgumentException {
		final JsonNode node = getValue(nodeName);
		if (node == null) {
			throw new MissingArgumentException("Missing response attribute: " + nodeName);
		}
		// Only decimal nodes pass; a whole number such as 5 is an integer node and is rejected.
		if (!node.isBigDecimal()) {
			throw new MissingArgumentException("Unsupported response type (expected decimal): " + nodeName);
		}
		return node.decimalValue();
	}

	private double getDoubleInner(String nodeName) throws MissingArgumentException {
		final JsonNode node = getValue(nodeName);
		if (node == null) {
			throw new MissingArgumentException("Missing response attribute: " + nodeName);
		}
		// Any numeric node passes, integers included; asDouble converts it.
		if (!node.isNumber()) {
			throw new MissingArgumentException("Unsupported response type (expected double): " + nodeName);
		}
		return node.asDouble();
	}

	private int getIntegerInner(String nodeName) throws MissingArgumentException {
		final JsonNode node = getValue(nodeName);
		if (node == null) {
			throw new MissingArgumentException("Missing response attribute: " + nodeName);
		}
		// Only int nodes pass; 1.0 is a decimal node, and a number beyond int range is a long
		// node, so both are rejected.
		if (!node.isInt()) {
			throw new MissingArgumentException("Unsupported response type (expected integer): " + nodeName);
		}
		return node.asInt();
	}

	private String getStringInner(String nodeName) throws MissingArgumentException {
		final JsonNode valueNode = getValue(nodeName);
		if (valueNode == null) {
			throw new MissingArgumentException("Missing response attribute: " + nodeName);
		}
		if (!valueNode.isTextual()) {
			throw new MissingArgumentException("Unsupported response type (expected string): " + nodeName);
		}
		return valueNode.asText();
	}

	/**
	 * Null means absent; an explicit JSON null comes back as a null node, so the Inner methods
	 * report it as a wrong type, not as missing.
	 */
	private JsonNode getValue(String nodeName) {
		return _jsonNode != null ? _jsonNode.get(nodeName) : null;
	}

	private long parseDateWithoutTimeValue(String dateWithoutTime) {
		final SimpleDateFormat dateWithoutTimeFormat = new SimpleDateFormat(DATE_WITHOUT_TIME_FORMAT, Locale.ROOT);
		dateWithoutTimeFormat.setTimeZone(DateTools.UTC_TIME_ZONE);
		final Date date = dateWithoutTimeFormat.parse(dateWithoutTime, new ParsePosition(0));
		// A failed parse is thrown as IllegalArgumentException; getDateWithoutTimeInner converts
		// it, while parseDateWithoutTimeList lets it through.
		if (date == null) {
			throw new IllegalArgumentException("Unsupported date without time value: " + dateWithoutTime);
		}
		return date.getTime();
	}

	/**
	 * Absent gives null when optional, otherwise throws; JSON null gives null when optional,
	 * otherwise an empty list; a non-array throws. Exceptions from the factory propagate
	 * unchanged.
	 */
	private <T> List<T> parseList(String nodeName, ItemFactory<T> factory, boolean isOptional) {
		JsonNode listNode = getValue(nodeName);
		if (listNode == null) {
			if (isOptional) {
				return null;
			} else {
				throw new IllegalArgumentException("Missing response attribute: " + nodeName);
			}
		}
		if (listNode.isNull()) {
			return isOptional ? null : Collections.emptyList();
		}
		if (!listNode.isArray()) {
			throw new IllegalArgumentException("Unsupported response type (expected array): " + nodeName);
		}
		List<T> result = new ArrayList<>();
		for (Iterator<JsonNode> it = listNode.elements(); it.hasNext(); ) {
			JsonNode node = it.next();
			T item = factory.createItem(node);
			result.add(item);
		}
		return result;
	}

	public boolean getBoolean(String nodeName) {
		try {
			return getBooleanInner(nodeName);
		} catch (MissingArgumentException e) {
			// Logs the whole wrapped node, not just the field, to show the full response.
			Log.e(TAG, "Response node: " + _jsonNode, e);
			throw new IllegalArgumentException(e);
		}
	}

	public boolean getBoolean(String nodeName, boolean defaultValue) {
		try {
			return getBooleanInner(nodeName);
		} catch (MissingArgumentException e) {
			return defaultValue;
		}
	}

	public JsonNodeParser getChildNodeParser(String name) {
		// Wraps whatever get returns, null included; isNotNull is false if the field is absent or
		// JSON null.
		return new JsonNodeParser(getValue(name));
	}

	public long getDateUtc(String nodeName) {
		try {
			return getDateUtcInner(nodeName);
		} catch (MissingArgumentException e) {
			Log.e(TAG, "Response node: " + _jsonNode, e);
			throw new IllegalArgumentException(e);
		}
	}

	public long getDateUtc(String nodeName, long defaultValue) {
		try {
			return getDateUtcInner(nodeName);
		} catch (MissingArgumentException e) {
			return defaultValue;
		}
	}

	public DateWithTimezone getDateWithTimezone(String dateUtcNodeName, long defaultDateUtc, String timezoneNodeName) {
		// The time zone goes through getString, so a missing zone gives null while a missing date
		// falls back to the default.
		return new DateWithTimezone(getDateUtc(dateUtcNodeName, defaultDateUtc), getString(timezoneNodeName));
	}

	public DateWithTimezone getDateWithTimezone(String dateUtcNodeName, String timezoneNodeName) {
		// The date is required and throws if absent or bad; the time zone may still be null.
		return new DateWithTimezone(getDateUtc(dateUtcNodeName), getString(timezoneNodeName));
	}

	public long getDateWithoutTime(String nodeName) {
		try {
			return getDateWithoutTimeInner(nodeName);
		} catch (MissingArgumentException e) {
			Log.e(TAG, "Response node: " + _jsonNode, e);
			throw new IllegalArgumentException(e);
		}
	}

	public long getDateWithoutTime(String nodeName, long defaultValue) {
		try {
			return getDateWithoutTimeInner(nodeName);
		} catch (MissingArgumentException e) {
			return defaultValue;
		}
	}

	public BigDecimal getDecimal(String nodeName) {
		try {
			return getDecimalInner(nodeName);
		} catch (MissingArgumentException e) {
			Log.e(TAG, "Response node: " + _jsonNode, e);
			throw new IllegalArgumentException(e);
		}
	}

	public BigDecimal getDecimal(String nodeName, BigDecimal defaultValue) {
		try {
			return getDecimalInner(nodeName);
		} catch (MissingArgumentException e) {
			return defaultValue;
		}
	}

	public double getDouble(String nodeName) {
		try {
			return getDoubleInner(nodeName);
		} catch (MissingArgumentException e) {
			Log.e(TAG, "Response node: " + _jsonNode, e);
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * The int default widens to double, so 3 comes back as 3.0.
	 */
	public double getDouble(String nodeName, int defaultValue) {
		try {
			return getDoubleInner(nodeName);
		} catch (MissingArgumentException e) {
			return defaultValue;
		}
	}

	public int getInteger(String nodeName) {
		try {
			return getIntegerInner(nodeName);
		} catch (MissingArgumentException e) {
			Log.e(TAG, "Response node: " + _jsonNode, e);
			throw new IllegalArgumentException(e);
		}
	}

	public int getInteger(String nodeName, int defaultValue) {
		try {
			return getIntegerInner(nodeName);
		} catch (MissingArgumentException e) {
			return defaultValue;
		}
	}

	/**
	 * The boxed form allows a null default; an int literal default picks the int overload instead.
	 */
	public Integer getInteger(String nodeName, Integer defaultValue) {
		try {
			return getIntegerInner(nodeName);
		} catch (MissingArgumentException e) {
			return defaultValue;
		}
	}

	public String getRawJson() {
		final ObjectMapper objectMapper = createObjectMapper();
		try {
			// A null wrapped node is written as the text null.
			return objectMapper.writeValueAsString(_jsonNode);
		} catch (JsonProcessingException e) {
			throw new RuntimeException("Failed to get raw JSON", e);
		}
	}

	public String getString(String nodeName) {
		// No throwing form exists: absent, JSON null or non-text fields all give null.
		return getString(nodeName, null);
	}

	public String getString(String nodeName, String defaultValue) {
		try {
			return getStringInner(nodeName);
		} catch (MissingArgumentException e) {
			return defaultValue;
		}
	}

	/**
	 * Unlike the getters, treats an explicit JSON null the same as an absent field.
	 */
	public boolean isMissingOrNull(String nodeName) {
		final JsonNode valueNode = getValue(nodeName);
		return valueNode == null || valueNode.isNull();
	}

	public boolean isNotNull() {
		return _jsonNode != null && !_jsonNode.isNull();
	}

	public boolean isValueNode() {
		return _jsonNode.isValueNode();
	}

	public List<Long> parseDateWithoutTimeList(String listNodeName) {
		// Each element must be text in date-only format; a JSON null element is not textual and is
		// rejected, and any failure throws IllegalArgumentException directly.
		return parseList(listNodeName, dateWithoutTimeNode -> {
			if (dateWithoutTimeNode == null) {
				throw new IllegalArgumentException("Unexpected null value in the list: " + listNodeName);
			}
			if (!dateWithoutTimeNode.isTextual()) {
				throw new IllegalArgumentException("Expected date without time node, instead received: " + dateWithoutTimeNode);
			}
			return parseDateWithoutTimeValue(dateWithoutTimeNode.asText());
		});
	}

	public <T> List<T> parseList(String listNodeName, ItemFactory<T> factory) {
		// The non-optional path returns a list or throws, so this check holds; absent throws and
		// JSON null gives an empty list.
		return Objects.requireNonNull(parseList(listNodeName, factory, false));
	}

	public <T extends OnlineListDataObject> List<T> parseList(String listNodeName, Class<T> clazz) {
		return parseList(listNodeName, new OnlineListDataObjectFactory<>(clazz));
	}

	public <T extends OnlineListDataObject> List<T> parseList(String listNodeName, Class<T> clazz, ItemInitializer<T> initializer) {
		return parseList(listNodeName, new OnlineListDataObjectFactory<>(clazz, initializer));
	}

	public <T> List<T> parseOptionalList(String listNodeName, ItemFactory<T> factory) {
		// Gives null, never an empty list, for an absent or JSON null field.
		return parseList(listNodeName, factory, true);
	}

	public String textValue() {
		// Jackson's textValue gives null for non-text nodes.
		return _jsonNode.textValue();
	}
}
