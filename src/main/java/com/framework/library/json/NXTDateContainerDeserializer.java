/*
 * Gson deserializer that picks one of two published-date containers. A JSON primitive is parsed as
 * an English-month, 12-hour UTC date string into the base container. Any other element, such as an
 * object with a timestamp field, is handed back to Gson as the extended container.
 */
package com.framework.library.json;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class NXTDateContainerDeserializer implements JsonDeserializer<NXTDateContainerInterface> {

	@Override
	public NXTDateContainerInterface deserialize(JsonElement json, Type typeOfT,
			JsonDeserializationContext context) throws JsonParseException {
		if(json.isJsonPrimitive()) {
			String date = json.getAsString();
			SimpleDateFormat formatter = new SimpleDateFormat("MMM dd, yyyy h:mm:ss aa", Locale.ENGLISH);
			formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
			Date d = null;

			try {
				d = formatter.parse(date);
				return new NXTDateContainerBasePublishedDate(d);
			} catch (ParseException e) {
				System.err.println("Failed to parse Date due to:" + e);
				return null;
			}
		}

		NXTDateContainerExtendedPublishedDate nxtDateContainerExtendedPublishedDate = context.deserialize(json, NXTDateContainerExtendedPublishedDate.class);
		return nxtDateContainerExtendedPublishedDate;
	}

}
