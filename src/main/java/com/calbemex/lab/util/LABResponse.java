/*
 * Turns an OkHttp response body into a JSON envelope with CODE, MESSAGE and DATA keys.
 * fromOkHttpResponse reads the body once, requires CODE, and converts DATA by the requested class.
 * getData casts DATA back to T, and isSuccess tests the code.
 */
package com.calbemex.lab.util;

import com.squareup.okhttp.Response;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LABResponse<T> {
    private static final String TAG = "LABResponse";
    private String code; // 返回状态码
    private String message;
    private Object data;

    @SuppressWarnings("unchecked")
    public static <T> LABResponse<T> fromOkHttpResponse(Response response, Class<T> dataType) throws IOException, JSONException {
        // Reading the body as a string consumes it, so the response body cannot be read again
        // afterwards.
        String result = response.body().string();
        L.i(TAG, "fromOkHttpResponse result=", result);
        JSONObject json = new JSONObject(result);
        LABResponse<T> labResponse = new LABResponse<>();
        // getString throws JSONException when CODE is missing, which fails the whole parse; a
        // missing MESSAGE becomes an empty string.
        labResponse.code = json.getString("CODE");
        labResponse.message = json.optString("MESSAGE");
        // Classes are compared by identity. A null dataType leaves data null, and any class
        // outside these six throws. A missing DATA gives null, "", 0, NaN or false depending on
        // the type.
        if (dataType == JSONObject.class) {
            labResponse.data = json.optJSONObject("DATA");
        } else if (dataType == JSONArray.class) {
            labResponse.data = json.optJSONArray("DATA");
        } else if (dataType == String.class) {
            labResponse.data = json.optString("DATA");
        } else if (dataType == Integer.class) {
            labResponse.data = json.optInt("DATA");
        } else if (dataType == Double.class) {
            labResponse.data = json.optDouble("DATA");
        } else if (dataType == Boolean.class) {
            labResponse.data = json.optBoolean("DATA");
        } else if (dataType != null) {
            throw new RuntimeException("unsupported dataType:" + dataType);
        }
        return labResponse;
    }

    private LABResponse() {
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @SuppressWarnings("unchecked")
    public T getData() {
        // The cast is unchecked, so a T that differs from the dataType used only fails where the
        // caller uses the value.
        return (T) data;
    }

    public boolean isSuccess() {
        // Matches "ok" in any case, such as "OK".
        return "ok".equalsIgnoreCase(code);
    }

    @Override
    public String toString() {
        return "LABResponse{" +
                "code='" + code + '\'' +
                ", message='" + message + '\'' +
                ", data=" + data +
                '}';
    }
}
