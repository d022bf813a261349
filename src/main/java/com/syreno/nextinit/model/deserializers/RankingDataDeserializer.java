/*
 * Picks the concrete RankingData type: an object with an email key becomes a User, any other an
 * Idea, both parsed by JSONParser's default Gson rather than the calling context.
 */
package com.syreno.nextinit.model.deserializers;

import com.framework.library.json.JSONParser;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.syreno.nextinit.model.Idea;
import com.syreno.nextinit.model.RankingData;
import com.syreno.nextinit.model.User.User;

import java.lang.reflect.Type;

public class RankingDataDeserializer implements JsonDeserializer<RankingData> {

	@Override
	public RankingData deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

		// An email key holding JSON null still counts as present, since get returns JsonNull
		// there.
		return json.getAsJsonObject().get("email") != null ? JSONParser.defaultGson().fromJson(json, User.class) : JSONParser.defaultGson().fromJson(json, Idea.class);
	}
}
