/*
 * Mutable model for one video entry: a caption, a video URL, a cover image source and a playing
 * flag. The constructor does not set the flag, so it starts false and changes only through
 * setPlaying. The other fields can be replaced through setters, except the caption's getter pairs
 * with a setter too.
 */
package com.ct.bluetooth.adapters;

public class Item_video {
    private String text;
    private String video_url;
    private String imageResource;
    private boolean isPlaying;


    public Item_video(String text, String video_url, String imageResource) {
        this.text = text;
        this.video_url = video_url;
        this.imageResource = imageResource;
    }


    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public String getVideo_url() {
        return video_url;
    }

    public void setVideo_url(String video_url) {
        this.video_url = video_url;
    }

    public void setImageResource(String imageResource) {
        this.imageResource = imageResource;
    }

    public String getImageResource() {
        return imageResource;
    }
    public boolean isPlaying() {
        return isPlaying;
    }

    public void setPlaying(boolean playing) {
        isPlaying = playing;
    }
}
