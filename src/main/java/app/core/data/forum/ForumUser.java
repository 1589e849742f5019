/*
 * The signed-in user, or a member listed by the server.
 */
package app.core.data.forum;

public class ForumUser {
    public String userId;
    public String userName;
    public String avatarUrl;
    public boolean online;
}
