// Stand-in for OkGo 3.x (com.lzy.okgo), which no registry here serves: only the members this app calls.
// An ordered set of request headers (one value per name).
package com.lzy.okgo.model;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class HttpHeaders {

    private final LinkedHashMap<String, String> headers = new LinkedHashMap<>();

    public void put(String key, String value) {
        if (key != null && value != null) {
            headers.put(key, value);
        }
    }

    public Map<String, String> asMap() {
        return Collections.unmodifiableMap(headers);
    }
}
