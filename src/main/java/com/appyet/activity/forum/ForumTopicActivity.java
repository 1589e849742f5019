/*
 * Fetches posts for the session's topic through the forum service and shows them as a list titled
 * after the topic. postRow is static so other post lists can build the same two-line rows.
 */
package com.appyet.activity.forum;

import android.content.Context;
import android.os.Bundle;

import com.appyet.context.ApplicationContext;

import app.core.data.forum.ForumListItem;
import app.core.data.forum.ForumPost;
import app.core.service.ForumService.ListResult;
import app.core.util.DateFormatter;

import java.util.List;

/**
 * The posts of the topic in forumSession.selectedItem.
 */
public class ForumTopicActivity extends ForumListActivity<ForumPost> {
    public ForumListItem topic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the topic is already there if the superclass loads during
        // its own onCreate.
        topic = ((ApplicationContext) getApplicationContext()).forumSession.selectedItem;
        super.onCreate(savedInstanceState);
        setTitle(topic.title);
    }

    @Override
    public ListResult<List<ForumPost>> load() {
        // The one fetch with 0 and 100 is the whole list shown; nothing here loads more.
        return appContext.forumManager.getPosts(moduleId, topic.topicId, 0, 100);
    }

    /** A post as its author and date over its text; conversations show their messages alike. */
    @Override
    public String[] row(ForumPost post) {
        return postRow(this, post);
    }

    public static String[] postRow(Context context, ForumPost post) {
        // The first line joins the author, a middle dot and the formatted date; the second is the
        // post body.
        return new String[]{post.authorName + " · " + DateFormatter.format(context, post.date, null), post.content};
    }
}
