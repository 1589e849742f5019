/*
 * Keeps each forum module's sign-in name and password in the private "forum" shared preferences,
 * under "user_" or "password_" plus the module id, for example "user_7".
 */
package com.appyet.context;

import android.content.Context;
import android.content.SharedPreferences;

import app.core.data.forum.ForumData;

/**
 * The forum name and password the user signed in with, stored per forum module.
 */
public class Preferences {
    private final SharedPreferences prefs;

    public Preferences(Context context) {
        prefs = context.getSharedPreferences("forum", Context.MODE_PRIVATE);
    }

    public String getForumUserName(ForumData forum) {
        // Null when nothing is stored for this module.
        return prefs.getString("user_" + forum.moduleId, null);
    }

    public String getForumPassword(ForumData forum) {
        return prefs.getString("password_" + forum.moduleId, null);
    }

    public void setForumUserName(ForumData forum, String userName) {
        // apply() writes to disk in the background, but reads in the same process see the new
        // value at once.
        prefs.edit().putString("user_" + forum.moduleId, userName).apply();
    }

    public void setForumPassword(ForumData forum, String password) {
        prefs.edit().putString("password_" + forum.moduleId, password).apply();
    }
}
