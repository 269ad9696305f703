// Stand-in for OkGo 3.x (com.lzy.okgo), which no registry here serves: only the members this app calls.
// Keeps cookies in memory for the life of the process; expired ones are dropped.
package com.lzy.okgo.cookie.store;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public class MemoryCookieStore implements CookieStore {

    private final Map<String, Cookie> cookies = new LinkedHashMap<>();

    private static String key(Cookie cookie) {
        return cookie.name() + "@" + cookie.domain() + cookie.path();
    }

    @Override
    public synchronized void saveCookie(HttpUrl url, List<Cookie> newCookies) {
        long now = System.currentTimeMillis();
        for (Cookie cookie : newCookies) {
            if (cookie.expiresAt() <= now) {
                cookies.remove(key(cookie));
            } else {
                cookies.put(key(cookie), cookie);
            }
        }
    }

    @Override
    public synchronized List<Cookie> loadCookie(HttpUrl url) {
        long now = System.currentTimeMillis();
        List<Cookie> result = new ArrayList<>();
        for (Iterator<Cookie> it = cookies.values().iterator(); it.hasNext(); ) {
            Cookie cookie = it.next();
            if (cookie.expiresAt() <= now) {
                it.remove();
            } else if (cookie.matches(url)) {
                result.add(cookie);
            }
        }
        return result;
    }
}
