package com.appyet.context;

import app.core.data.forum.ForumConversation;
import app.core.data.forum.ForumListItem;

/**
 * What the forum screens hand on to the screen they open.
 */
public class ForumSession {
    public ForumListItem selectedItem;
    public ForumConversation selectedConversation;
}
