// Stand-in for a bean of the watch SDK com.crrepa.ble (not served here): an electronic card kept
// on the watch (a title and the URL of its code picture).
package com.crrepa.ble.conn.bean;

public class CRPElectronicCardInfo {
    private int id;
    private String title, url;

    public CRPElectronicCardInfo() {
    }

    public CRPElectronicCardInfo(int id, String title, String url) {
        this.id = id;
        this.title = title;
        this.url = url;
    }

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
}
