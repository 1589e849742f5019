package app.core.data.forum;

/**
 * A row of a topic list: a topic, or a forum (subscribed forums in front of the topics).
 */
public class ForumListItem extends ForumTopic {
    public enum ListItemType {
        Forum, Topic
    }

    public ListItemType type;
    public String forumName;
    public String description;
    public String logoUrl;
}
