/*
 * Lists the inbox of the intent's module through the shared list screen, with each message's title
 * above a line "author: content"; author A with content Hi gives "A: Hi".
 */
package com.appyet.activity.forum;

import app.core.data.forum.ForumPost;
import app.core.service.ForumService.ListResult;

import java.util.List;

/**
 * The signed-in member's inbox.
 */
public class ForumMessageActivity extends ForumListActivity<ForumPost> {
    @Override
    public ListResult<List<ForumPost>> load() {
        return appContext.forumManager.getInbox(moduleId);
    }

    @Override
    public String[] row(ForumPost message) {
        return new String[]{message.title, message.authorName + ": " + message.content};
    }
}
