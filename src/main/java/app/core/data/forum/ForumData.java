package app.core.data.forum;

import java.util.List;
import java.util.Map;

/**
 * What the app knows of one forum module: its address, the server's features, the signed-in user,
 * the forums and the subscription caches.
 */
public class ForumData {
    public long moduleId;
    public String url;
    public Map<String, Object> config;
    public ForumUser user;
    public List<ForumInfo> forums;
    /** The top-level forums; null until the forums are loaded. */
    public List<ForumInfo> forumTree;
    public List<ForumTopic> subscribedTopics;
    public List<ForumInfo> subscribedForums;

    private boolean feature(String name) {
        return config != null && Boolean.TRUE.equals(config.get(name));
    }

    public boolean isSignedIn() {
        return user != null;
    }

    public boolean isGuestSearchAllowed() {
        return feature("guestSearch");
    }

    public boolean isUnreadTrackingEnabled() {
        return feature("unreadTracking");
    }

    public boolean supportsSignUp() {
        return feature("signUp");
    }

    public boolean supportsMessages() {
        return feature("messages");
    }

    public boolean supportsConversations() {
        return feature("conversations");
    }

    public boolean supportsPeople() {
        return feature("people");
    }

    public boolean supportsStatistics() {
        return feature("statistics");
    }
}
