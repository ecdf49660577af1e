/*
 * Carries one event payload that can exist in up to three forms: a single Java value, a JSONArray
 * of parameters, or that array's JSON text. Each missing form is built lazily from whichever one
 * is set. getEncodedStr builds text from params or from a one-element array around the value.
 * ensureParams parses the text or wraps the value. The single-value get* methods store what they
 * read from index 0 back into the value field. Indexed getters and length always read the
 * parameter array, so an event built from one value looks like a one-element array.
 */
package com.calbemex.lab.eventbus;

import android.util.Log;

import com.calbemex.lab.LABParams;
import com.calbemex.library.eventbus.Event;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * LAB-EventBus默认使用的Event类。
 * <p/>
 * 1. 可通过参数构造LABEvent对象，如：
 * new LABEvent(true);
 * new LABEvent(0);
 * new LABEvent(5.3);
 * new LABEvent("abc");
 * new LABEvent(jsonObject);
 * new LABEvent(jsonArray);
 * 2. 可通过解析编码的json字符串或完整的JSONArray参数构造对象，如：
 * fromEncodedStr("[0]"); // 返回[0]
 * fromEncodedStr("[1,2]"); // 返回[1,2]
 * fromEncodedStr("[{},{}]"); // 返回[{},{}]
 * fromParams(jsonArray); // 返回jsonArray
 */
public class LABEvent extends Event implements LABParams {

    private static final String TAG = "LABEvent";

    /**
     * Shared fallback for empty events and for text that fails to parse; getParams never hands out
     * this instance.
     */
    private static final JSONArray EMPTY_PARAMS = new JSONArray();

    private static final String NULL_ENCODED_STR = "null";

    /**
     * 返回一个空事件，所有的数据都为空。
     */
    public static LABEvent emptyEvent() {
        LABEvent event = new LABEvent();
        // Since params is set too, no getter ever parses this "null" string, and the single-value
        // getters read the empty params: get* throw JSONException, opt* return their defaults.
        event.encodedStr = NULL_ENCODED_STR;
        event.params = EMPTY_PARAMS;
        return event;
    }

    /**
     * 通过编码的json字符串构造事件对象。
     */
    public static LABEvent fromEncodedStr(String encodedStr) {
        // Only stores the text; it is not parsed until a getter needs params, so malformed JSON is
        // not reported here.
        if (encodedStr == null) throw new NullPointerException("encodedStr == null");
        LABEvent event = new LABEvent();
        event.encodedStr = encodedStr;
        return event;
    }

    /**
     * 通过JSONArray构造事件对象。
     */
    public static LABEvent fromParams(JSONArray params) {
        // The given array is kept as the parameter list; its text is built on the first
        // getEncodedStr call.
        if (params == null) throw new NullPointerException("encodedStr == null");
        LABEvent event = new LABEvent();
        event.params = params;
        return event;
    }

    /**
     * The single value given to a constructor, or the value stored by a get* call; the
     * single-value getters read it first.
     */
    private Object object;
    private JSONArray params;
    /**
     * JSON text of the parameter array, set by fromEncodedStr or stored by getEncodedStr.
     */
    private String encodedStr;

    /**
     * Leaves all three forms null, so each factory must set one before returning the event.
     */
    private LABEvent() {
    }

    public LABEvent(boolean data) {
        this.object = data;
    }

    public LABEvent(int data) {
        this.object = data;
    }

    public LABEvent(double data) {
        this.object = data;
    }

    public LABEvent(String data) {
        // A null string is stored as empty text, so the value form stays non-null and encodes as
        // [""].
        this.object = data != null ? data : "";
    }

    public LABEvent(JSONObject data) {
        if (data == null) throw new NullPointerException();
        this.object = data;
    }

    public LABEvent(JSONArray data) {
        if (data == null) throw new NullPointerException();
        this.object = data;
    }

