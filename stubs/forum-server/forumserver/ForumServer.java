// Stand-in for the forum's server (not to be had here): a small XML-RPC server on Apache
// xmlrpc-server's WebServer over an in-memory forum seeded from stubs/forum-server/forum.json.
// Its methods are this project's own protocol, called as "forum.<method>" by ForumService.
package forumserver;

import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.server.PropertyHandlerMapping;
import org.apache.xmlrpc.webserver.WebServer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

public class ForumServer {
    public static class User {
        public String id, name, password, avatar;
        public boolean online;
        public final Set<String> topics = new HashSet<>(), forums = new HashSet<>(), read = new HashSet<>();
    }

    public static class Post {
        public String author, content;
        public Date date;
    }

    public static class Topic {
        public String id, forumId, title;
        public boolean sticky, announcement, closed;
        public int views;
        public final List<Post> posts = new ArrayList<>();
    }

    public static class Conversation {
        public String id, title;
        public List<String> participants = new ArrayList<>();
        public final List<Post> messages = new ArrayList<>();
    }

    public final Map<String, Object> config = new HashMap<>();
    public final Map<String, User> users = new LinkedHashMap<>();
    public final List<Map<String, Object>> forums = new ArrayList<>();
    public final List<Topic> topics = new ArrayList<>();
    public final List<Conversation> conversations = new ArrayList<>();
    public final List<Map<String, Object>> inbox = new ArrayList<>();
    private WebServer webServer;

    public ForumServer(String dataFile) throws Exception {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
        JSONObject c = data.getJSONObject("config");
        for (String key : keys(c)) config.put(key, c.get(key));
        for (JSONObject u : list(data.getJSONArray("users"))) {
            User user = new User();
            user.id = u.getString("id");
            user.name = u.getString("name");
            user.password = u.getString("password");
            user.avatar = u.optString("avatar");
            users.put(user.name, user);
        }
        for (JSONObject f : list(data.getJSONArray("forums"))) {
            forums.add(map("id", f.getString("id"), "parentId", f.getString("parentId"), "name", f.getString("name"),
                    "description", f.optString("description"), "category", f.optBoolean("category"), "logoUrl", ""));
        }
        for (JSONObject t : list(data.getJSONArray("topics"))) {
            Topic topic = new Topic();
            topic.id = t.getString("id");
            topic.forumId = t.getString("forumId");
            topic.title = t.getString("title");
            topic.sticky = t.optBoolean("sticky");
            topic.announcement = t.optBoolean("announcement");
            topic.closed = t.optBoolean("closed");
            topic.views = t.optInt("views");
            for (JSONObject p : list(t.getJSONArray("posts"))) topic.posts.add(post(p));
            topics.add(topic);
        }
        JSONObject subscriptions = data.getJSONObject("subscriptions");
        for (String name : keys(subscriptions)) {
            JSONObject s = subscriptions.getJSONObject(name);
            for (int i = 0; i < s.getJSONArray("topics").length(); i++) users.get(name).topics.add(s.getJSONArray("topics").getString(i));
            for (int i = 0; i < s.getJSONArray("forums").length(); i++) users.get(name).forums.add(s.getJSONArray("forums").getString(i));
        }
        JSONObject read = data.getJSONObject("read");
        for (String name : keys(read)) {
            for (int i = 0; i < read.getJSONArray(name).length(); i++) users.get(name).read.add(read.getJSONArray(name).getString(i));
        }
        for (JSONObject o : list(data.getJSONArray("conversations"))) {
            Conversation conversation = new Conversation();
            conversation.id = o.getString("id");
            conversation.title = o.getString("title");
            for (int i = 0; i < o.getJSONArray("participants").length(); i++) conversation.participants.add(o.getJSONArray("participants").getString(i));
            for (JSONObject p : list(o.getJSONArray("messages"))) conversation.messages.add(post(p));
            conversations.add(conversation);
        }
        for (JSONObject m : list(data.getJSONArray("inbox"))) {
            inbox.add(map("to", m.getString("to"), "from", m.getString("from"), "title", m.getString("title"),
                    "content", m.getString("content"), "date", Date.from(Instant.parse(m.getString("date")))));
        }
    }

