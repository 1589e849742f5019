/*
 * A topic row filled from a server map: identity, author, timestamps, counts and status flags.
 * ForumService sets only part of these fields. The rest, such as the permission flags and the like
 * count, keep their Java defaults unless other code sets them.
 */
package app.core.data.forum;

import java.util.Date;

public class ForumTopic {
    public String forumId;
    public String topicId;
    public String title;
    public String prefix;
    public String shortContent;
    public String authorName;
    public String authorDisplayName;
    public String authorUserName;
    public String avatarUrl;
    public Date postTime;
    public Date lastReplyTime;
    public int replyCount;
    public int viewCount;
    public int likeCount;
    public boolean isSticky;
    public boolean isAnnouncement;
    public boolean isClosed;
    public boolean isDeleted;
    public boolean isSubscribed;
    public boolean hasNewPosts;
    public boolean canClose;
    public boolean canDelete;
    public boolean canStick;
    public boolean canMove;
    public boolean canApprove;
    public boolean isApproved;
    public boolean isMoved;
}
