// Stand-in for the gson-rmi library's Parameter (library not served by any registry); not the real thing.
package com.google.code.gsonrmi;

import java.lang.reflect.Type;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

/**
 * One RPC argument or result: either a Java value about to be sent, or the JSON received, turned into
 * a Java value only when the receiver names the type it wants.
 */
public class Parameter {

	private Object value;
	private JsonElement json;

	public Parameter(Object value) {
		this.value = value;
	}

	public Parameter(JsonElement json) {
		this.json = json;
	}

	public Object getValue() {
		return value;
	}

	public JsonElement getJson() {
		return json;
	}

	@SuppressWarnings("unchecked")
	public <T> T getValue(Type type, Gson gson) {
		return json != null ? (T) gson.fromJson(json, type) : (T) value;
	}
}
