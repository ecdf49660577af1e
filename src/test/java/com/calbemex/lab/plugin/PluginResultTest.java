package com.calbemex.lab.plugin;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * PluginResult's message forms: each is a JavaScript literal for the callback script (job 13).
 */
public class PluginResultTest {

    @Test
    public void messagesAreJavaScriptLiterals() throws Exception {
        // A bare status gives its own name as a quoted string.
        assertEquals("\"JSON_EXCEPTION\"", new PluginResult(PluginResult.Status.JSON_EXCEPTION).getMessage());
        assertEquals("\"say \\\"50\\u0025\\\"\"", new PluginResult(PluginResult.Status.OK, "say \"50%\"").getMessage());
        assertEquals("{\"a\":1}", new PluginResult(PluginResult.Status.OK, new JSONObject("{\"a\":1}")).getMessage());
        // The code/msg/data form builds an object, and null data is written as JSON null.
        assertEquals("{\"code\":\"1\",\"msg\":\"m\",\"data\":null}",
                new PluginResult(PluginResult.Status.OK, "1", "m", null).getMessage());
    }
}
