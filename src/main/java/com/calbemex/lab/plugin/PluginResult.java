package com.calbemex.lab.plugin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 插件返回给JavaScript的结果: 状态和一个已经是JavaScript字面量的消息
 */
public class PluginResult {

    /**
     * The ordinal is what the page receives as the status number, so the order must not change.
     */
    public enum Status {
        /**
         * E.g. OK reaches the page as 0 and JSON_EXCEPTION as 5.
         */
        OK,
        NO_RESULT,
        ERROR,
        INVALID_ACTION,
        CLASS_NOT_FOUND_EXCEPTION,
        JSON_EXCEPTION
    }

    private final int status;
    private final String message;

    /**
     * Without a message the page gets the status name as a string, e.g. "INVALID_ACTION".
     */
    public PluginResult(Status status) {
        this(status, status.name());
    }

    public PluginResult(Status status, JSONObject message) {
        // Objects and arrays are JSON text, which is already a JavaScript literal, so they are not
        // quoted.
        this(status.ordinal(), message.toString());
    }

    public PluginResult(Status status, JSONArray message) {
        this(status.ordinal(), message.toString());
    }

    public PluginResult(Status status, String message) {
        // quote adds the surrounding quotes and escapes, e.g. a"b becomes "a\"b".
        this(status.ordinal(), JSONObject.quote(message));
    }

    public PluginResult(Status status, int message) {
        // Numbers and booleans are their own literal, e.g. 3 or true.
        this(status.ordinal(), String.valueOf(message));
    }

    public PluginResult(Status status, boolean message) {
        this(status.ordinal(), String.valueOf(message));
    }

    /**
     * The page gets one object {code, msg, data}; data is converted as JSONObject.wrap does.
     */
    public PluginResult(Status status, String code, String msg, Object data) {
        this(status.ordinal(), toJson(code, msg, data));
    }

    private PluginResult(int status, String jsLiteral) {
        this.status = status;
        // The literal ends up in a "javascript:" URL, which loadUrl percent-decodes; "%" can only
        // stand inside a string here, where \u0025 means the same character.
        this.message = jsLiteral.replace("%", "\\u0025");
    }

    private static String toJson(String code, String msg, Object data) {
        // Android's JSONObject keeps insertion order, so the keys come out as code, msg, data; a
        // null value comes out as JSON null.
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        map.put("code", code);
        map.put("msg", msg);
        map.put("data", data);
        return new JSONObject(map).toString();
    }

    /**
     * @return the ordinal of the {@link Status}
     */
    public int getStatus() {
        return status;
    }

    /**
     * @return the message as a JavaScript literal
     */
    public String getMessage() {
        return message;
    }

    /**
     * No result asks to keep its callback; a context that must stay open uses
     * {@link CallbackContext#KEEP_TYPE_TRUE}.
     */
    public boolean getKeepCallback() {
        return false;
    }

    @Override
    public String toString() {
        return "PluginResult{status=" + status + ", message=" + message + '}';
    }
}
