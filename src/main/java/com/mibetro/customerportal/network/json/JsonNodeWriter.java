/*
 * Builds one JSON object field by field in _data, using the mapper only to create nodes. getData
 * and toJson return that same live object, so later puts change what earlier callers hold. Dates
 * are written in JsonNodeParser.UTC_DATE_FORMAT in UTC, so the parser can read them back.
 */
package com.mibetro.customerportal.network.json;

import com.mibetro.common.utils.tools.DateTools;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;

public class JsonNodeWriter {

	private final ObjectMapper _mapper = new ObjectMapper();
	private final ObjectNode _data = _mapper.createObjectNode();

	private static String formatDateTimeUtc(long dateTimeUtc) {
		// A new formatter per call, as SimpleDateFormat keeps mutable state while formatting.
		final DateFormat utcFormat = new SimpleDateFormat(JsonNodeParser.UTC_DATE_FORMAT, Locale.ROOT);
		utcFormat.setCalendar(Calendar.getInstance(DateTools.UTC_TIME_ZONE));
		return utcFormat.format(new Date(dateTimeUtc));
	}

	public JsonNode getData() {
		return _data;
	}

	public ObjectNode put(String fieldName, double value) {
		return _data.put(fieldName, value);
	}

	public ObjectNode put(String fieldName, int value) {
		return _data.put(fieldName, value);
	}

	public ObjectNode put(String fieldName, Integer value) {
		return _data.put(fieldName, value);
	}

	public ObjectNode put(String fieldName, String value) {
		return _data.put(fieldName, value);
	}

	public ObjectNode put(String fieldName, BigDecimal value) {
		// Written as text in plain notation, so 1E+3 becomes "1000"; a null value becomes JSON
		// null.
		return _data.put(fieldName,value == null ? null : value.toPlainString());
	}

	public ObjectNode put(String fieldName, boolean value) {
		return _data.put(fieldName, value);
	}

	public void put(String name, JsonNode value) {
		_data.set(name, value);
	}

	public ObjectNode putDateUtc(String fieldName, long field) {
		// Zero or negative times are written as JSON null, so the epoch instant itself cannot be
		// written.
		return field > 0
				? _data.put(fieldName, formatDateTimeUtc(field))
				: _data.putNull(fieldName);
	}

	public void putIntegers(String nodeName, Collection<Integer> list) {
		final ArrayNode arrayNode = _mapper.createArrayNode();
		// A null element becomes a JSON null entry.
		for (Integer value : list) {
			arrayNode.add(value);
		}
		put(nodeName, arrayNode);
	}

	public void putNodes(String nodeName, Collection<JsonNode> list) {
		final ArrayNode arrayNode = _mapper.createArrayNode();
		for (JsonNode value : list) {
			arrayNode.add(value);
		}
		put(nodeName, arrayNode);
	}

	public void putStrings(String nodeName, Collection<String> list) {
		final ArrayNode arrayNode = _mapper.createArrayNode();
		for (String value : list) {
			arrayNode.add(value);
		}
		put(nodeName, arrayNode);
	}

	public JsonNode set(String nodeName, JsonNodeWriter value) {
		// Embeds the other writer's live node, so later changes to that writer show up here too.
		return _data.set(nodeName, value.toJson());
	}

	public ObjectNode toJson() {
		return _data;
	}
}
