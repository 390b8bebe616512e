package org.priritec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collection;
import java.util.Map;

/**
 * A JSON object for protocol messages and their parameters, over org.json.JSONObject but without
 * checked exceptions. toString() gives the JSON text that goes over the wire.
 */
public final class Params {
	/**
	 * Package-visible so wrap can hand the underlying object straight to org.json.
	 */
	final JSONObject json;

	public Params() {
		this(new JSONObject());
	}

	Params(JSONObject json) {
		this.json = json;
	}

	/**
	 * Parse JSON text into Params
	 *
	 * @param text JSON object text
	 * @return the parsed object
	 * @throws SendException if the text is not a JSON object
	 */
	static Params parse(String text) {
		try {
			// Text that is not one JSON object, such as an array, throws JSONException here.
			return new Params(new JSONObject(text));
		} catch (JSONException e) {
			throw new SendException("invalid JSON message: " + e.getMessage());
		}
	}

	/**
	 * Set a value. As with JSONObject, a null value removes the key. Params, maps and collections
	 * become nested JSON; a number that JSON cannot hold (NaN, infinite) becomes JSON null;
	 * other objects become their string form.
	 *
	 * @return this object, for chaining
	 */
	public Params put(String key, Object value) {
		if (value == null) {
			// To send JSON null, pass JSONObject.NULL, which wrap keeps.
			json.remove(key);
			return this;
		}
		try {
			json.put(key, wrap(value));
		} catch (JSONException e) {
			throw new SendException(e.getMessage());
		}
		return this;
	}

	public boolean has(String key) {
		return json.has(key);
	}

	/** @return the value, nested objects as Params; null if missing or JSON null */
	public Object get(String key) {
		Object value = json.opt(key);
		// Missing and JSON null both give null; has() is still true for a JSON null.
		if (value == null || value == JSONObject.NULL) return null;
		// The returned Params shares the nested object, so changes through it show up here; arrays
		// come back as JSONArray.
		if (value instanceof JSONObject) return new Params((JSONObject) value);
		return value;
	}

	/** @return the value as a string, null if missing or JSON null */
	public String getString(String key) {
		Object value = json.opt(key);
		// Non-string values give their text: 5 gives "5".
		return (value == null || value == JSONObject.NULL) ? null : value.toString();
	}

	/** @return the value as an int, 0 if missing or not a number */
	public int getInt(String key) {
		// org.json converts the value: 2.9 gives 2 and the string "7" gives 7.
		return json.optInt(key);
	}

	/** @return the value as a boolean, false if missing */
	public boolean getBoolean(String key) {
		return json.optBoolean(key);
	}

	/** @return the value as a double, 0 if missing or not a number */
	public double getDouble(String key) {
		// The explicit 0 replaces optDouble's usual NaN default.
		return json.optDouble(key, 0d);
	}

	/** @return the nested object, null if missing or not an object */
	public Params getParams(String key) {
		JSONObject value = json.optJSONObject(key);
		return value == null ? null : new Params(value);
	}

	@Override
	public String toString() {
		return json.toString();
	}

	/** Converts a Java value into what JSONObject and JSONStringer accept. */
	static Object wrap(Object value) throws JSONException {
		if (value == null || value == JSONObject.NULL) return JSONObject.NULL;
		if (value instanceof Params) return ((Params) value).json;
		if (value instanceof JSONObject || value instanceof JSONArray || value instanceof String
				|| value instanceof Boolean) return value;
		if (value instanceof Number) {
			double d = ((Number) value).doubleValue();
			// JSONObject.put refuses non-finite doubles, so they go out as null.
			return (Double.isNaN(d) || Double.isInfinite(d)) ? JSONObject.NULL : value;
		}
		if (value instanceof Map) {
			JSONObject o = new JSONObject();
			for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
				// Keys go through String.valueOf, so a null key becomes "null"; values are wrapped
				// recursively.
				o.put(String.valueOf(e.getKey()), wrap(e.getValue()));
			}
			return o;
		}
		if (value instanceof Collection) {
			JSONArray a = new JSONArray();
			for (Object item : (Collection<?>) value) {
				a.put(wrap(item));
			}
			return a;
		}
		// Everything else, Java arrays included, becomes its toString text.
		return value.toString();
	}
}
