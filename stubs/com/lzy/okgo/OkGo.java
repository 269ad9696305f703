// Stand-in for OkGo 3.x (com.lzy.okgo), which no registry here serves: only the members this app calls.
// Holds the OkHttpClient every request goes through, the common headers and the retry count, and
// makes GET / POST requests.
package com.lzy.okgo;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;

import java.util.Map;

import okhttp3.Call;
import okhttp3.OkHttpClient;

public class OkGo {

    private static final OkGo INSTANCE = new OkGo();

    private Application context;
    private OkHttpClient okHttpClient;
    private CacheMode cacheMode = CacheMode.NO_CACHE;
    private final HttpHeaders commonHeaders = new HttpHeaders();
    private volatile int retryCount;
    private Handler delivery;

    private OkGo() {
    }

    public static OkGo getInstance() {
        return INSTANCE;
    }

    public OkGo init(Application app) {
        context = app;
        return this;
    }

    public synchronized OkGo setOkHttpClient(OkHttpClient client) {
        if (client == null) {
            throw new IllegalArgumentException("okHttpClient == null");
        }
        okHttpClient = client;
        return this;
    }

    /** The client given to setOkHttpClient, or a default one made on first use. */
    public synchronized OkHttpClient getOkHttpClient() {
        if (okHttpClient == null) {
            okHttpClient = new OkHttpClient();
        }
        return okHttpClient;
    }

    public OkGo setCacheMode(CacheMode mode) {
        cacheMode = mode;
        return this;
    }

    public synchronized OkGo addCommonHeaders(HttpHeaders headers) {
        for (Map.Entry<String, String> e : headers.asMap().entrySet()) {
            commonHeaders.put(e.getKey(), e.getValue());
        }
        return this;
    }

    public synchronized HttpHeaders getCommonHeaders() {
        HttpHeaders copy = new HttpHeaders();
        for (Map.Entry<String, String> e : commonHeaders.asMap().entrySet()) {
            copy.put(e.getKey(), e.getValue());
        }
        return copy;
    }

    public int getRetryCount() {
        return retryCount;
    }

    /** Extra attempts after a request fails with an IOException. */
    public void setRetryCount(int retryCount) {
        if (retryCount < 0) {
            throw new IllegalArgumentException("retryCount must be >= 0");
        }
        this.retryCount = retryCount;
    }

    /** Main-thread handler the callbacks are posted to. */
    public synchronized Handler getDelivery() {
        if (delivery == null) {
            delivery = new Handler(Looper.getMainLooper());
        }
        return delivery;
    }

    public static <T> GetRequest<T> get(String url) {
        return new GetRequest<>(url);
    }

    public static <T> PostRequest<T> post(String url) {
        return new PostRequest<>(url);
    }

    /** Cancels the queued and running calls of this client whose request carries the tag. */
    public static void cancelTag(OkHttpClient client, Object tag) {
        if (client == null || tag == null) {
            return;
        }
        for (Call call : client.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : client.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }
}
