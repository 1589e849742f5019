package com.appyet.activity;

import com.appyet.context.ApplicationContext;

import forumserver.ForumServer;

import org.junit.After;
import org.junit.Before;

import org.robolectric.RuntimeEnvironment;

/**
 * Starts the forum stand-in on a free port of this machine and points the app's forum module at it;
 * tests that extend it get one for each test.
 */
public class ForumStandIn {
    public static final long FORUM = 1;
    public ForumServer server;
    public ApplicationContext app;

    @Before
    public void startServer() throws Exception {
        server = start();
        app = (ApplicationContext) RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    public static ForumServer start() throws Exception {
        ForumServer server = new ForumServer("stubs/forum-server/forum.json");
        int port = server.start(0);
        ApplicationContext app = (ApplicationContext) RuntimeEnvironment.getApplication();
        app.moduleManager.getModule(FORUM).forumUrl = "http://127.0.0.1:" + port + "/";
        return server;
    }
}
