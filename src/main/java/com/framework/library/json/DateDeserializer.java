package com.framework.library.json;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Reads a Date from the UTC string "MMM dd, yyyy h:mm:ss aa" (English, e.g. "Jan 05, 2015 3:04:05
 * PM"), from epoch milliseconds, or from an object {"timestamp": epoch ms}. An unreadable string
 * gives null.
 */
public class DateDeserializer implements JsonDeserializer<Date> {

	@Override
	public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		if (json.isJsonObject()) {
			// An object without "timestamp" gives a null element and so a null Date.
			json = json.getAsJsonObject().get("timestamp");
		}
		if (json == null || !json.isJsonPrimitive()) {
			return null;
		}
		JsonPrimitive primitive = json.getAsJsonPrimitive();
		if (primitive.isNumber()) {
			// Numbers are taken as epoch milliseconds, not seconds.
			return new Date(primitive.getAsLong());
		}
		// Built per call because SimpleDateFormat is not thread-safe.
		SimpleDateFormat formatter = new SimpleDateFormat("MMM dd, yyyy h:mm:ss aa", Locale.ENGLISH);
		// The strings carry no zone, so they are read as UTC. Locale.ENGLISH keeps month names and
		// AM/PM readable whatever the device locale.
		formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
		try {
			return formatter.parse(primitive.getAsString());
		} catch (ParseException e) {
			return null;
		}
	}
}
