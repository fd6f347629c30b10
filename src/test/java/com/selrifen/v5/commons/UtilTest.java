/*
 * Checks Util.getDecryptData against data sealed by the test backend's BackendServer.encrypt. The
 * matching key gives back the original JSON. A wrong key or input that is not Base64 still returns
 * a string, and the failure only shows when that string is parsed as JSON.
 */
package com.selrifen.v5.commons;

import static org.junit.Assert.assertEquals;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {
    private final String sealed = BackendServer.encrypt("key-1", new JSONObject().put("title", "VIP 2"));

    /**
     * The constructor declares JSONException because building the sealed field calls
     * JSONObject.put, which throws that checked exception.
     */
    public UtilTest() throws JSONException {
    }

    @Test
    public void getDecryptDataOpensWhatTheServerSealed() throws JSONException {
        assertEquals("VIP 2", new JSONObject(Util.getDecryptData("key-1", sealed)).getString("title"));
    }

    @Test(expected = JSONException.class)
    public void wrongKeyOnlyFailsTheJsonParsing() throws JSONException {
        new JSONObject(Util.getDecryptData("key-2", sealed));
    }

    @Test(expected = JSONException.class)
    public void brokenDataOnlyFailsTheJsonParsing() throws JSONException {
        new JSONObject(Util.getDecryptData("key-1", "not base64 at all!"));
    }
}
