package app.core.data.forum;

import java.util.Date;
import java.util.HashMap;

public class ForumConversation {
    public String id;
    public String title;
    public String authorName;
    public Date date;
    /** The participants by name, each a map with "username" (bytes) and "icon_url". */
    public HashMap<String, Object> extras;
}
