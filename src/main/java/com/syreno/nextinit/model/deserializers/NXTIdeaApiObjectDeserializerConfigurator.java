/*
 * Key names for paged responses using limit, offset, total and data instead of size, offset,
 * totalItems and items.
 */
package com.syreno.nextinit.model.deserializers;

public class NXTIdeaApiObjectDeserializerConfigurator implements ApiObjectDeserializer.ApiObjectDeserializerConfigurator {

	@Override
	public String getBatchSizeKey() {
		return "limit";
	}

	@Override
	public String getBatchOffsetKey() {
		return "offset";
	}

	@Override
	public String getTotalSizeKey() {
		return "total";
	}

	@Override
	public String getItemsKey() {
		return "data";
	}
}
