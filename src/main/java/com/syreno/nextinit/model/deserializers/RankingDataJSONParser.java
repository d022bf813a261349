/*
 * Gives JSONParser a Gson that reads Date through DateDeserializer and routes every RankingData
 * value through RankingDataDeserializer, so mixed user and idea entries get concrete types.
 */
package com.syreno.nextinit.model.deserializers;

import com.framework.library.json.DateDeserializer;
import com.framework.library.json.JSONParser;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.syreno.nextinit.model.RankingData;

import java.util.Date;

public class RankingDataJSONParser<IType> extends JSONParser<IType> {



	@Override
	public Gson newDefaultGson() {
		return new GsonBuilder().registerTypeAdapter(Date.class, new DateDeserializer()).registerTypeAdapter(RankingData.class, new RankingDataDeserializer()).create();
	}

}
