/*
 * Describes a frame to create: type, id, name, uri, optional JSON extras, a hidden flag and
 * optional position parameters. It is built either from JSON, with defaults for missing keys, or
 * through constructors taking the values directly.
 */
package com.calbemex.lab;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 窗体简单描述
 */
public class FrameEntry {

    public String     typeName;
    public String     id;
    public String     name;
    public String     uri;
    public JSONObject extInfo;
    public boolean hidden;

    public FramePositionParams framePositionParams;

    public static FrameEntry parse(String json) throws JSONException {
        return parse(new JSONObject(json));
    }

    /**
     * Missing keys get defaults: typeName becomes WebViewFrame, id an empty string, name the id,
     * uri an empty string and hidden false. extInfo and framePositionParams stay null when absent
     * or not objects.
     */
    public static FrameEntry parse(JSONObject o) throws JSONException {
        FrameEntry frameEntry = new FrameEntry();
        frameEntry.typeName = o.optString("typeName", "WebViewFrame");
        frameEntry.id = o.optString("id");
        frameEntry.name = o.optString("name", frameEntry.id);
        frameEntry.uri = o.optString("uri", "");
        frameEntry.extInfo = o.optJSONObject("extInfo");
        frameEntry.hidden = o.optBoolean("hidden", false);

        JSONObject framePositionParams = o.optJSONObject("framePositionParams");
        if (framePositionParams != null) {
            frameEntry.framePositionParams = FramePositionParams.parse(framePositionParams);
        }

        return frameEntry;
    }

    /**
     * Every element must be an object; a non-object element throws and no list is returned.
     */
    public static List<FrameEntry> parseArray(JSONArray jsonArray) throws JSONException {
        List<FrameEntry> list = new ArrayList<FrameEntry>();

        int length = jsonArray.length();
        for (int i = 0; i < length; i++) {
            FrameEntry frameEntry = FrameEntry.parse(jsonArray.getJSONObject(i));
            list.add(frameEntry);
        }

        return list;
    }

    public FrameEntry() {
    }

    /**
     * Takes extInfo as JSON text: an object is used directly and an array is wrapped as the arr
     * key of a new object. A scalar or malformed text leaves extInfo null.
     */
    public FrameEntry(String typeName, String id, String name, String uri, String extInfo) {
        this.typeName = typeName;
        this.id = id;
        this.name = name;
        this.uri = uri;
        if (!TextUtils.isEmpty(extInfo)) {
            try {
                Object extObj = new JSONTokener(extInfo).nextValue();
                if (extObj instanceof JSONObject) {
                    this.extInfo = (JSONObject) extObj;
                } else if (extObj instanceof JSONArray) {
                    this.extInfo = new JSONObject();
                    this.extInfo.put("arr", extObj);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stores extInfo as given; hidden and framePositionParams keep their defaults.
     */
    public FrameEntry(String typeName, String id, String name, String uri, JSONObject extInfo) {
        this.typeName = typeName;
        this.id = id;
        this.name = name;
        this.uri = uri;
        this.extInfo = extInfo;

    }

    @Override
    public String toString() {
        return "FrameEntry{" +
                "uri='" + uri + '\'' +
                '}';
    }
}
