// Stand-in for Capacitor's Android runtime: written from this app's callers, not the real library.
package com.getcapacitor;

import org.json.JSONArray;
import org.json.JSONException;

/** One call from the web side: its options in, and the resolved data or rejection out. */
public class PluginCall {
	private final JSObject data;
	private JSObject resolved;
	private String rejected;

	public PluginCall(JSObject data) {
		this.data = data;
	}

	public JSArray getArray(String name) {
		JSONArray array = data.optJSONArray(name);
		try {
			return array == null ? null : new JSArray(array.toString());
		} catch (JSONException e) {
			return null;
		}
	}

	public void resolve() {
		resolve(new JSObject());
	}

	public void resolve(JSObject result) {
		// Only recorded here; Capacitor sends it to the web view.
		resolved = result;
	}

	public void reject(String message) {
		rejected = message;
	}

	/** What the call resolved with, or null while it has not resolved. */
	public JSObject getResolved() {
		return resolved;
	}

	/** The rejection's message, or null while it has not been rejected. */
	public String getRejected() {
		return rejected;
	}
}
