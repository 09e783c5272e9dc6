/*
 * Holds one media entry's fields, plus a field-by-field copy constructor.
 */
package com.pridalor.nm.model;

/**
 * One media of the media grid, mapped by Gson from the server's media objects: a YouTube video
 * (thumbnailId is its video id, method and methodOnError are YouTubePlayerType codes) or a PDF
 * (url, relative to the host or absolute).
 */
public class MediaItem {
    public int mediaId;
    public String type;
    public String title;
    public int sequence;
    public String thumbnailId;
    public String url;
    public String method;
    public String methodOnError;

    public MediaItem() {

    }

    /**
     * Copies every field; the strings are shared but immutable, so later changes to the original's
     * fields do not reach the copy.
     */
    public MediaItem(MediaItem another) {
        mediaId = another.mediaId;
        type = another.type;
        title = another.title;
        sequence = another.sequence;
        thumbnailId = another.thumbnailId;
        url = another.url;
        method = another.method;
        methodOnError = another.methodOnError;
    }
}
