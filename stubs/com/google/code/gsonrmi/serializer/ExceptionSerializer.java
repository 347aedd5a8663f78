// Stand-in for the gson-rmi library's ExceptionSerializer (library not served by any registry); not the real thing.
package com.google.code.gsonrmi.serializer;

import java.lang.reflect.Type;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

/** Writes an exception as {class, message}; reads it back as an Exception of that class where it can. */
public class ExceptionSerializer implements JsonSerializer<Exception>, JsonDeserializer<Exception> {

	@Override
	public JsonElement serialize(Exception src, Type typeOfSrc, JsonSerializationContext context) {
		JsonObject o = new JsonObject();
		o.addProperty("class", src.getClass().getName());
		o.addProperty("message", src.getMessage());
		return o;
	}

	@Override
	public Exception deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
		JsonObject o = json.getAsJsonObject();
		String cls = o.has("class") && !o.get("class").isJsonNull() ? o.get("class").getAsString() : null;
		String message = o.has("message") && !o.get("message").isJsonNull() ? o.get("message").getAsString() : null;
		try {
			Class<?> c = Class.forName(cls);
			if (Exception.class.isAssignableFrom(c)) {
				return (Exception) c.getConstructor(String.class).newInstance(message);
			}
		} catch (Exception | LinkageError e) {
			// falls back to a plain Exception below
		}
		return new Exception(cls + ": " + message);
	}
}
