/*
 * Checks that Gson, with NXTDateContainerDeserializer registered for NXTDateContainerInterface,
 * reads a date string and a timestamp object as the same instant, and gives null for a string it
 * cannot parse.
 */
package com.framework.library.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.junit.Test;

public class NXTDateContainerDeserializerTest {

	private final Gson gson = new GsonBuilder()
			.registerTypeAdapter(NXTDateContainerInterface.class, new NXTDateContainerDeserializer()).create();

	private long read(String json) {
		return gson.fromJson(json, NXTDateContainerInterface.class).getDate().getTime();
	}

	@Test
	public void readsTheUtcStringAndTheTimestampObjectAsTheSameInstant() {
		// The text form and the object form must both come out as this one epoch-millisecond
		// value.
		assertEquals(1420470245000L, read("\"Jan 05, 2015 3:04:05 PM\""));
		assertEquals(1420470245000L, read("{\"timestamp\":1420470245000}"));
	}

	@Test
	public void anUnreadableStringGivesNoDate() {
		assertNull(gson.fromJson("\"2015-01-05\"", NXTDateContainerInterface.class));
	}
}
