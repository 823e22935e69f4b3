/*
 * Stand-in for the network library's retrofit2 (com.bytedance.retrofit2), written from its callers:
 * API interfaces become working HTTP calls through okhttp3.
 */
package com.bytedance.retrofit2;

import android.os.Handler;
import android.os.Looper;

import com.bytedance.retrofit2.client.Header;
import com.bytedance.retrofit2.http.Body;
import com.bytedance.retrofit2.http.Field;
import com.bytedance.retrofit2.http.GET;
import com.bytedance.retrofit2.http.HeaderList;
import com.bytedance.retrofit2.http.POST;
import com.bytedance.retrofit2.http.Query;
import com.bytedance.retrofit2.http.QueryMap;
import com.bytedance.retrofit2.http.Url;
import com.bytedance.retrofit2.mime.TypedInput;
import com.google.gson.Gson;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Turns an API interface into HTTP calls. Each method is annotated @GET or @POST and returns a
 * {@link Call}; its parameters are annotated @Url, @Query, @QueryMap, @Field, @Body or @HeaderList
 * (others are ignored). The body converts to the Call's type: TypedInput (streamed), String, or
 * any other type from JSON with Gson.
 */
public final class Retrofit {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final Gson GSON = new Gson();

    private final String baseUrl;

    public Retrofit(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    @SuppressWarnings("unchecked")
    public <T> T create(Class<T> service) {
        return (T) Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return method.invoke(this, args);
            }
            return new OkHttpCall<>(request(method, args == null ? new Object[0] : args),
                    ((ParameterizedType) method.getGenericReturnType()).getActualTypeArguments()[0]);
        });
    }

    private Request request(Method method, Object[] args) {
        GET get = method.getAnnotation(GET.class);
        POST post = method.getAnnotation(POST.class);
        if (get == null && post == null) {
            throw new IllegalArgumentException(method.getName() + " has neither @GET nor @POST");
        }
        String url = get != null ? get.value() : post.value();
        List<String[]> query = new ArrayList<>();
        FormBody.Builder form = null;
        RequestBody body = null;
        Request.Builder builder = new Request.Builder();
        Annotation[][] annotations = method.getParameterAnnotations();
        for (int i = 0; i < args.length; i++) {
            Object arg = args[i];
            for (Annotation a : annotations[i]) {
                if (a instanceof Url) {
                    url = String.valueOf(arg);
                } else if (a instanceof Query && arg != null) {
                    query.add(new String[]{((Query) a).value(), String.valueOf(arg)});
                } else if (a instanceof QueryMap && arg != null) {
                    for (Map.Entry<?, ?> e : ((Map<?, ?>) arg).entrySet()) {
                        query.add(new String[]{String.valueOf(e.getKey()), String.valueOf(e.getValue())});
                    }
                } else if (a instanceof Field && arg != null) {
                    form = form == null ? new FormBody.Builder() : form;
                    form.add(((Field) a).value(), String.valueOf(arg));
                } else if (a instanceof Body && arg != null) {
                    body = RequestBody.create(arg instanceof String ? (String) arg : GSON.toJson(arg),
                            MediaType.get("application/json; charset=utf-8"));
                } else if (a instanceof HeaderList && arg != null) {
                    for (Object h : (List<?>) arg) {
                        builder.addHeader(((Header) h).getName(), ((Header) h).getValue());
                    }
                }
            }
        }
        HttpUrl base = HttpUrl.get(baseUrl);
        HttpUrl resolved = url.isEmpty() ? base : base.resolve(url);
        if (resolved == null) {
            throw new IllegalArgumentException("bad url " + url + " for base " + baseUrl);
        }
        HttpUrl.Builder urlBuilder = resolved.newBuilder();
        for (String[] q : query) {
            urlBuilder.addQueryParameter(q[0], q[1]);
        }
        builder.url(urlBuilder.build());
        if (post != null) {
            builder.post(form != null ? form.build() : body != null ? body : RequestBody.create(new byte[0]));
        }
        return builder.build();
    }

    private static final class OkHttpCall<T> implements Call<T> {
        private final okhttp3.Call call;
        private final Type type;

        OkHttpCall(Request request, Type type) {
            this.call = CLIENT.newCall(request);
            this.type = type;
        }

        @Override
        public SsResponse<T> execute() throws IOException {
            return convert(call.execute());
        }

        @Override
        public void enqueue(Callback<T> callback) {
            Handler main = new Handler(Looper.getMainLooper());
            call.enqueue(new okhttp3.Callback() {
                @Override
                public void onResponse(okhttp3.Call c, Response response) {
                    try {
                        SsResponse<T> converted = convert(response);
                        main.post(() -> callback.onResponse(OkHttpCall.this, converted));
                    } catch (Exception e) {
                        onFailure(c, e instanceof IOException ? (IOException) e : new IOException(e));
                    }
                }

                @Override
                public void onFailure(okhttp3.Call c, IOException e) {
                    main.post(() -> callback.onFailure(OkHttpCall.this, e));
                }
            });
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
        public com.bytedance.retrofit2.client.Request request() {
            return new com.bytedance.retrofit2.client.Request(call.request().url().toString());
        }

        @SuppressWarnings("unchecked")
        private SsResponse<T> convert(Response response) throws IOException {
            List<Header> headers = new ArrayList<>();
            for (int i = 0; i < response.headers().size(); i++) {
                headers.add(new Header(response.headers().name(i), response.headers().value(i)));
            }
            ResponseBody responseBody = response.body();
            Object body = null;
            if (!response.isSuccessful() || responseBody == null) {
                response.close();
            } else if (type == TypedInput.class) {
                body = (TypedInput) responseBody::byteStream;
            } else {
                String text = responseBody.string();
                body = type == String.class ? text : GSON.fromJson(text, type);
            }
            return new SsResponse<>(response.code(), headers, (T) body);
        }
    }
}
