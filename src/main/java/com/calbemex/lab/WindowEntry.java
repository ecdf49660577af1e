/*
 * Plain holder for the strings describing a window, read from JSON objects; only uri is required.
 */
package com.calbemex.lab;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WindowEntry {
    public String typeName;
    public String windowId;
    public String name;
    public String uri;
    public String extInfo;

    /**
     * typeName, windowId, name and extInfo fall back to null when absent; a missing uri throws
     * JSONException.
     */
    public static WindowEntry form(JSONObject json) throws JSONException {
        WindowEntry windowEntry = new WindowEntry();
        windowEntry.typeName = json.optString("typeName", null);
        windowEntry.windowId = json.optString("windowId", null);
        windowEntry.name = json.optString("name", null);
        windowEntry.uri = json.getString("uri");
        windowEntry.extInfo = json.optString("extInfo", null);
        return windowEntry;
    }

    /**
     * Keeps array order; one bad element aborts the whole list with its exception.
     */
    public static List<WindowEntry> from(JSONArray arr) throws JSONException {
        List<WindowEntry> entries = new ArrayList<>();
        for (int i = 0, size = arr.length(); i < size; i++)
            entries.add(WindowEntry.form(arr.getJSONObject(i)));
        return entries;
    }

}
