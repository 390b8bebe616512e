package com.belrovel.belrovel.util;

import java.util.HashMap;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

public class JSONUtility {

    /**
     * A null string parses as empty and yields an empty array. A top-level string or number yields
     * null.
     */
    public static JSONArray getJSONArray(String JSON) {

        Object JSONparsed = JSONValue.parse(JSON == null ? "" : JSON);

        JSONArray JSONarray = null;
        if (JSONparsed == null) {
            // Empty or malformed JSON, as after a failed request, gives no entries
            JSONarray = new JSONArray();
        } else if (JSONparsed.getClass().equals(JSONArray.class)) {
            JSONarray = (JSONArray) JSONparsed;

        } else if (JSONparsed.getClass().equals(JSONObject.class)) {
            // Wrap a single object in an array
            JSONarray = new JSONArray();
            JSONarray.add(JSONparsed);
        }
        return JSONarray;
    }

    /**
     * Only a JSON object fits, since json-simple's JSONObject is a HashMap. Other top-level values
     * throw ClassCastException.
     */
    public static HashMap<String, String> getJSONMap(String JSON) {

        return (JSONObject) JSONValue.parse(JSON);
    }
}
