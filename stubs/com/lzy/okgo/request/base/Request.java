// Stand-in for OkGo 3.x (com.lzy.okgo), which no registry here serves: only the members this app calls.
// One HTTP request, handed on to OkHttp through OkGo's client: common headers plus its own, its tag
// (for OkGo.cancelTag), retried on IOException OkGo.getRetryCount() extra times, and reported to a
// Callback on the main thread.
package com.lzy.okgo.request.base;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.OkHttpClient;

@SuppressWarnings("rawtypes")
public abstract class Request<T, R extends Request> {

    protected final String url;
    protected final HttpHeaders headers = new HttpHeaders();
    protected Object tag;

    protected Request(String url) {
        this.url = url;
    }

    @SuppressWarnings("unchecked")
    protected R self() {
        return (R) this;
    }

    public R headers(String key, String value) {
        headers.put(key, value);
        return self();
    }

    public R tag(Object tag) {
        this.tag = tag;
        return self();
    }

    /** Sets the HTTP method (and body) on the builder. */
    protected abstract void applyMethod(okhttp3.Request.Builder builder);

    private okhttp3.Request buildRequest(HttpHeaders commonHeaders) {
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(url);
        for (Map.Entry<String, String> e : commonHeaders.asMap().entrySet()) {
            builder.header(e.getKey(), e.getValue());
        }
        for (Map.Entry<String, String> e : headers.asMap().entrySet()) {
            builder.header(e.getKey(), e.getValue());
        }
        if (tag != null) {
            builder.tag(tag);
        }
        applyMethod(builder);
        return builder.build();
    }

    /** Asynchronous: returns at once; the callback hears of the outcome on the main thread. */
    public void execute(final Callback<T> callback) {
        final OkGo okGo = OkGo.getInstance();
        final Handler main = okGo.getDelivery();
        final Request<T, R> request = this;
        runOnMain(main, new Runnable() {
            @Override
            public void run() {
                callback.onStart(request);
            }
        });

        okhttp3.Request okRequest;
        try {
            okRequest = buildRequest(okGo.getCommonHeaders());
        } catch (RuntimeException e) { // a malformed URL, for one
            deliver(main, callback, Response.<T>error(e, null));
            return;
        }
        OkHttpClient client = okGo.getOkHttpClient();
        final int retries = okGo.getRetryCount();
        client.newCall(okRequest).enqueue(new okhttp3.Callback() {
            private int attempts;

            @Override
            public void onFailure(Call call, IOException e) {
                // Any IOException that is not a cancel is retried here. OkGo retries only a
                // SocketTimeoutException.
                if (!call.isCanceled() && attempts < retries) {
                    attempts++;
                    call.clone().enqueue(this);
                    return;
                }
                deliver(main, callback, Response.<T>error(e, null));
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) {
                Response<T> result;
                try {
                    // Any status outside 200–299 becomes an error here. OkGo treats only 404 and
                    // 500 and above as errors and hands other codes to convertResponse.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code() + " " + response.message()
                                + " for " + response.request().url());
                    }
                    result = Response.success(callback.convertResponse(response), response);
                } catch (Throwable t) {
                    result = Response.error(t, response);
                } finally {
                    response.close();
                }
                deliver(main, callback, result);
            }
        });
    }

    private static void runOnMain(Handler main, Runnable r) {
        if (Looper.myLooper() == main.getLooper()) {
            r.run();
        } else {
            main.post(r);
        }
    }

    private static <T> void deliver(Handler main, final Callback<T> callback, final Response<T> result) {
        main.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (result.getException() == null) {
                        callback.onSuccess(result);
                    } else {
                        callback.onError(result);
                    }
                } finally {
                    callback.onFinish();
                }
            }
        });
    }
}
