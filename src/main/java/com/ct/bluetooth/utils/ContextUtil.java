/*
 * Static holder for one Context: getAppContext returns null until setAppContext is called, and
 * each later call replaces the stored value.
 */
package com.ct.bluetooth.utils;

import android.content.Context;

public class ContextUtil {

    private static Context appContext;

    public static void setAppContext(Context appContext) {
        ContextUtil.appContext = appContext;
    }

    public static Context getAppContext() {
        return appContext;
    }

}
