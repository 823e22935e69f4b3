/*
 * Checks OKHttpDownloadConnection.doGet, which returns a JSON string with the status code, body
 * and headers, including the remote address it connected to. Failures come back as negative codes
 * in that same JSON, not as exceptions.
 */
package com.bytedance.hades.downloader.impl.okhttp;

import static org.junit.Assert.assertEquals;

import com.bytedance.hades.HadesTestSupport;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OKHttpDownloadConnectionTest {

    @Test
    public void doGetAnswersCodeBodyAndRemoteAddressOrAnErrorCode() throws Exception {
        HadesTestSupport.init();
        HadesTestSupport.FILES.put("/config.json", "{\"v\":1}".getBytes("UTF-8"));
        String base = HadesTestSupport.baseUrl();

        JSONObject ok = new JSONObject(OKHttpDownloadConnection.doGet(base + "/config.json", "{}"));
        assertEquals(200, ok.getInt("code"));
        assertEquals("{\"v\":1}", ok.getString("response"));
        // The remote address header is host and port without the scheme, so it must equal the base
        // URL with its first seven characters removed.
        assertEquals(base.substring("http://".length()), ok.getJSONObject("headers").getString("x-net-info.remoteaddr"));

        assertEquals(404, new JSONObject(OKHttpDownloadConnection.doGet(base + "/missing", "{}")).getInt("code"));
        // Port 1 on loopback refuses the connection, and a second argument that is not JSON fails
        // before any request is made; the test expects a distinct negative code for each.
        assertEquals(-503999, new JSONObject(OKHttpDownloadConnection.doGet("http://127.0.0.1:1/", "{}")).getInt("code"));
        assertEquals(-509999, new JSONObject(OKHttpDownloadConnection.doGet(base, "not json")).getInt("code"));
    }
}
