/*
 * Configures JSONParser's Gson to read Date and NXTDateContainerInterface values with the library
 * deserializers, leaving every other type to Gson's default field mapping.
 */
package com.syreno.nextinit.model.deserializers;

import com.framework.library.json.DateDeserializer;
import com.framework.library.json.JSONParser;
import com.framework.library.json.NXTDateContainerDeserializer;
import com.framework.library.json.NXTDateContainerInterface;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Date;

public class IdeaUserContributionDeserializer<IType> extends JSONParser<IType> {

	@Override
	public Gson newDefaultGson() {
		return new GsonBuilder().registerTypeAdapter(Date.class, new DateDeserializer()).registerTypeAdapter(NXTDateContainerInterface.class, new NXTDateContainerDeserializer()).create();
	}

}