    private static List<JSONObject> list(JSONArray array) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) list.add(array.getJSONObject(i));
        return list;
    }

    private static List<String> keys(JSONObject o) {
        List<String> keys = new ArrayList<>();
        o.keys().forEachRemaining(keys::add);
        return keys;
    }

    private static Post post(JSONObject p) throws JSONException {
        Post post = new Post();
        post.author = p.getString("author");
        post.content = p.getString("content");
        post.date = Date.from(Instant.parse(p.getString("date")));
        return post;
    }

    private static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) map.put((String) pairs[i], pairs[i + 1]);
        return map;
    }

    /** Serves on the port (0 for any free one) of the loopback address; returns the port. */
    public int start(int port) throws Exception {
        webServer = new WebServer(port, InetAddress.getLoopbackAddress());
        PropertyHandlerMapping mapping = new PropertyHandlerMapping();
        mapping.setRequestProcessorFactoryFactory(type -> request -> this);
        mapping.addHandler("forum", ForumServer.class);
        webServer.getXmlRpcServer().setHandlerMapping(mapping);
        webServer.start();
        return webServer.getPort();
    }

    public void stop() {
        webServer.shutdown();
    }

    /** Usage: ForumServer PORT [DATA_FILE] */
    public static void main(String[] args) throws Exception {
        // On the test class path, android-all's XML parser would be found first; outside
        // Robolectric it can't run, so the JDK's own is named.
        System.setProperty("javax.xml.parsers.SAXParserFactory", "com.sun.org.apache.xerces.internal.jaxp.SAXParserFactoryImpl");
        ForumServer server = new ForumServer(args.length > 1 ? args[1] : "stubs/forum-server/forum.json");
        System.out.println("Forum stand-in on http://127.0.0.1:" + server.start(Integer.parseInt(args[0])) + "/");
    }

    // The protocol. A guest passes empty user and password.

    private User user(String name, String password) throws XmlRpcException {
        User user = users.get(name);
        if (name.isEmpty()) return null;
        if (user == null || !user.password.equals(password)) throw new XmlRpcException("Wrong name or password");
        return user;
    }

    private User member(String name, String password) throws XmlRpcException {
        User user = user(name, password);
        if (user == null) throw new XmlRpcException("Please sign in first");
        return user;
    }

    private static Map<String, Object> result(boolean ok, String message) {
        return map("result", ok, "message", message);
    }

    private Map<String, Object> topic(Topic t, User user) {
        Post first = t.posts.get(0), last = t.posts.get(t.posts.size() - 1);
        User author = users.get(first.author);
        String content = first.content.length() > 80 ? first.content.substring(0, 80) : first.content;
        return map("id", t.id, "forumId", t.forumId, "title", t.title, "author", first.author, "sticky", t.sticky,
                "announcement", t.announcement, "closed", t.closed, "replies", t.posts.size() - 1, "views", t.views,
                "postTime", first.date, "lastReplyTime", last.date, "shortContent", content,
                "avatarUrl", author == null ? "" : author.avatar, "subscribed", user != null && user.topics.contains(t.id),
                "unread", user != null && !user.read.contains(t.id));
    }

    private List<Map<String, Object>> topics(User user, Predicate<Topic> filter, int start, int count) {
        List<Topic> found = new ArrayList<>();
        for (Topic t : topics) if (filter.test(t)) found.add(t);
        found.sort(Comparator.comparing((Topic t) -> t.posts.get(t.posts.size() - 1).date).reversed());
        List<Map<String, Object>> page = new ArrayList<>();
        for (int i = start; i < Math.min(found.size(), start + count); i++) page.add(topic(found.get(i), user));
        return page;
    }

    private Topic findTopic(String id) throws XmlRpcException {
        for (Topic t : topics) if (t.id.equals(id)) return t;
        throw new XmlRpcException("No such topic");
    }

    public Map<String, Object> getConfig() {
        return config;
    }

    public Map<String, Object> login(String name, String password) {
        try {
            User user = member(name, password);
            user.online = true;
            Map<String, Object> result = result(true, "");
            result.putAll(map("userId", user.id, "userName", user.name, "avatarUrl", user.avatar));
            return result;
        } catch (XmlRpcException ex) {
            return result(false, ex.getMessage());
        }
    }

    public Map<String, Object> logout(String name, String password) throws XmlRpcException {
        member(name, password).online = false;
        return result(true, "");
    }

    public Map<String, Object> register(String name, String password, String email) {
        if (name.isEmpty() || password.isEmpty()) return result(false, "Name and password are needed");
        if (users.containsKey(name)) return result(false, "The name " + name + " is taken");
        User user = new User();
        user.id = String.valueOf(users.size() + 1);
        user.name = name;
        user.password = password;
        user.avatar = "";
        users.put(name, user);
        return result(true, "");
    }

    public List<Map<String, Object>> getForums(String name, String password) throws XmlRpcException {
        User user = user(name, password);
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> forum : forums) {
            Map<String, Object> copy = new HashMap<>(forum);
            copy.put("hasNewPosts", !topics(user, t -> t.forumId.equals(forum.get("id")) && user != null && !user.read.contains(t.id), 0, 1).isEmpty());
            list.add(copy);
        }
        return list;
    }

    /** mode "TOP" gives the forum's stickies, "ANN" its announcements, "" the other topics. */
    public List<Map<String, Object>> getTopics(String name, String password, String forumId, String mode, int start, int count) throws XmlRpcException {
        return topics(user(name, password), t -> t.forumId.equals(forumId) && (mode.equals("TOP") ? t.sticky
                : mode.equals("ANN") ? t.announcement : !t.sticky && !t.announcement), start, count);
    }

    public List<Map<String, Object>> getSubscribedTopics(String name, String password) throws XmlRpcException {
        User user = member(name, password);
        return topics(user, t -> user.topics.contains(t.id), 0, Integer.MAX_VALUE);
    }

    public List<Map<String, Object>> getSubscribedForums(String name, String password) throws XmlRpcException {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> forum : getForums(name, password)) {
            if (member(name, password).forums.contains(forum.get("id"))) list.add(forum);
        }
        return list;
    }

    private boolean posted(Topic t, String author, boolean first) {
        for (int i = first ? 0 : 1; i < (first ? 1 : t.posts.size()); i++) if (t.posts.get(i).author.equals(author)) return true;
        return false;
    }

    /** Topics the user (the signed-in one when empty) started or replied to. */
    public List<Map<String, Object>> getParticipatedTopics(String name, String password, String target, int start, int count) throws XmlRpcException {
        String who = target.isEmpty() ? member(name, password).name : target;
        return topics(user(name, password), t -> posted(t, who, true) || posted(t, who, false), start, count);
    }

    public Map<String, Object> getStartedTopics(String name, String password, String target) throws XmlRpcException {
        if (!users.containsKey(target)) return result(false, "No member is called " + target);
        Map<String, Object> result = result(true, "");
        result.put("topics", topics(user(name, password), t -> posted(t, target, true), 0, Integer.MAX_VALUE));
        return result;
    }

    public Map<String, Object> getRepliedTopics(String name, String password, String target) throws XmlRpcException {
        if (!users.containsKey(target)) return result(false, "No member is called " + target);
        Map<String, Object> result = result(true, "");
        result.put("topics", topics(user(name, password), t -> posted(t, target, false), 0, Integer.MAX_VALUE));
        return result;
    }

    public List<Map<String, Object>> searchTopics(String name, String password, String query, int start, int count) throws XmlRpcException {
        User user = user(name, password);
        if (user == null && !Boolean.TRUE.equals(config.get("guestSearch"))) throw new XmlRpcException("Please sign in to search");
        String q = query.toLowerCase(Locale.ROOT);
        return topics(user, t -> t.title.toLowerCase(Locale.ROOT).contains(q), start, count);
    }

    public List<Map<String, Object>> getUnreadTopics(String name, String password, int start, int count) throws XmlRpcException {
        User user = member(name, password);
        return topics(user, t -> !user.read.contains(t.id), start, count);
    }

    public List<Map<String, Object>> getLatestTopics(String name, String password, int start, int count) throws XmlRpcException {
        return topics(user(name, password), t -> true, start, count);
    }

    public Map<String, Object> subscribeTopic(String name, String password, String topicId) throws XmlRpcException {
        member(name, password).topics.add(findTopic(topicId).id);
        return result(true, "");
    }

    public Map<String, Object> unsubscribeTopic(String name, String password, String topicId) throws XmlRpcException {
        member(name, password).topics.remove(findTopic(topicId).id);
        return result(true, "");
    }

    /** A page of a topic's posts; reading marks the topic read and counts a view. */
    public List<Map<String, Object>> getPosts(String name, String password, String topicId, int start, int count) throws XmlRpcException {
        User user = user(name, password);
        Topic topic = findTopic(topicId);
        topic.views++;
        if (user != null) user.read.add(topic.id);
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = start; i < Math.min(topic.posts.size(), start + count); i++) {
            Post p = topic.posts.get(i);
            list.add(map("author", p.author, "content", p.content, "date", p.date, "title", topic.title));
        }
        return list;
    }

    public Map<String, Object> newTopic(String name, String password, String forumId, String title, String content) throws XmlRpcException {
        User user = member(name, password);
        if (title.trim().isEmpty() || content.trim().isEmpty()) return result(false, "A topic needs a title and a message");
        Topic topic = new Topic();
        topic.id = String.valueOf(topics.size() + 1);
        topic.forumId = forumId;
        topic.title = title;
        Post post = new Post();
        post.author = user.name;
        post.content = content;
        post.date = new Date();
        topic.posts.add(post);
        topics.add(topic);
        user.read.add(topic.id);
        Map<String, Object> result = result(true, "");
        result.put("topicId", topic.id);
        return result;
    }

    /** A page of the user's conversations, newest first; participants keyed by name. */
    public Map<String, Object> getConversations(String name, String password, int start, int count) throws XmlRpcException {
        User user = member(name, password);
        List<Conversation> mine = new ArrayList<>();
        for (Conversation c : conversations) if (c.participants.contains(user.name)) mine.add(c);
        mine.sort(Comparator.comparing((Conversation c) -> c.messages.get(c.messages.size() - 1).date).reversed());
        List<Map<String, Object>> page = new ArrayList<>();
        for (int i = start; i < Math.min(mine.size(), start + count); i++) {
            Conversation c = mine.get(i);
            Map<String, Object> participants = new HashMap<>();
            for (String p : c.participants) {
                participants.put(p, map("username", p.getBytes(StandardCharsets.UTF_8), "icon_url", users.get(p).avatar));
            }
            page.add(map("id", c.id, "title", c.title, "author", c.messages.get(0).author,
                    "date", c.messages.get(c.messages.size() - 1).date, "participants", participants));
        }
        Map<String, Object> result = result(true, "");
        result.put("conversations", page);
        return result;
    }

    public List<Map<String, Object>> getConversation(String name, String password, String id) throws XmlRpcException {
        User user = member(name, password);
        for (Conversation c : conversations) {
            if (c.id.equals(id) && c.participants.contains(user.name)) {
                List<Map<String, Object>> list = new ArrayList<>();
                for (Post p : c.messages) list.add(map("author", p.author, "content", p.content, "date", p.date, "title", c.title));
                return list;
            }
        }
        throw new XmlRpcException("No such conversation");
    }

    public Map<String, Object> newConversation(String name, String password, String recipient, String title, String content) throws XmlRpcException {
        User user = member(name, password);
        if (!users.containsKey(recipient)) return result(false, "No member is called " + recipient);
        Conversation c = new Conversation();
        c.id = String.valueOf(conversations.size() + 1);
        c.title = title;
        c.participants.add(user.name);
        c.participants.add(recipient);
        Post post = new Post();
        post.author = user.name;
        post.content = content;
        post.date = new Date();
        c.messages.add(post);
        conversations.add(c);
        return result(true, "");
    }

    public List<Map<String, Object>> getInbox(String name, String password) throws XmlRpcException {
        User user = member(name, password);
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> m : inbox) {
            if (m.get("to").equals(user.name)) list.add(map("author", m.get("from"), "title", m.get("title"), "content", m.get("content"), "date", m.get("date")));
        }
        return list;
    }

    public List<Map<String, Object>> getMembers(String name, String password) throws XmlRpcException {
        user(name, password);
        List<Map<String, Object>> list = new ArrayList<>();
        for (User u : users.values()) list.add(map("userId", u.id, "userName", u.name, "avatarUrl", u.avatar, "online", u.online));
        return list;
    }

    public Map<String, Object> getStatistics() {
        int posts = 0, online = 0;
        for (Topic t : topics) posts += t.posts.size();
        for (User u : users.values()) if (u.online) online++;
        return map("topics", topics.size(), "posts", posts, "members", users.size(), "online", online);
    }
}
