/*
 * Tests the forum service's sign-in checks, paging, sticky and announcement lists, title search,
 * subscriptions and server failure messages against the test forum. Each test starts from freshly
 * loaded forum config.
 */
package app.core.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.appyet.activity.ForumStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.core.data.forum.ForumTopic;
import app.core.service.ForumService.ActionResult;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ForumServiceTest extends ForumStandIn {
    ForumService service;

    @Before
    public void loadConfig() throws Exception {
        service = app.forumManager;
        service.loadConfig(FORUM);
    }

    /**
     * Reduces topics to their titles, so order and content compare in one assertion.
     */
    static List<String> titles(List<ForumTopic> topics) {
        List<String> titles = new ArrayList<>();
        for (ForumTopic topic : topics) titles.add(topic.title);
        return titles;
    }

    @Test
    public void signInChecksThePassword() {
        service.setCredentials("fan", "wrong");
        // Loading the user with a wrong password leaves no user, and signIn then reports the
        // server's message.
        service.loadUser(FORUM);
        assertNull(service.getForumData(FORUM).user);
        assertEquals("Wrong name or password", service.signIn(FORUM).message);

        service.setCredentials("fan", "blue-and-white");
        service.loadUser(FORUM);
        assertTrue(service.getForumData(FORUM).isSignedIn());
        // The right password signs in as the member whose user id is "2".
        assertEquals("2", service.getForumData(FORUM).user.userId);
    }

    @Test
    public void pagesEndWithAShortPage() throws Exception {
        service.setCredentials("coach", "tactics");
        // Adds 22 topics to forum "5", which then holds 23.
        for (int i = 0; i < 22; i++) service.newTopic(FORUM, "5", "Chat " + i, "Hello");
        assertEquals(20, service.getTopics(FORUM, "5", 0, 20, "").size());
        // Page 1 of size 20 holds the last 3, and the forum's earlier topic comes after the new
        // ones.
        List<ForumTopic> last = service.getTopics(FORUM, "5", 1, 20, "");
        assertEquals(3, last.size());
        assertEquals("Favourite stadium food", last.get(2).title);
    }

    @Test
    public void stickiesAndAnnouncementsComeApart() throws Exception {
        // The mode argument picks the list: "TOP" gives stickies, "ANN" announcements, and an
        // empty string the remaining topics, with no topic in two lists.
        assertEquals(List.of("Match day thread"), titles(service.getTopics(FORUM, "2", 0, 20, "TOP")));
        assertEquals(List.of("Forum rules"), titles(service.getTopics(FORUM, "2", 0, 20, "ANN")));
        assertEquals(List.of("Away tickets", "Derby review"), titles(service.getTopics(FORUM, "2", 0, 20, "")));
    }

    @Test
    public void searchMatchesTitles() throws Exception {
        // Matching ignores case, and no match gives an empty list.
        assertEquals(List.of("New striker in January?"), titles(service.searchTopics(FORUM, 0, 20, "STRIKER")));
        assertTrue(service.searchTopics(FORUM, 0, 20, "cricket").isEmpty());
    }

    @Test
    public void subscriptionRoundTrip() throws Exception {
        service.setCredentials("fan", "blue-and-white");
        assertTrue(service.subscribeTopic(FORUM, "5").success);
        assertEquals(List.of("New striker in January?", "Derby review"), titles(service.getSubscribedTopics(FORUM, 0, 20)));
        assertTrue(service.unsubscribeTopic(FORUM, "5").success);
        // Still two after unsubscribing: the list only drops the topic once resetSubscribedTopics
        // has run.
        assertEquals(2, service.getSubscribedTopics(FORUM, 0, 20).size());
        service.resetSubscribedTopics(FORUM);
        assertEquals(List.of("Derby review"), titles(service.getSubscribedTopics(FORUM, 0, 20)));
    }

    @Test
    public void failuresCarryTheServersMessage() {
        // Without credentials the failure carries the server's message.
        ActionResult guest = service.subscribeTopic(FORUM, "3");
        assertFalse(guest.success);
        assertEquals("Please sign in first", guest.message);
        service.setCredentials("fan", "blue-and-white");
        // Naming an unknown recipient fails with a message that names them.
        assertEquals("No member is called nobody", service.newConversation(FORUM, "nobody", "Hi", "Hello").message);
    }
}
