package com.appyet.activity;

import com.appyet.context.ApplicationContext;

import forumserver.ForumServer;

import org.robolectric.RuntimeEnvironment;

/**
 * Starts the forum stand-in on a free port of this machine and points the app's forum module at it.
 */
public class ForumStandIn {
    public static final long FORUM = 1;

    public static ForumServer start() throws Exception {
        ForumServer server = new ForumServer("stubs/forum-server/forum.json");
        int port = server.start(0);
        ApplicationContext app = (ApplicationContext) RuntimeEnvironment.getApplication();
        app.moduleManager.getModule(FORUM).forumUrl = "http://127.0.0.1:" + port + "/";
        return server;
    }
}
