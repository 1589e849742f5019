package com.appyet.context;

import org.json.JSONObject;

/**
 * Layout choices from the app's config: home style ("list" or "card"), thumbnail style (1 = round)
 * and search bar style (1 = menu search, 2 = search field in the app bar).
 */
public class UiSettings {
    private final JSONObject config;

    public UiSettings(JSONObject config) {
        this.config = config;
    }

    public String getHomeStyle() {
        return config.optString("homeStyle", "list");
    }

    public int getThumbnailStyle() {
        return config.optInt("thumbnailStyle");
    }

    public int getSearchBarStyle() {
        return config.optInt("searchBarStyle", 1);
    }
}
