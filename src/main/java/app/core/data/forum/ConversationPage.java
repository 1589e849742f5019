/*
 * One page of conversations, built by ForumService from the server's answer.
 */
package app.core.data.forum;

import java.util.List;

public class ConversationPage {
    public List<ForumConversation> conversations;
}
