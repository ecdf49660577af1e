// Stand-in for Umeng update's UpdateResponse (the Umeng update SDK is not served): the update
// description that UmengUpdateAgent reads, a JSON object such as
// {"version_code": 2, "version": "1.1", "update_log": "...", "target_size": "1048576",
//  "path": "http://host/app.apk"}.
package com.umeng.update;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateResponse {
    /** versionCode of the offered package, compared with the app's. */
    public final int versionCode;
    /** versionName of the offered package. */
    public final String version;
    /** What changed. */
    public final String updateLog;
    /** Size of the package in bytes, as a decimal string. */
    public final String target_size;
    /** URL of the package. */
    public final String path;

    UpdateResponse(JSONObject json) throws JSONException {
        versionCode = json.getInt("version_code");
        version = json.getString("version");
        updateLog = json.optString("update_log");
        target_size = json.getString("target_size");
        path = json.getString("path");
    }
}
