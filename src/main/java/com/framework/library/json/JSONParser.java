package com.framework.library.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Date;

/**
 * Supplies the Gson a connection reads its JSON with. The default one reads Dates and
 * NXTDateContainerInterface fields; subclasses override newDefaultGson to add their adapters.
 */
public class JSONParser<IType> {

	/**
	 * Each call returns a fresh builder, so callers can add adapters without changing the default.
	 */
	public static GsonBuilder defaultGsonBuilder() {
		return new GsonBuilder()
				.registerTypeAdapter(Date.class, new DateDeserializer())
				.registerTypeAdapter(NXTDateContainerInterface.class, new NXTDateContainerDeserializer());
	}

	public static Gson defaultGson() {
		return defaultGsonBuilder().create();
	}

	/**
	 * Override to return a Gson with more adapters, built on defaultGsonBuilder to keep the date
	 * handling.
	 */
	public Gson newDefaultGson() {
		return defaultGson();
	}
}
