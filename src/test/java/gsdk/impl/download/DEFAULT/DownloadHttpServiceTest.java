/*
 * Checks the connection that DownloadHttpService opens against a local FileServer. It verifies
 * that the caller's Range header and the URL query reach the server together with Accept-Encoding
 * identity and a User-Agent. It also checks that the partial body matches the served bytes, that a
 * throttle set on the live connection slows the read, and that an empty or ftp URL gives null.
 */
package gsdk.impl.download.DEFAULT;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bytedance.ttgame.module.download.FileServer;
import com.ss.android.socialbase.downloader.model.HttpHeader;
import com.ss.android.socialbase.downloader.network.AbsDownloadHttpConnection;
import com.ss.android.socialbase.downloader.network.IDownloadHttpConnection;
import com.sun.net.httpserver.HttpExchange;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DownloadHttpServiceTest {

    @Test
    public void connectionCarriesHeadersRangeAndALiveSpeedLimit() throws Exception {
        // The file is 16 KiB plus 100 bytes, so a range from byte 100 leaves exactly 16 KiB, the
        // content-length expected below.
        try (FileServer server = new FileServer(16 * 1024 + 100)) {
            DownloadHttpService service = new DownloadHttpService();
            IDownloadHttpConnection connection = service.downloadWithConnection(0, server.url("t.bin") + "?v=1",
                    List.of(new HttpHeader("Range", "bytes=100-")));

            assertEquals(206, connection.getResponseCode());
            assertEquals(String.valueOf(16 * 1024), connection.getResponseHeaderField("content-length"));
            HttpExchange request = server.lastRequest();
            assertEquals("/t.bin", request.getRequestURI().getPath());
            assertEquals("v=1", request.getRequestURI().getQuery());
            assertEquals("identity", request.getRequestHeaders().getFirst("Accept-Encoding"));
            assertTrue(request.getRequestHeaders().getFirst("User-Agent").length() > 0);

            ((AbsDownloadHttpConnection) connection).setThrottleNetSpeedWhenRunning(8 * 1024);
            long begin = System.currentTimeMillis();
            try (InputStream in = connection.getInputStream()) {
                assertArrayEquals(Arrays.copyOfRange(server.data, 100, server.data.length), in.readAllBytes());
            }
            assertTrue(System.currentTimeMillis() - begin >= 1500);
            connection.end();

            // Both an empty URL and an ftp URL give null rather than a connection or an exception.
            assertNull(service.downloadWithConnection(0, "", null));
            assertNull(service.downloadWithConnection(0, "ftp://127.0.0.1/x", null));
        }
    }
}
