// Stand-in for the gson-rmi library's ParameterSerializer (library not served by any registry); not the real thing.
package com.google.code.gsonrmi.serializer;

import java.lang.reflect.Type;

import com.google.code.gsonrmi.Parameter;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

/** Writes a {@link Parameter} as its value; reads one as the raw JSON, decoded later by the receiver. */
public class ParameterSerializer implements JsonSerializer<Parameter>, JsonDeserializer<Parameter> {

	@Override
	public JsonElement serialize(Parameter src, Type typeOfSrc, JsonSerializationContext context) {
		if (src.getJson() != null) {
			return src.getJson();
		}
		return src.getValue() == null ? JsonNull.INSTANCE : context.serialize(src.getValue());
	}

	@Override
	public Parameter deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
		return new Parameter(json);
	}
}