    @Override
    public String getEncodedStr() {
        // The text is computed once and kept; params wins over the value when both exist.
        if (encodedStr == null) {
            if (params != null) {
                encodedStr = params.toString();
            } else if (object != null) {
                String str;
                // Strings are quoted and escaped by JSONObject.quote and other values use
                // toString, e.g. 5.3 gives [5.3], "a" gives ["a"] and a JSONArray [1,2] gives
                // [[1,2]].
                if (object instanceof String) {
                    str = JSONObject.quote((String) object);
                } else {
                    str = object.toString();
                }
                encodedStr = "[" + str + "]";
            } else {
                // Not reachable through the constructors or factories above, since each of them
                // sets one form.
                throw new IllegalStateException("getEncodedStr params == null && object == null");
            }
        }
        return encodedStr;
    }

    private void ensureParams() {
        if (params == null) {
            // Text takes priority over the value. A parse failure is logged and leaves the event
            // with no parameters, so get* calls then throw and opt* calls return their defaults.
            if (encodedStr != null) {
                try {
                    params = new JSONArray(encodedStr);
                } catch (JSONException e) {
                    Log.e(TAG, "ensureParams", e);
                    params = EMPTY_PARAMS;
                }
            } else if (object != null) {
                // A lone value becomes a one-element array, e.g. new LABEvent(7) yields [7].
                JSONArray array = new JSONArray();
                array.put(object);
                params = array;
            } else {
                throw new IllegalStateException("ensureParams encodedStr == null && object == null");
            }
        }
    }

    @Override
    public boolean getBoolean() throws JSONException {
        // A stored value is cast directly, so it must be a Boolean; a value parsed from params is
        // stored in object for later single-value calls.
        if (object != null) {
            return (Boolean) object;
        } else {
            ensureParams();
            Object object = params.getBoolean(0);
            this.object = object;
            return (Boolean)object;
        }
    }

    @Override
    public int getInt() throws JSONException {
        if (object != null) {
            // Any Number is accepted and truncated, so an event built from 5.3 returns 5 here.
            return ((Number) object).intValue();
        } else {
            ensureParams();
            // The parsed int is stored, so later single-value getters read it instead of params.
            Object object = params.getInt(0);
            this.object = object;
            return (Integer)object;
        }
    }

    @Override
    public double getDouble() throws JSONException {
        if (object != null) {
            return ((Number) object).doubleValue();
        } else {
            ensureParams();
            Object object = params.getDouble(0);
            this.object = object;
            return (Double)object;
        }
    }

    @Override
    public String getString() throws JSONException {
        if (object != null) {
            // Any stored value is turned to text with toString, so new LABEvent(true).getString()
            // gives "true".
            return object.toString();
        } else {
            ensureParams();
            Object object = params.getString(0);
            this.object = object;
            return (String)object;
        }
    }

    @Override
    public JSONObject getJSONObject() throws JSONException {
        if (object != null) {
            return (JSONObject) object;
        } else {
            ensureParams();
            Object object = params.getJSONObject(0);
            this.object = object;
            return (JSONObject)object;
        }
    }

    @Override
    public JSONArray getJSONArray() throws JSONException {
        if (object != null) {
            return (JSONArray) object;
        } else {
            ensureParams();
            Object object = params.getJSONArray(0);
            this.object = object;
            return (JSONArray)object;
        }
    }

    @Override
    public boolean optBoolean(boolean defaultValue) {
        boolean value;
        if (object != null) {
            // Besides a Boolean, the strings "true" and "false" are accepted in any case, e.g.
            // "TRUE" gives true; any other stored value yields the default.
            if (object instanceof Boolean) {
                value = (Boolean) object;
            } else if (object instanceof String) {
                String str = (String) object;
                if ("true".equalsIgnoreCase(str)) {
                    value = true;
                } else if ("false".equalsIgnoreCase(str)) {
                    value = false;
                } else {
                    value = defaultValue;
                }
            } else {
                value = defaultValue;
            }
        } else {
            ensureParams();
            value = params.optBoolean(0, defaultValue);
        }
        return value;
    }

