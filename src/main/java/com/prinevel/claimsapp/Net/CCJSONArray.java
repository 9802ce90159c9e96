package com.prinevel.claimsapp.Net;

import org.json.JSONArray;

/**
 * JSONArray without checked exceptions. An index out of range gives an empty object.
 */
public class CCJSONArray {

    private JSONArray jsonArray;

    public CCJSONArray() {
        this(null);
    }

    public CCJSONArray(JSONArray jsonArray) {
        this.jsonArray = jsonArray != null ? jsonArray : new JSONArray();
    }

    public int length() {
        return jsonArray.length();
    }

    public CCJSONObject getJSONObj(int index) {
        return new CCJSONObject(jsonArray.optJSONObject(index));
    }
}
