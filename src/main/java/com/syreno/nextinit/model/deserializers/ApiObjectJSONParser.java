/*
 * Supplies JSONParser with a Gson that reads Date, NXTDateContainerInterface and ApiObjectModel
 * values, the last through an ApiObjectDeserializer built from the stored sample array and the
 * optional configurator. Each newDefaultGson call builds a new deserializer.
 */
package com.syreno.nextinit.model.deserializers;

import com.framework.library.json.DateDeserializer;
import com.framework.library.json.JSONParser;
import com.framework.library.json.NXTDateContainerDeserializer;
import com.framework.library.json.NXTDateContainerInterface;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.syreno.nextinit.model.ApiObjectModel;

import java.util.Date;

public class ApiObjectJSONParser<IType> extends JSONParser<IType> {



	private ApiObjectDeserializer.ApiObjectDeserializerConfigurator configurator;
	private Object[] arr;

	public ApiObjectJSONParser(Object[] arr) {
		this.arr = arr;
	}

	public ApiObjectJSONParser(Object[] arr, ApiObjectDeserializer.ApiObjectDeserializerConfigurator configurator) {
		this(arr);
		this.configurator = configurator;
	}

	@Override
	public Gson newDefaultGson() {
		ApiObjectDeserializer apiObjectDeserializer = new ApiObjectDeserializer(arr);

		// With no configurator, the deserializer keeps its defaults: totalItems, items, size and
		// offset.
		if (configurator != null) {
			apiObjectDeserializer.setConfigurator(configurator);
		}

		return new GsonBuilder().registerTypeAdapter(Date.class, new DateDeserializer()).registerTypeAdapter(ApiObjectModel.class, apiObjectDeserializer).registerTypeAdapter(NXTDateContainerInterface.class, new NXTDateContainerDeserializer()).create();
	}

}
