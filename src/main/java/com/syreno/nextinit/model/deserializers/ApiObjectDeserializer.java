/*
 * Turns a paged JSON envelope into an ApiObjectModel. The configurator names the paging and items
 * keys (defaults below, replaceable via setConfigurator), and the items array is deserialized as
 * the runtime array type of the sample array given at construction. The batch size, total and
 * offset keys must be present as numbers or the get(...).getAsInt() chain fails, while apiVersion,
 * resource and status are optional.
 */
package com.syreno.nextinit.model.deserializers;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.syreno.nextinit.model.ApiObjectModel;

import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.List;

public class ApiObjectDeserializer implements JsonDeserializer<ApiObjectModel> {

	private ApiObjectDeserializerConfigurator configurator = new ApiObjectDeserializerConfigurator() {

		@Override
		public String getTotalSizeKey() {
			return "totalItems";
		}

		@Override
		public String getItemsKey() {
			return "items";
		}

		@Override
		public String getBatchSizeKey() {
			return "size";
		}

		@Override
		public String getBatchOffsetKey() {
			return "offset";
		}
	};

	/**
	 * Only its runtime class matters; for example, passing new User[0] makes items deserialize as
	 * User[].
	 */
	Object[] arr;

	public ApiObjectDeserializer(Object[] arr) {
		this.arr = arr;
	}

	@Override
	public ApiObjectModel deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		JsonObject jsonObject = json.getAsJsonObject();
		ApiObjectModel pbm = new ApiObjectModel();

		pbm.setBatchSize(jsonObject.get(configurator.getBatchSizeKey()).getAsInt());
		pbm.setTotalSize(jsonObject.get(configurator.getTotalSizeKey()).getAsInt());
		pbm.setBatchStartOffset(jsonObject.get(configurator.getBatchOffsetKey()).getAsInt());

		JsonElement elem = null;
		elem = jsonObject.get("apiVersion");
		if (elem != null) {
			pbm.setApiVersion(elem.getAsString());
		}

		elem = jsonObject.get("resource");
		if (elem != null) {
			pbm.setResource(elem.getAsString());
		}

		elem = jsonObject.get("status");
		if (elem != null) {
			pbm.setStatus(elem.getAsString());
		}

		try {
			// A failure here is printed and swallowed, leaving items unset while the paging fields
			// are still filled.
			Object[] items = context.deserialize(jsonObject.get(configurator.getItemsKey()), arr.getClass());
			List<Object> itemsList = Arrays.asList(items);
			pbm.setItems(itemsList);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Called last, once sizes, offset and items have been set.
		pbm.calculateCanQueryMore();

		return pbm;
	}

	public void setConfigurator(ApiObjectDeserializerConfigurator configurator) {
		this.configurator = configurator;
	}

	public interface ApiObjectDeserializerConfigurator {
		String getTotalSizeKey();

		String getItemsKey();

		String getBatchSizeKey();

		String getBatchOffsetKey();
	}
}
