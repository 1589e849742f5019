/*
 * Talks to a module's forum server over XML-RPC and turns its untyped map and array answers into
 * the forum data classes. Each module's ForumData is created lazily from the module's URL and kept
 * until reset. The config, user, forum list and subscriptions are cached there. Most calls go
 * through callAs, which puts the stored credentials in front of the parameters. Public methods
 * either throw, wrap their data in ListResult, or report the server's outcome through
 * ActionResult. setCredentials should come before loadForums, so the sign-in that loadForums
 * triggers uses those credentials.
 */
package app.core.service;

import com.appyet.context.ModuleManager;

import org.apache.xmlrpc.client.XmlRpcClient;
import org.apache.xmlrpc.client.XmlRpcClientConfigImpl;

import app.core.data.forum.ConversationPage;
import app.core.data.forum.ForumConversation;
import app.core.data.forum.ForumData;
import app.core.data.forum.ForumInfo;
import app.core.data.forum.ForumPost;
import app.core.data.forum.ForumTopic;
import app.core.data.forum.ForumUser;

import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * The forum client: XML-RPC calls ("forum.<method>") to the forum URL of a module, one ForumData
 * per module. Calls that may need a user pass the name and password set with setCredentials.
 */
public class ForumService {
    /**
     * A fetch outcome: success with data, or success false with message holding the server's or
     * the exception's text; data stays null on failure.
     */
    public static class ListResult<T> {
        public boolean success;
        public String message;
        public T data;
    }

    /**
     * A server-side action outcome; message may be set on success too, taken from the server's
     * answer.
     */
    public static class ActionResult {
        public boolean success;
        public String message;
    }

    private final ModuleManager moduleManager;
    /**
     * Keyed by module id; read and cleared only inside the synchronized getForumData and reset.
     */
    private final Map<Long, ForumData> forums = new HashMap<>();
    /**
     * One set of credentials serves every module this service talks to.
     */
    private String userName;
    private String password;

    public ForumService(ModuleManager moduleManager) {
        this.moduleManager = moduleManager;
    }

    /**
     * Creates the entry on first use, reading the URL from the module manager. Later calls return
     * the same object, so its caches last across screens until reset.
     */
    public synchronized ForumData getForumData(long moduleId) {
        ForumData data = forums.get(moduleId);
        if (data == null) {
            data = new ForumData();
            data.moduleId = moduleId;
            data.url = moduleManager.getModule(moduleId).forumUrl;
            forums.put(moduleId, data);
        }
        return data;
    }

    private Object call(long moduleId, String method, Object... params) throws Exception {
        // A fresh client and config are built on each call, aimed at the module's URL.
        XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
        config.setServerURL(new URL(getForumData(moduleId).url));
        XmlRpcClient client = new XmlRpcClient();
        client.setConfig(config);
        // Every method name gets the "forum." prefix, so "getTopics" is sent as "forum.getTopics".
        return client.execute("forum." + method, params);
    }

    /** A call with the credentials in front of params; a guest sends empty ones. */
    private Object callAs(long moduleId, String method, Object... params) throws Exception {
        Object[] all = new Object[params.length + 2];
        // With user "u1", a null password and params (x), the server receives ("u1", "", x); with
        // no user it receives ("", "", x).
        all[0] = hasCredentials() ? userName : "";
        all[1] = hasCredentials() && password != null ? password : "";
        System.arraycopy(params, 0, all, 2, params.length);
        return call(moduleId, method, all);
    }

    /**
     * success is set only when work returns without throwing; otherwise message takes the
     * exception's text.
     */
    private static <T> ListResult<T> listResult(Callable<T> work) {
        ListResult<T> result = new ListResult<>();
        try {
            result.data = work.call();
            result.success = true;
        } catch (Exception ex) {
            result.message = ex.getMessage();
        }
        return result;
    }

    private ActionResult action(long moduleId, String method, Object... params) {
        ActionResult result = new ActionResult();
        try {
            // The answer must be a map. success needs its "result" to be Boolean.TRUE, so a
            // missing or non-boolean value counts as failure. A cast or network failure lands in
            // the catch.
            Map<?, ?> answer = (Map<?, ?>) callAs(moduleId, method, params);
            result.success = Boolean.TRUE.equals(answer.get("result"));
            result.message = (String) answer.get("message");
        } catch (Exception ex) {
            result.message = ex.getMessage();
        }
        return result;
    }

