// Stand-in for Capacitor's Android runtime: written from this app's callers, not the real library.
package com.getcapacitor;

import org.json.JSONException;
import org.json.JSONObject;

public class JSObject extends JSONObject {
	public JSObject() {
	}

	public JSObject(String json) throws JSONException {
		super(json);
	}

	public static JSObject fromJSONObject(JSONObject obj) throws JSONException {
		return new JSObject(obj.toString());
	}

	@Override
	public JSObject put(String key, int value) {
		try {
			super.put(key, value);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		return this;
	}

	/** The number under name, or null when it is missing or not a number. */
	public Integer getInteger(String name) {
		Object value = opt(name);
		// Numeric strings give null here; Capacitor's getInteger converts them.
		return value instanceof Number ? ((Number) value).intValue() : null;
	}

	public String getString(String name, String defaultValue) {
		Object value = opt(name);
		return value == null || value == JSONObject.NULL ? defaultValue : value.toString();
	}
}
