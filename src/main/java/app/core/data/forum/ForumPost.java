package app.core.data.forum;

import java.util.Date;

/**
 * A post of a topic, a message of a conversation or of the inbox.
 */
public class ForumPost {
    public String title;
    public String authorName;
    public String content;
    public Date date;
}
