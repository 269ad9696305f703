/*
 * Holds one help entry's title, shown by HelpAdapter, and its url, exposed through read-only
 * getters.
 */
package com.ct.bluetooth.adapters;

public class Itemhelp {
    private String titile;
    private String url;

    public Itemhelp(String titile, String context, String url) {
        this.titile = titile;
        this.url = url;
    }

    public String getTitile() {
        return titile;
    }

    public String getUrl() {
        return url;
    }
}
