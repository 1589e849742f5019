package com.appyet.data;

/**
 * One entry of the app's home: a forum, the downloads folder or the local media, read from the
 * app's config.
 */
public class Module {
    public long id;
    public String type;
    public String group;
    public String title;
    public String badge;
    public String imageUrl;
    public String forumUrl;
}
