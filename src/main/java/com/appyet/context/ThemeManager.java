/*
 * Reads colours and the dark flag from the config's theme object, with fixed fallbacks when a key
 * is absent. The two Theme fields are copied once and can be changed on the returned object; the
 * other getters read the config on every call.
 */
package com.appyet.context;

import android.graphics.Color;

import org.json.JSONObject;

/**
 * The app's colours and dark flag, from the "theme" object of the app's config.
 */
public class ThemeManager {
    public static class Theme {
        public String ActionBarBgColor;
        public String FloatActionButtonBgColor;
    }

    private final JSONObject config;
    private final Theme theme = new Theme();

    public ThemeManager(JSONObject config) {
        this.config = config;
        theme.ActionBarBgColor = config.optString("actionBarBgColor", "#FFFFFF");
        theme.FloatActionButtonBgColor = config.optString("floatActionButtonBgColor", "#FF5722");
    }

    public boolean isDarkTheme() {
        return config.optBoolean("dark");
    }

    public Theme getTheme() {
        return theme;
    }

    public int getPrimaryColor() {
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
        return Color.parseColor(config.optString("primaryColor", "#3F51B5"));
    }

    public int getBadgeBackgroundColor() {
        return Color.parseColor(config.optString("badgeBackgroundColor", "#D32F2F"));
    }

    public int getBadgeTextColor() {
        return Color.parseColor(config.optString("badgeTextColor", "#FFFFFF"));
    }
}
