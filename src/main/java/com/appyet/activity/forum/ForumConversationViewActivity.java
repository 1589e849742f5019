/*
 * Shows a conversation's messages through the shared list screen. It takes the conversation from
 * the forum session rather than the intent and formats each message as a post row.
 */
package com.appyet.activity.forum;

import android.os.Bundle;

import com.appyet.context.ApplicationContext;

import app.core.data.forum.ForumConversation;
import app.core.data.forum.ForumPost;
import app.core.service.ForumService.ListResult;

import java.util.List;

/**
 * The messages of the conversation in forumSession.selectedConversation.
 */
public class ForumConversationViewActivity extends ForumListActivity<ForumPost> {
    public ForumConversation conversation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This is read before super.onCreate because the base starts the background load, which
        // calls load() and needs conversation; the session must hold a selected conversation.
        conversation = ((ApplicationContext) getApplicationContext()).forumSession.selectedConversation;
        super.onCreate(savedInstanceState);
        setTitle(conversation.title);
    }

    @Override
    public ListResult<List<ForumPost>> load() {
        return appContext.forumManager.getConversation(moduleId, conversation.id);
    }

    @Override
    public String[] row(ForumPost message) {
        return ForumTopicActivity.postRow(this, message);
    }
}
