// Stand-in for Capacitor's Android runtime: written from this app's callers, not the real library.
package com.getcapacitor;

import org.json.JSONArray;
import org.json.JSONException;

public class JSArray extends JSONArray {
	public JSArray(String json) throws JSONException {
		super(json);
	}
}
