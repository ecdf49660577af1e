/*
 * Parses one picker request. "url" and "name" are required, because getString throws when either
 * is missing. Width and height become 2500 when missing, zero or negative. maxSize defaults to 1.
 */
package com.calbemex.plugin.imagepicker;

import org.json.JSONException;
import org.json.JSONObject;

public class ImagePickerOption {
    public String url;
    public String name;
    public int width;
    public int height;
    public int maxSize;

    public ImagePickerOption(JSONObject option) throws JSONException {
        this.url = option.getString("url");
        this.name = option.getString("name");
        this.width = option.optInt("width");
        if (this.width <= 0) {
            this.width = 2500;
        }
        this.height = option.optInt("height");
        if (this.height <= 0) {
            this.height = 2500;
        }
        // maxSize is not range-checked. ImagePickerPlugin treats any value of 1 or less as single
        // selection.
        this.maxSize = option.optInt("maxSize", 1);
    }
}
