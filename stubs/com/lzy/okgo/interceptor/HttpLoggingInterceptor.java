// Stand-in for OkGo 3.x (com.lzy.okgo), which no registry here serves: only the members this app calls.
// An okhttp3.Interceptor that writes each request and response to android.util.Log under its tag:
// the request/status lines (BASIC), plus headers (HEADERS), plus text bodies (BODY).
package com.lzy.okgo.interceptor;

import android.util.Log;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;

public class HttpLoggingInterceptor implements Interceptor {

    public enum Level { NONE, BASIC, HEADERS, BODY }

    private static final long MAX_BODY = 1024 * 1024;
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final String tag;
    private volatile Level printLevel = Level.NONE;

    public HttpLoggingInterceptor(String tag) {
        this.tag = tag;
    }

    public void setPrintLevel(Level level) {
        printLevel = level == null ? Level.NONE : level;
    }

    /**
     * This stub writes to android.util.Log at DEBUG. OkGo writes instead through a
     * java.util.logging Logger named by the tag, at a level set with setColorLevel.
     */
    private void log(String message) {
        // logcat cuts long lines, so write them in pieces
        for (int i = 0; i < message.length(); i += 3000) {
            Log.println(Log.DEBUG, tag, message.substring(i, Math.min(message.length(), i + 3000)));
        }
    }

    private static boolean isText(MediaType type) {
        if (type == null) {
            return false;
        }
        if ("text".equals(type.type())) {
            return true;
        }
        String sub = type.subtype().toLowerCase();
        return sub.contains("json") || sub.contains("xml") || sub.contains("html")
                || sub.contains("x-www-form-urlencoded") || sub.contains("plain");
    }

    private void logHeaders(Headers headers) {
        for (int i = 0; i < headers.size(); i++) {
            log(headers.name(i) + ": " + headers.value(i));
        }
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Level level = printLevel;
        Request request = chain.request();
        if (level == Level.NONE) {
            return chain.proceed(request);
        }
        boolean headers = level == Level.HEADERS || level == Level.BODY;
        boolean bodies = level == Level.BODY;

        RequestBody requestBody = request.body();
        log("--> " + request.method() + " " + request.url()
                + (requestBody != null ? " (" + requestBody.contentLength() + "-byte body)" : ""));
        if (headers) {
            if (requestBody != null && requestBody.contentType() != null) {
                log("Content-Type: " + requestBody.contentType());
            }
            logHeaders(request.headers());
        }
        if (bodies && requestBody != null) {
            if (isText(requestBody.contentType())) {
                Buffer buffer = new Buffer();
                requestBody.writeTo(buffer);
                MediaType type = requestBody.contentType();
                Charset charset = type.charset(UTF8);
                log(buffer.readString(charset));
            } else {
                log("(body of type " + requestBody.contentType() + " not printed)");
            }
        }
        log("--> END " + request.method());

        long start = System.nanoTime();
        Response response;
        try {
            response = chain.proceed(request);
        } catch (IOException e) {
            log("<-- HTTP FAILED: " + e);
            throw e;
        }
        long ms = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start);
        log("<-- " + response.code() + " " + response.message() + " " + response.request().url()
                + " (" + ms + "ms)");
        if (headers) {
            logHeaders(response.headers());
        }
        ResponseBody responseBody = response.body();
        if (bodies && responseBody != null) {
            if (isText(responseBody.contentType())) {
                // Only the first MAX_BODY bytes are peeked here, and the response goes on
                // unchanged. OkGo instead reads the whole body and hands on a response rebuilt
                // from those bytes.
                log(response.peekBody(MAX_BODY).string());
            } else {
                log("(body of type " + responseBody.contentType() + " not printed)");
            }
        }
        log("<-- END HTTP");
        return response;
    }
}
