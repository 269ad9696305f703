// Stand-in for OkGo 3.x (com.lzy.okgo), which no registry here serves: only the members this app calls.
// The stand-in keeps no response cache, so the one mode the app picks is the only one.
package com.lzy.okgo.cache;

public enum CacheMode {
    NO_CACHE
}
