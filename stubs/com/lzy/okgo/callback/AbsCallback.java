// Stand-in for OkGo 3.x (com.lzy.okgo), which no registry here serves: only the members this app calls.
// A Callback whose onStart / onError / onFinish do nothing unless overridden.
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

public abstract class AbsCallback<T> implements Callback<T> {

    @Override
    public abstract T convertResponse(okhttp3.Response response) throws Throwable;

    @Override
    public abstract void onSuccess(Response<T> response);

    @Override
    public void onStart(Request<T, ? extends Request> request) {
    }

    @Override
    public void onError(Response<T> response) {
    }

    @Override
    public void onFinish() {
    }
}
