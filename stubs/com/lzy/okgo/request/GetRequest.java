// Stand-in for OkGo 3.x (com.lzy.okgo), which no registry here serves: only the members this app calls.
// A GET request; its params are added to the URL's query.
package com.lzy.okgo.request;

import com.lzy.okgo.request.base.Request;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.HttpUrl;

public class GetRequest<T> extends Request<T, GetRequest<T>> {

    private final Map<String, String> params = new LinkedHashMap<>();

    public GetRequest(String url) {
        super(url);
    }

    public GetRequest<T> params(String key, String value) {
        params.put(key, value);
        return this;
    }

    @Override
    protected void applyMethod(okhttp3.Request.Builder builder) {
        if (!params.isEmpty()) {
            HttpUrl.Builder withParams = HttpUrl.get(url).newBuilder();
            for (Map.Entry<String, String> e : params.entrySet()) {
                withParams.addQueryParameter(e.getKey(), e.getValue());
            }
            builder.url(withParams.build());
        }
        builder.get();
    }
}
