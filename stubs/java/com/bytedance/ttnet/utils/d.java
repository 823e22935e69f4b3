package com.bytedance.ttnet.utils;

import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.Callback;
import com.bytedance.retrofit2.SsResponse;
import com.bytedance.retrofit2.client.Header;
import com.bytedance.retrofit2.client.Request;
import com.bytedance.retrofit2.mime.TypedInput;
import com.bytedance.ttnet.INetworkApi;
import com.bytedance.ttnet.http.e;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Response;

/**
 * Stand-in for the network stack's API factory. Only the generic INetworkApi is served here, and
 * its requests go out through okhttp3 with the timeouts and the speed limit of the request options.
 */
public final class d {
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private d() {
    }

    /** An INetworkApi whose relative urls resolve against baseUrl; null for any other API type. */
    public static <T> T a(String baseUrl, Class<T> api) {
        return api.isAssignableFrom(NetworkApi.class) ? api.cast(new NetworkApi(baseUrl)) : null;
    }

    private static final class NetworkApi implements INetworkApi {
        private final String baseUrl;

        NetworkApi(String baseUrl) {
            this.baseUrl = baseUrl;
        }

        /** One attempt per call: the downloader retries on its own. Common params are the host's; none here. */
        @Override
        public Call<TypedInput> downloadFile(boolean addCommonParams, int retryCount, String relativeUrl,
                                             Map<String, String> queryMap, List<Header> headers, Object extraInfo) {
            HttpUrl parsed = HttpUrl.parse(baseUrl + relativeUrl);
            if (parsed == null) {
                return null;
            }
            HttpUrl.Builder url = parsed.newBuilder();
            if (queryMap != null) {
                for (Map.Entry<String, String> entry : queryMap.entrySet()) {
                    url.addQueryParameter(entry.getKey(), entry.getValue());
                }
            }
            okhttp3.Request.Builder request = new okhttp3.Request.Builder().url(url.build());
            if (headers != null) {
                for (Header header : headers) {
                    request.addHeader(header.getName(), header.getValue());
                }
            }
            OkHttpClient client = CLIENT;
            long throttle = 0;
            if (extraInfo instanceof e) {
                e options = (e) extraInfo;
                client = CLIENT.newBuilder()
                        .connectTimeout(Math.max(options.timeout_connect, options.socket_connect_timeout), TimeUnit.MILLISECONDS)
                        .readTimeout(Math.max(options.timeout_read, options.socket_read_timeout), TimeUnit.MILLISECONDS)
                        .writeTimeout(Math.max(options.timeout_write, options.socket_write_timeout), TimeUnit.MILLISECONDS)
                        .build();
                throttle = options.throttle_net_speed;
            }
            return new DownloadCall(client.newCall(request.build()), throttle);
        }
    }

    /** A streamed GET whose speed limit (bytes per second, 0 = none) can change while it reads. */
    public static final class DownloadCall implements Call<TypedInput> {
        private final okhttp3.Call call;
        private volatile long throttleNetSpeed;

        DownloadCall(okhttp3.Call call, long throttleNetSpeed) {
            this.call = call;
            this.throttleNetSpeed = throttleNetSpeed;
        }

        @Override
        public SsResponse<TypedInput> execute() throws IOException {
            Response response = call.execute();
            List<Header> headers = new ArrayList<>();
            for (int i = 0; i < response.headers().size(); i++) {
                headers.add(new Header(response.headers().name(i), response.headers().value(i)));
            }
            InputStream stream = new ThrottledStream(response.body().byteStream());
            return new SsResponse<>(response.code(), headers, () -> stream);
        }

        /** Downloads are run synchronously by the downloader's own threads. */
        @Override
        public void enqueue(Callback<TypedInput> callback) {
            // Unlike a retrofit Call, whose enqueue sends the request in the background and
            // reports to the callback, this stub always throws, so a caller has to use execute()
            // on a thread of its own.
            throw new UnsupportedOperationException("downloadFile runs through execute()");
        }

        @Override
        public void cancel() {
            call.cancel();
        }

        @Override
        public boolean isCanceled() {
            return call.isCanceled();
        }

        @Override
        public Request request() {
            return new Request(call.request().url().toString());
        }

        public void setThrottleNetSpeed(long speed) {
            throttleNetSpeed = speed;
        }

        private final class ThrottledStream extends FilterInputStream {
            private long speed;
            private long windowStart;
            private long windowBytes;

            ThrottledStream(InputStream in) {
                super(in);
            }

            @Override
            public int read() throws IOException {
                int b = super.read();
                if (b >= 0) {
                    pace(1);
                }
                return b;
            }

            @Override
            public int read(byte[] buffer, int offset, int length) throws IOException {
                int read = super.read(buffer, offset, length);
                if (read > 0) {
                    pace(read);
                }
                return read;
            }

            /** Sleeps until the bytes read since the limit was last set fit within it. */
            private void pace(int read) throws IOException {
                long limit = throttleNetSpeed;
                long now = System.currentTimeMillis();
                if (limit != speed) {
                    speed = limit;
                    windowStart = now;
                    windowBytes = 0;
                }
                if (limit <= 0) {
                    return;
                }
                windowBytes += read;
                long wait = windowBytes * 1000 / limit - (now - windowStart);
                if (wait > 0) {
                    try {
                        Thread.sleep(wait);
                    } catch (InterruptedException e) {
                        throw new InterruptedIOException();
                    }
                }
            }
        }
    }
}
