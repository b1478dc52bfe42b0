/*
 * A value object for one play-list entry; every field is set only by the constructor, and the
 * class has no setters. The getters expose the title, thumb, url, live flag, vid and uid.
 */
package com.gardavex.oxeplayer.oxe.bean;

/**
 * One item of the play list.
 */
public class VideoInfoModel {
    private String title;
    private String thumb;
    private String url;
    private boolean isLive;
    private int screenScale;
    private String duration;
    private String vid;
    private String uid;

    /**
     * The order of the arguments matters: title, thumb and url are all Strings, so a swap between
     * them still compiles.
     */
    public VideoInfoModel(String title, String thumb, String url, boolean isLive, int screenScale, String duration, String vid, String uid) {
        this.title = title;
        this.thumb = thumb;
        this.url = url;
        this.isLive = isLive;
        this.screenScale = screenScale;
        this.duration = duration;
        this.vid = vid;
        this.uid = uid;
    }

    public String getTitle() {
        return title;
    }

    public String getThumb() {
        return thumb;
    }

    public String getUrl() {
        return url;
    }

    public boolean isLive() {
        return isLive;
    }

    public String getVid() {
        return vid;
    }

    public String getUid() {
        return uid;
    }
}
