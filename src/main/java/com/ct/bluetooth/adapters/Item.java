/*
 * Holds one display entry: a text, an image source and a link URL. All three are set only in the
 * constructor and are then read back through getters.
 */
package com.ct.bluetooth.adapters;

public class Item {


    private String imageResource; // 图片URL（如果使用网络图片）或资源ID
    private String text;
    private String url;


    public Item(String text, String imageResource, String url) {
        this.imageResource = imageResource;
        this.text = text;
        this.url = url;
    }


    public String getImageResource() {
        return imageResource;
    }


    public String getText() {
        return text;
    }

    public String getUrl() {

        return url;
    }

}