    /**
     * The boolean and integer keys are unboxed, so the server must send every one of them; string
     * and date keys may be absent and stay null.
     */
    private static ForumTopic topic(Map<?, ?> m) {
        ForumTopic t = new ForumTopic();
        t.topicId = (String) m.get("id");
        t.forumId = (String) m.get("forumId");
        t.title = (String) m.get("title");
        t.authorName = (String) m.get("author");
        t.isSticky = (Boolean) m.get("sticky");
        t.isAnnouncement = (Boolean) m.get("announcement");
        t.isClosed = (Boolean) m.get("closed");
        t.replyCount = (Integer) m.get("replies");
        t.viewCount = (Integer) m.get("views");
        t.postTime = (Date) m.get("postTime");
        t.lastReplyTime = (Date) m.get("lastReplyTime");
        t.shortContent = (String) m.get("shortContent");
        t.avatarUrl = (String) m.get("avatarUrl");
        t.isSubscribed = (Boolean) m.get("subscribed");
        t.hasNewPosts = (Boolean) m.get("unread");
        return t;
    }

    /**
     * The answer must be an array of maps; the server's order is kept.
     */
    private static List<ForumTopic> topics(Object answer) {
        List<ForumTopic> topics = new ArrayList<>();
        for (Object o : (Object[]) answer) topics.add(topic((Map<?, ?>) o));
        return topics;
    }

    /**
     * As with topics, "category" and "hasNewPosts" are unboxed and must be present for each forum.
     */
    private static List<ForumInfo> forumList(Object answer) {
        List<ForumInfo> list = new ArrayList<>();
        for (Object o : (Object[]) answer) {
            Map<?, ?> m = (Map<?, ?>) o;
            ForumInfo f = new ForumInfo();
            f.id = (String) m.get("id");
            f.parentId = (String) m.get("parentId");
            f.name = (String) m.get("name");
            f.description = (String) m.get("description");
            f.logoUrl = (String) m.get("logoUrl");
            f.isCategory = (Boolean) m.get("category");
            f.hasNewPosts = (Boolean) m.get("hasNewPosts");
            list.add(f);
        }
        return list;
    }

    private static List<ForumPost> posts(Object answer) {
        List<ForumPost> list = new ArrayList<>();
        for (Object o : (Object[]) answer) {
            Map<?, ?> m = (Map<?, ?>) o;
            ForumPost p = new ForumPost();
            p.title = (String) m.get("title");
            p.authorName = (String) m.get("author");
            p.content = (String) m.get("content");
            p.date = (Date) m.get("date");
            list.add(p);
        }
        return list;
    }

    /**
     * Expects a map with result, message and topics. topics is parsed only on success, so data is
     * null for a refused request.
     */
    private static ListResult<List<ForumTopic>> topicResult(Object answer) {
        Map<?, ?> m = (Map<?, ?>) answer;
        ListResult<List<ForumTopic>> result = new ListResult<>();
        result.success = Boolean.TRUE.equals(m.get("result"));
        result.message = (String) m.get("message");
        result.data = result.success ? topics(m.get("topics")) : null;
        return result;
    }

