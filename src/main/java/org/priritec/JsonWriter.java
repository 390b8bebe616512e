package org.priritec;

import org.json.JSONException;
import org.json.JSONStringer;

/**
 * Fluent JSON text writer over org.json.JSONStringer without checked exceptions: misuse (a value
 * without a key, unbalanced ends) throws SendException. Params values are written as nested
 * objects.
 */
public class JsonWriter {
	/**
	 * JSONStringer checks nesting: a value without a key or an extra end throws, which each method
	 * turns into SendException.
	 */
	private final JSONStringer out = new JSONStringer();

	public JsonWriter startObject() {
		try {
			out.object();
		} catch (JSONException e) {
			// Only the message is kept; the JSONException is not attached as the cause.
			throw new SendException(e.getMessage());
		}
		return this;
	}

	/** Same as startObject(). */
	public JsonWriter object() {
		return startObject();
	}

	public JsonWriter startArray() {
		try {
			out.array();
		} catch (JSONException e) {
			throw new SendException(e.getMessage());
		}
		return this;
	}

	public JsonWriter endObject() {
		try {
			out.endObject();
		} catch (JSONException e) {
			throw new SendException(e.getMessage());
		}
		return this;
	}

	public JsonWriter endArray() {
		try {
			out.endArray();
		} catch (JSONException e) {
			throw new SendException(e.getMessage());
		}
		return this;
	}

	public JsonWriter key(String key) {
		try {
			out.key(key);
		} catch (JSONException e) {
			throw new SendException(e.getMessage());
		}
		return this;
	}

	/** Writes a string, number, boolean, null, Params, map or collection value; NaN and infinite numbers as null. */
	public JsonWriter value(Object value) {
		try {
			// wrap turns Params into their JSONObject and NaN or infinite numbers into null, which
			// JSONStringer would otherwise refuse.
			out.value(Params.wrap(value));
		} catch (JSONException e) {
			throw new SendException(e.getMessage());
		}
		return this;
	}

	/** @return the JSON text written so far */
	@Override
	public String toString() {
		return out.toString();
	}
}
