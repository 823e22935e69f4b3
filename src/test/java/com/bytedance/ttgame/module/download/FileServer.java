/*
 * Test helper that records every request and lets tests steer responses through public fields:
 * chunkDelayMs slows the body, and failOnce injects a single 503 per path. The static await helper
 * and the Recorder listener let a test wait for download events that arrive on other threads or
 * through the Robolectric main looper.
 */
package com.bytedance.ttgame.module.download;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import com.bytedance.ttgame.module.download.api.DownloadStatusInfo;
import com.bytedance.ttgame.module.download.api.IDownloadListener;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

/** Test helper: serves one random byte array on 127.0.0.1 at any path, honouring "Range: bytes=N-". */
public final class FileServer implements AutoCloseable {
    /**
     * Seeding Random with the size makes the content identical in every run for a given size.
     */
    public final byte[] data;
    /** Milliseconds to wait after each 1 KB sent. */
    public volatile int chunkDelayMs;
    /** Paths answered 503 once. */
    public final Set<String> failOnce = ConcurrentHashMap.newKeySet();
    /**
     * Every exchange, including 503 replies, is added before handling, so tests can count requests
     * or read the last one's headers.
     */
    public final List<HttpExchange> requests = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public FileServer(int size) throws IOException {
        data = new byte[size];
        new Random(size).nextBytes(data);
        // Port 0 lets the system pick a free port; url() reads the real one back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Daemon worker threads keep a slow response from holding the JVM open after the tests
        // end.
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r);
            thread.setDaemon(true);
            return thread;
        }));
        server.createContext("/", this::handle);
        server.start();
    }

    public String url(String name) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + name;
    }

    public HttpExchange lastRequest() {
        return requests.get(requests.size() - 1);
    }

    private void handle(HttpExchange exchange) throws IOException {
        requests.add(exchange);
        // remove() returns true only the first time, so the path fails once and later requests are
        // served normally.
        if (failOnce.remove(exchange.getRequestURI().getPath())) {
            // A length of -1 sends the 503 with no body.
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
            return;
        }
        String range = exchange.getRequestHeaders().getFirst("Range");
        // Only the start offset is used: "bytes=1024-" gives from = 1024, and any end of the range
        // is ignored.
        int from = range == null ? 0 : Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
        // The declared length is what remains from the offset: with 32768 bytes and from = 1024,
        // it is 31744.
        exchange.sendResponseHeaders(range == null ? 200 : 206, data.length - from);
        try (OutputStream out = exchange.getResponseBody()) {
            // The body goes out in 1 KB slices, flushed and followed by the delay, so the client
            // sees steady progress and can pause mid-stream.
            for (int i = from; i < data.length; i += 1024) {
                out.write(data, i, Math.min(1024, data.length - i));
                out.flush();
                Thread.sleep(chunkDelayMs);
            }
        } catch (IOException | InterruptedException closedByClient) {
            // A write failure or interrupt, as when the client drops the connection on pause, just
            // closes the exchange.
            exchange.close();
        }
    }

    @Override
    public void close() {
        // stop(0) shuts down at once, without waiting for open exchanges to finish.
        server.stop(0);
    }

    /** Runs the main looper until the condition holds; fails after 10 s. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Idling the main looper delivers whatever was posted to it, which the polled
            // condition may depend on; the sleep gives worker threads time to progress.
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Records a task's events as "prefix:event", with the last status each carried. */
    public static final class Recorder implements IDownloadListener {
        /**
         * May be shared by several recorders, so their prefixed events interleave in the order
         * they really happened.
         */
        public final List<String> events;
        private final String prefix;
        /**
         * Volatile because the listener callbacks run on threads other than the test's.
         */
        public volatile int status;
        public volatile int errorCode;
        public volatile int extraErrorCode;
        public volatile long downloadedSize;

        public Recorder() {
            this("", new CopyOnWriteArrayList<>());
        }

        public Recorder(String prefix, List<String> events) {
            this.prefix = prefix;
            this.events = events;
        }

        private void record(String event, DownloadStatusInfo info) {
            status = info.getStatus();
            downloadedSize = info.getDownloadedSize();
            // Both codes fall back to 0 when the event carries no GSDK error.
            errorCode = info.getGsdkError() == null ? 0 : info.getGsdkError().getCode();
            extraErrorCode = info.getGsdkError() == null ? 0 : info.getGsdkError().getExtraErrorCode();
            // The event is added last, so a test that sees it also sees the fields stored with it.
            events.add(prefix + event);
        }

        @Override
        public void onStart(DownloadStatusInfo info) {
            record("start", info);
        }

        @Override
        public void onProgress(DownloadStatusInfo info) {
            record("progress", info);
        }

        @Override
        public void onPause(DownloadStatusInfo info) {
            record("pause", info);
        }

        @Override
        public void onFailed(DownloadStatusInfo info) {
            record("failed", info);
        }

        @Override
        public void onSuccess(DownloadStatusInfo info) {
            record("success", info);
        }

        @Override
        public void onDelete(DownloadStatusInfo info) {
            record("delete", info);
        }
    }
}
