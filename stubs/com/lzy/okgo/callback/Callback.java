// Stand-in for OkGo 3.x (com.lzy.okgo), which no registry here serves: only the members this app calls.
// What Request.execute reports to: onStart, then onSuccess or onError, then onFinish (main thread);
// convertResponse runs on OkHttp's worker thread.
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

public interface Callback<T> {
    void onStart(Request<T, ? extends Request> request);

    T convertResponse(okhttp3.Response response) throws Throwable;

    void onSuccess(Response<T> response);

    void onError(Response<T> response);

    void onFinish();
}
