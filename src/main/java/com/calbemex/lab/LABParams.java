/*
 * Read access to the arguments of a JavaScript call. The no-index methods read a single value, and
 * the indexed ones read positions in the JSON array returned by getParams. The opt methods take a
 * default instead of being declared to throw, while the get methods are declared to throw
 * JSONException. getEncodedStr gives the arguments as one string.
 */
package com.calbemex.lab;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 从WebView发起的JavaScript调用，传递过来的参数
 */
public interface LABParams {
    boolean optBoolean(boolean defaultValue);

    boolean optBoolean(int index, boolean defaultValue);

    double optDouble(double defaultValue);

    double optDouble(int index, double defaultValue);

    JSONObject optJSONObject();

    JSONObject optJSONObject(int index);

    JSONArray optJSONArray();

    JSONArray optJSONArray(int index);

    /**
     * This is the one opt method with an index but no default argument.
     */
    int optInt(int index);

    int optInt(int index, int defaultValue);

    String optString(String defaultValue);

    String optString(int index, String defaultValue);

    String getEncodedStr();

    String getString() throws JSONException;

    String getString(int index) throws JSONException;

    int getInt() throws JSONException;

    int getInt(int index) throws JSONException;

    double getDouble() throws JSONException;

    double getDouble(int index) throws JSONException;

    boolean getBoolean() throws JSONException;

    boolean getBoolean(int index) throws JSONException;

    JSONObject getJSONObject() throws JSONException;

    JSONObject getJSONObject(int index) throws JSONException;

    JSONArray getJSONArray() throws JSONException;

    JSONArray getJSONArray(int index) throws JSONException;

    JSONArray getParams();

    int length();
}
