package app.core.data.forum;

import java.util.List;

public class ConversationPage {
    public int total;
    public List<ForumConversation> conversations;
}