    @Override
    public int optInt(int defaultValue) {
        int value;
        if (object != null) {
            // Only a stored Number converts, truncated by intValue; any other stored type yields
            // the default.
            if (object instanceof Number) {
                value = ((Number) object).intValue();
            } else {
                value = defaultValue;
            }
        } else {
            ensureParams();
            value = params.optInt(0, defaultValue);
        }
        return value;
    }

    @Override
    public double optDouble(double defaultValue) {
        double value;
        if (object != null) {
            if (object instanceof Number) {
                value = ((Number) object).doubleValue();
            } else {
                value = defaultValue;
            }
        } else {
            ensureParams();
            value = params.optDouble(0, defaultValue);
        }
        return value;
    }

    @Override
    public String optString(String defaultValue) {
        String value;
        if (object != null) {
            // A stored value is always returned as text, so the default only applies on the
            // parameter-array path.
            value = object.toString();
        } else {
            ensureParams();
            value = params.optString(0, defaultValue);
        }
        return value;
    }

    @Override
    public JSONObject optJSONObject() {
        JSONObject value;
        if (object != null) {
            if (object instanceof JSONObject) {
                value = (JSONObject) object;
            } else {
                value = null;
            }
        } else {
            ensureParams();
            value = params.optJSONObject(0);
        }
        return value;
    }

    @Override
    public JSONArray optJSONArray() {
        JSONArray value;
        if (object != null) {
            if (object instanceof JSONArray) {
                value = (JSONArray) object;
            } else {
                value = null;
            }
        } else {
            ensureParams();
            value = params.optJSONArray(0);
        }
        return value;
    }

    @Override
    public boolean getBoolean(int index) throws JSONException {
        // Indexed getters ignore the stored value and always read the parameter array, so index 0
        // of a value-built event is that value and index 1 is out of range.
        ensureParams();
        return params.getBoolean(index);
    }

    @Override
    public int getInt(int index) throws JSONException {
        ensureParams();
        return params.getInt(index);
    }

    @Override
    public double getDouble(int index) throws JSONException {
        ensureParams();
        return params.getDouble(index);
    }

    @Override
    public String getString(int index) throws JSONException {
        ensureParams();
        return params.getString(index);
    }

    @Override
    public JSONObject getJSONObject(int index) throws JSONException {
        ensureParams();
        return params.getJSONObject(index);
    }

    @Override
    public JSONArray getJSONArray(int index) throws JSONException {
        ensureParams();
        return params.getJSONArray(index);
    }

    @Override
    public boolean optBoolean(int index, boolean defaultValue) {
        ensureParams();
        return params.optBoolean(index, defaultValue);
    }

    @Override
    public int optInt(int index, int defaultValue) {
        ensureParams();
        return params.optInt(index, defaultValue);
    }

    @Override
    public double optDouble(int index, double defaultValue) {
        ensureParams();
        return params.optDouble(index, defaultValue);
    }

    @Override
    public String optString(int index, String defaultValue) {
        ensureParams();
        return params.optString(index, defaultValue);
    }

    @Override
    public JSONObject optJSONObject(int index) {
        ensureParams();
        return params.optJSONObject(index);
    }

    @Override
    public JSONArray optJSONArray(int index) {
        ensureParams();
        return params.optJSONArray(index);
    }

    @Override
    public JSONArray getParams() {
        ensureParams();
        // The shared empty array is swapped for a new one before it is returned, so a caller that
        // adds to the result changes only this event.
        if (params == EMPTY_PARAMS) {
            params = new JSONArray();
        }
        return params;
    }

    @Override
    public int length() {
        // A value-built event has length 1; an empty or unparsable one has length 0.
        ensureParams();
        return params.length();
    }

    @Override
    public String toString() {
        // Prints the fields as stored without building missing forms, so forms not yet built show
        // as null.
        return "LABEvent{" +
                "type=" + getType() +
                ", encodedStr='" + encodedStr + '\'' +
                ", object=" + object +
                ", params=" + params +
                '}';
    }
}
