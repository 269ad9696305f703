// Stand-in for OkGo 3.x (com.lzy.okgo), which no registry here serves: only the members this app calls.
// The app only constructs it (and never fills it), so it holds nothing.
package com.lzy.okgo.model;

public class HttpParams {
    public HttpParams() {
    }
}
