package com.prinevel.claimsapp.Net;

import org.json.JSONObject;

/**
 * JSONObject without checked exceptions. A missing key gives "", false, 0, an empty object or an
 * empty array.
 */
public class CCJSONObject {

    private JSONObject jsonObject;

    public CCJSONObject() {
        this(null);
    }

    public CCJSONObject(JSONObject jsonObject) {
        this.jsonObject = jsonObject != null ? jsonObject : new JSONObject();
    }

    public CCJSONObject getJSONObject(String key) {
        return new CCJSONObject(jsonObject.optJSONObject(key));
    }

    public CCJSONArray getJSONArray(String key) {
        return new CCJSONArray(jsonObject.optJSONArray(key));
    }

    /**
     * A JSON null gives "" as well. Numbers and booleans come back as their text.
     */
    public String getString(String key) {
        return jsonObject.isNull(key) ? "" : jsonObject.optString(key, "");
    }

    public boolean getBoolean(String key) {
        return jsonObject.optBoolean(key, false);
    }

    public int getInt(String key) {
        return jsonObject.optInt(key, 0);
    }

    public double getDouble(String key) {
        return jsonObject.optDouble(key, 0);
    }

    public float getFloat(String key) {
        return (float) getDouble(key);
    }
}
