package com.appyet.entity.mediastore;

/**
 * A row of the local media list: type 0 is a folder header named by name, 1 an audio or video file.
 */
public class MediaStoreItem {
    public int type;
    public String name;
    public String path;
    public long duration;
    public String thumbnailUri;
}
