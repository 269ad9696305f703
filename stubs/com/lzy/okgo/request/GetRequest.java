// Stand-in for OkGo 3.x (com.lzy.okgo), which no registry here serves: only the members this app calls.
// A GET request.
package com.lzy.okgo.request;

import com.lzy.okgo.request.base.Request;

public class GetRequest<T> extends Request<T, GetRequest<T>> {

    public GetRequest(String url) {
        super(url);
    }

    @Override
    protected void applyMethod(okhttp3.Request.Builder builder) {
        builder.get();
    }
}
