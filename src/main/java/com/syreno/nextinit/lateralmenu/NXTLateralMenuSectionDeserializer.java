/*
 * Gson deserializer for sections that reads section_class from each JSON object and deserializes
 * the whole object as the class it names. If the key is missing or null, or the class can't be
 * loaded or deserialized, the error is printed and the object is read as
 * NXTDefaultLateralMenuSection instead.
 */
package com.syreno.nextinit.lateralmenu;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class NXTLateralMenuSectionDeserializer implements JsonDeserializer<NXTLateralMenuSection> {
    @Override
    public NXTLateralMenuSection deserialize(JsonElement jsonElement, Type type,
                                             JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
        JsonObject jsonObject = jsonElement.getAsJsonObject();
        JsonElement jsonStrPage = jsonObject.get("section_class");
        Class clazz;
        NXTLateralMenuSection section = null;
        try {
            if (jsonStrPage != null && !jsonStrPage.isJsonNull()) {
                clazz = Class.forName(jsonStrPage.getAsString());
                // If the named class is not a section type, the cast on this assignment throws, is
                // caught below, and the fallback runs.
                section = jsonDeserializationContext.deserialize(jsonElement, clazz);

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Falls back to the default section type when no valid class was given
            if (section == null) {
                section = jsonDeserializationContext.deserialize(jsonElement, NXTDefaultLateralMenuSection.class);
            }
        }

        return section;
    }
}
