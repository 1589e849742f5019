/*
 * Enums naming the topic-list modes of the forum screens and the tracked screen events.
 */
package app.core.common;

public class Constants {
    public enum ForumDisplayMode {
        Browse, Subscribed, Participated, StartedBy, RepliedBy, Search, Unread, Timeline
    }

    public enum ScreenEvent {
        FeedArticleView
    }
}