    /**
     * Linear search of the loaded forums; null when none are loaded or no id matches.
     */
    public ForumInfo getForum(long moduleId, String forumId) {
        List<ForumInfo> list = getForumData(moduleId).forums;
        if (list != null) {
            for (ForumInfo forum : list) {
                if (forum.id.equals(forumId)) return forum;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public void loadConfig(long moduleId) throws Exception {
        // Replaces the cached config that ForumData's feature checks read.
        getForumData(moduleId).config = (Map<String, Object>) call(moduleId, "getConfig");
    }

    public boolean hasCredentials() {
        // A null or empty name counts as a guest.
        return userName != null && !userName.isEmpty();
    }

    public void setCredentials(String userName, String password) {
        this.userName = userName;
        this.password = password;
    }

    /** Checks the credentials with the server; the signed-in user, or the server's message. */
    public ListResult<ForumUser> signIn(long moduleId) {
        ListResult<ForumUser> result = new ListResult<>();
        try {
            // Uses call, not callAs: the stored name and password are this request's own
            // parameters and may be null.
            Map<?, ?> m = (Map<?, ?>) call(moduleId, "login", userName, password);
            result.success = Boolean.TRUE.equals(m.get("result"));
            result.message = (String) m.get("message");
            // data is filled only on success, so a failed sign-in leaves a null user.
            if (result.success) {
                result.data = new ForumUser();
                result.data.userId = (String) m.get("userId");
                result.data.userName = (String) m.get("userName");
                result.data.avatarUrl = (String) m.get("avatarUrl");
            }
        } catch (Exception ex) {
            result.message = ex.getMessage();
        }
        return result;
    }

    /** Signs in with the credentials, if there are any; the user stays null otherwise. */
    public void loadUser(long moduleId) {
        // No credentials and a failed sign-in both leave user null.
        getForumData(moduleId).user = hasCredentials() ? signIn(moduleId).data : null;
    }

    public boolean signOut(long moduleId) {
        // Credentials travel with the request; any failure is reported as false.
        return action(moduleId, "logout").success;
    }

    /** Forgets the credentials and everything loaded. */
    public synchronized void reset() {
        // Clearing the map drops every module's ForumData, so the next getForumData rebuilds it
        // and every cache reloads.
        setCredentials(null, null);
        forums.clear();
    }

    public ActionResult signUp(long moduleId, String name, String password, String email) {
        ActionResult result = new ActionResult();
        try {
            // Sent without the stored credentials.
            Map<?, ?> m = (Map<?, ?>) call(moduleId, "register", name, password, email);
            result.success = Boolean.TRUE.equals(m.get("result"));
            result.message = (String) m.get("message");
        } catch (Exception ex) {
            result.message = ex.getMessage();
        }
        return result;
    }

    public void loadForums(long moduleId) throws Exception {
        ForumData data = getForumData(moduleId);
        // Signs in first when credentials exist but no user is cached, so the forum list is
        // fetched after that sign-in.
        if (data.user == null && hasCredentials()) loadUser(moduleId);
        data.forums = forumList(callAs(moduleId, "getForums"));
        List<ForumInfo> tree = new ArrayList<>();
        for (ForumInfo forum : data.forums) {
            // parentId "-1" marks a top-level forum. forumTree is assigned last, so code that
            // treats it as the loaded marker sees it only after forums is set.
            if ("-1".equals(forum.parentId)) tree.add(forum);
        }
        data.forumTree = tree;
    }

    /** A page of a forum's topics; mode "TOP" gives its stickies, "ANN" its announcements. */
    public List<ForumTopic> getTopics(long moduleId, String forumId, int page, int pageSize, String mode) throws Exception {
        // The offset counts items, not pages: page 2 with pageSize 20 asks for 20 items from
        // offset 40.
        return topics(callAs(moduleId, "getTopics", forumId, mode, page * pageSize, pageSize));
    }

    /** Pages of the subscribed topics, fetched once and kept until resetSubscribedTopics. */
    public List<ForumTopic> getSubscribedTopics(long moduleId, int page, int pageSize) throws Exception {
        ForumData data = getForumData(moduleId);
        // All subscribed topics come in one answer and are paged locally from the cache.
        if (data.subscribedTopics == null) data.subscribedTopics = topics(callAs(moduleId, "getSubscribedTopics"));
        // Both bounds are clamped to the size. With 45 topics and pages of 20, page 2 gives items
        // 40 to 44 and page 3 gives an empty list.
        int from = Math.min(page * pageSize, data.subscribedTopics.size());
        // Copied, so callers never hold a view into the cached list.
        return new ArrayList<>(data.subscribedTopics.subList(from, Math.min(from + pageSize, data.subscribedTopics.size())));
    }

    public void resetSubscribedTopics(long moduleId) {
        // The next getSubscribedTopics fetches the list again.
        getForumData(moduleId).subscribedTopics = null;
    }

    public void loadSubscribedForums(long moduleId) throws Exception {
        getForumData(moduleId).subscribedForums = forumList(callAs(moduleId, "getSubscribedForums"));
    }

    public List<ForumInfo> getSubscribedForums(long moduleId) {
        return getForumData(moduleId).subscribedForums;
    }

    /** Topics the user took part in; without a name, the signed-in user's. */
    public List<ForumTopic> getParticipatedTopics(long moduleId, int page, int pageSize, String userName, String userId) throws Exception {
        // An empty name asks for the signed-in user's topics.
        return topics(callAs(moduleId, "getParticipatedTopics", userName == null ? "" : userName, page * pageSize, pageSize));
    }

    public ListResult<List<ForumTopic>> getTopicsStartedBy(long moduleId, String userName, String userId) throws Exception {
        // A network failure is thrown; a refusal by the server comes back as success false.
        return topicResult(callAs(moduleId, "getStartedTopics", userName));
    }

    public ListResult<List<ForumTopic>> getTopicsRepliedBy(long moduleId, String userName, String userId) throws Exception {
        return topicResult(callAs(moduleId, "getRepliedTopics", userName));
    }

    public List<ForumTopic> searchTopics(long moduleId, int page, int pageSize, String query) throws Exception {
        return topics(callAs(moduleId, "searchTopics", query, page * pageSize, pageSize));
    }

    public List<ForumTopic> getUnreadTopics(long moduleId, int page, int pageSize) throws Exception {
        return topics(callAs(moduleId, "getUnreadTopics", page * pageSize, pageSize));
    }

    public List<ForumTopic> getTimelineTopics(long moduleId, int page, int pageSize) throws Exception {
        return topics(callAs(moduleId, "getLatestTopics", page * pageSize, pageSize));
    }

    public ActionResult subscribeTopic(long moduleId, String topicId) {
        return action(moduleId, "subscribeTopic", topicId);
    }

    public ActionResult unsubscribeTopic(long moduleId, String topicId) {
        return action(moduleId, "unsubscribeTopic", topicId);
    }

    public ActionResult newTopic(long moduleId, String forumId, String title, String content) {
        return action(moduleId, "newTopic", forumId, title, content);
    }

    public ListResult<List<ForumPost>> getPosts(long moduleId, String topicId, int page, int pageSize) {
        // Errors are captured in the result rather than thrown.
        return listResult(() -> posts(callAs(moduleId, "getPosts", topicId, page * pageSize, pageSize)));
    }

    @SuppressWarnings("unchecked")
    public ListResult<ConversationPage> getConversations(long moduleId, int page, int pageSize) {
        return listResult(() -> {
            Map<?, ?> m = (Map<?, ?>) callAs(moduleId, "getConversations", page * pageSize, pageSize);
            ConversationPage result = new ConversationPage();
            result.conversations = new ArrayList<>();
            for (Object o : (Object[]) m.get("conversations")) {
                Map<?, ?> c = (Map<?, ?>) o;
                ForumConversation conversation = new ForumConversation();
                conversation.id = (String) c.get("id");
                conversation.title = (String) c.get("title");
                conversation.authorName = (String) c.get("author");
                conversation.date = (Date) c.get("date");
                // The participants map is stored as extras without conversion.
                conversation.extras = (HashMap<String, Object>) c.get("participants");
                result.conversations.add(conversation);
            }
            return result;
        });
    }

    public ListResult<List<ForumPost>> getConversation(long moduleId, String conversationId) {
        return listResult(() -> posts(callAs(moduleId, "getConversation", conversationId)));
    }

    public ActionResult newConversation(long moduleId, String recipient, String title, String content) {
        return action(moduleId, "newConversation", recipient, title, content);
    }

    public ListResult<List<ForumPost>> getInbox(long moduleId) {
        return listResult(() -> posts(callAs(moduleId, "getInbox")));
    }

    public ListResult<List<ForumUser>> getMembers(long moduleId) {
        return listResult(() -> {
            List<ForumUser> list = new ArrayList<>();
            for (Object o : (Object[]) callAs(moduleId, "getMembers")) {
                Map<?, ?> m = (Map<?, ?>) o;
                ForumUser user = new ForumUser();
                user.userId = (String) m.get("userId");
                user.userName = (String) m.get("userName");
                user.avatarUrl = (String) m.get("avatarUrl");
                // online is unboxed, so each member must carry it.
                user.online = (Boolean) m.get("online");
                list.add(user);
            }
            return list;
        });
    }

    @SuppressWarnings("unchecked")
    public ListResult<Map<String, Object>> getStatistics(long moduleId) {
        // Sent without credentials; the raw map is returned as is.
        return listResult(() -> (Map<String, Object>) call(moduleId, "getStatistics"));
    }

    /** The web address of a topic on the forum's site. */
    public static String getTopicUrl(ForumData forum, String topicId, String title, String forumId, boolean isAnnouncement) {
        // forum.url must end with a separator: topic "42" of forum "7" gives url +
        // "topic/42?forum=7".
        return forum.url + (isAnnouncement ? "announcement/" : "topic/") + topicId + "?forum=" + forumId;
    }
}
