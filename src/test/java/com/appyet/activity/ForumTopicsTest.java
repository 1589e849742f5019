/*
 * Robolectric tests of topic browsing in MainActivity's Fan Forum module and of the profile and
 * search activities, each against a fresh ForumServer from ForumStandIn. Shared static helpers
 * store credentials, open the module on a tab, find the fragment that a tab host currently shows
 * in a frame, and read list contents; ForumConversationTest reuses the first two. Navigation is
 * checked by tapping list rows, then reading which fragment replaced the previous one in the same
 * frame, and by pressing back. Steps that reach the server are followed by StartApp.settle before
 * anything is asserted.
 */
package com.appyet.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.ContextMenu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.appyet.activity.forum.ForumNewTopicActivity;
import com.appyet.activity.forum.ForumProfileActivity;
import com.appyet.activity.forum.ForumSearchActivity;
import com.appyet.activity.forum.ForumSignInActivity;
import com.appyet.activity.forum.ForumTopicActivity;
import com.appyet.context.ApplicationContext;
import com.saudi.football.Alhilal_News.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import app.core.data.forum.ForumData;
import app.core.data.forum.ForumListItem;
import app.forum.account.ForumBrowseFragment;
import app.forum.account.ForumTopicListFragment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ForumTopicsTest extends ForumStandIn {
    /**
     * Touches only the preferences for the module's forum data, never the server. For a screen
     * that is already open, newTopicNeedsASignedInUserAndReloadsTheList also calls
     * forumManager.setCredentials and loadUser.
     */
    static void signIn(String name, String password) {
        ForumData data = ((ApplicationContext) RuntimeEnvironment.getApplication()).forumManager.getForumData(ForumStandIn.FORUM);
        ((ApplicationContext) RuntimeEnvironment.getApplication()).preferences.setForumUserName(data, name);
        ((ApplicationContext) RuntimeEnvironment.getApplication()).preferences.setForumPassword(data, password);
    }

    /** The forum module on the given tab, once that tab's list has loaded. */
    static MainActivity forumTab(int tab) throws Exception {
        // The tab indexes used in these tests are 0 browse, 1 subscribed, 2 unread, 3 timeline and
        // 4 participated; ForumConversationTest uses 5 for the account card.
        MainActivity activity = StartApp.open("Fan Forum");
        activity.tabs.getTabAt(tab).select();
        StartApp.settle();
        return activity;
    }

    /**
     * Each tab hosts its screens as child fragments, so the fragment now shown is looked up in the
     * host's child fragment manager by frame id. After a tap this is the replacement fragment, not
     * the one that was tapped.
     */
    static Fragment shown(Fragment host, int frame) {
        return host.getChildFragmentManager().findFragmentById(frame);
    }

    static List<String> titles(ForumTopicListFragment list) {
        List<String> titles = new ArrayList<>();
        // The null check in the loop condition makes a missing adapter give an empty list.
        for (int i = 0; list.topicAdapter != null && i < list.topicAdapter.getCount(); i++) {
            ForumListItem item = list.topicAdapter.getItem(i);
            // Forum rows carry their label in forumName and topic rows in title, so a mixed list
            // such as the subscribed tab yields one list of labels.
            titles.add(item.type == ForumListItem.ListItemType.Forum ? item.forumName : item.title);
        }
        return titles;
    }

    static List<String> forums(ForumBrowseFragment browse) {
        List<String> names = new ArrayList<>();
        // Reads each item straight from the ListView and casts it to String, the form the browse
        // list's items take.
        for (int i = 0; i < browse.listView.getCount(); i++) names.add((String) browse.listView.getItemAtPosition(i));
        return names;
    }

    static void tap(ListView list, int position) throws Exception {
        // A null view and id 0 are enough to fire the list's item click listener at that position;
        // settle then lets the next screen load.
        list.performItemClick(null, position, 0);
        StartApp.settle();
    }

    @Test
    public void browseWalksDownToTopicsAndBackUp() throws Exception {
        MainActivity activity = forumTab(0);
        Fragment host = activity.forumTabs[0];
        ForumBrowseFragment top = (ForumBrowseFragment) shown(host, R.id.forum_browse_root_frame);
        assertEquals(List.of("The Club", "Off Topic"), forums(top));

        // Row 0 opens The Club, whose subforums replace the top level in the same frame.
        tap(top.listView, 0);
        ForumBrowseFragment club = (ForumBrowseFragment) shown(host, R.id.forum_browse_root_frame);
        assertEquals(List.of("Match Talk", "Transfers", "Academy"), forums(club));
        // Row 1 is Transfers, and row 0 of the next level is a forum whose topics fill the frame
        // as a ForumTopicListFragment.
        tap(club.listView, 1);
        tap(((ForumBrowseFragment) shown(host, R.id.forum_browse_root_frame)).listView, 0);
        ForumTopicListFragment rumours = (ForumTopicListFragment) shown(host, R.id.forum_browse_root_frame);
        assertEquals(List.of("New striker in January?"), titles(rumours));

        // Two back presses climb from the topic list to The Club's subforums; two more leave the
        // forum module, which clears activity.module.
        for (int i = 0; i < 2; i++) back(activity);
        assertEquals(List.of("Match Talk", "Transfers", "Academy"), forums((ForumBrowseFragment) shown(host, R.id.forum_browse_root_frame)));
        for (int i = 0; i < 2; i++) back(activity);
        assertEquals(null, activity.module);
    }

    static void back(MainActivity activity) {
        activity.onBackPressed();
        StartApp.idle();
    }

    /**
     * Taps The Club, then the given row of its subforums, and returns the topic list that appears.
     * clubRow 0 is Match Talk and 2 is Academy.
     */
    static ForumTopicListFragment openForum(MainActivity activity, int clubRow) throws Exception {
        Fragment host = activity.forumTabs[0];
        tap(((ForumBrowseFragment) shown(host, R.id.forum_browse_root_frame)).listView, 0);
        tap(((ForumBrowseFragment) shown(host, R.id.forum_browse_root_frame)).listView, clubRow);
        return (ForumTopicListFragment) shown(host, R.id.forum_browse_root_frame);
    }

    @Test
    public void browseListPutsAnnouncementsAndStickiesFirstAndPagesOnScroll() throws Exception {
        // Twenty-one extra topics give a first page of 22 adapter rows, with the announcement and
        // the sticky thread at the front.
        for (int i = 0; i < 21; i++) server.newTopic("coach", "tactics", "2", "Chat " + i, "Hello");
        ForumTopicListFragment list = openForum(forumTab(0), 0);
        assertEquals(List.of("Forum rules", "Match day thread"), titles(list).subList(0, 2));
        assertEquals(22, list.topicAdapter.getCount());

        // Scrolling near the end loads the next page. The labels then reach at least index 24,
        // ending with the two older topics, and with no further page expected the footer is
        // removed.
        list.listView.setSelection(list.listView.getCount() - 2);
        StartApp.settle();
        assertEquals(List.of("Away tickets", "Derby review"), titles(list).subList(23, 25));
        assertFalse(list.hasMore);
        assertEquals(0, list.listView.getFooterViewsCount());

        // A refresh starts again from the first page and pages on to the same list.
        List<String> all = titles(list);
        list.onOptionsItemSelected(new RoboMenuItem(R.id.menu_refresh));
        StartApp.settle();
        list.listView.setSelection(list.listView.getCount() - 2);
        StartApp.settle();
        // Comparing against the saved list catches both duplicated and lost rows after refreshing
        // and paging again.
        assertEquals(all, titles(list));
    }

    @Test
    public void emptyForumShowsTheEmptyView() throws Exception {
        // Academy, club row 2, has no topics, so the empty view is shown and the list view is gone
        // rather than merely empty.
        ForumTopicListFragment list = openForum(forumTab(0), 2);
        assertEquals(View.VISIBLE, list.emptyView.getVisibility());
        assertEquals(View.GONE, list.listView.getVisibility());
    }

    @Test
    public void newTopicNeedsASignedInUserAndReloadsTheList() throws Exception {
        MainActivity activity = forumTab(0);
        ForumTopicListFragment list = openForum(activity, 2);
        // Before signing in, the floating button sends the user to ForumSignInActivity instead of
        // the form.
        list.fab.performClick();
        assertEquals(ForumSignInActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        signIn("fan", "blue-and-white");
        // The list is already open, so besides the preferences the forum manager is handed the
        // credentials and loads the user before the button is tapped again.
        app.forumManager.setCredentials("fan", "blue-and-white");
        app.forumManager.loadUser(ForumStandIn.FORUM);
        list.fab.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        ForumNewTopicActivity form = Robolectric.buildActivity(ForumNewTopicActivity.class, intent).setup().get();
        form.fields[0].setText("Under-19 final");
        form.fields[1].setText("Who is going?");
        form.findViewById(R.id.submit).performClick();
        StartApp.settle();
        // The form's result is delivered by hand; the list reloads, and the once-empty Academy
        // shows only the new topic.
        shadowOf(activity).receiveResult(intent, shadowOf(form).getResultCode(), null);
        StartApp.settle();
        assertEquals(List.of("Under-19 final"), titles(list));
    }

    @Test
    public void scrollingHidesAndShowsTheToolbar() throws Exception {
        // Ten extra topics give the list enough rows to move the selection to position 6.
        for (int i = 0; i < 10; i++) server.newTopic("coach", "tactics", "2", "Chat " + i, "Hello");
        MainActivity activity = forumTab(0);
        ForumTopicListFragment list = openForum(activity, 0);
        long now = SystemClock.uptimeMillis();
        // A down at y 300 and an up at y 100, with the selection moved in between, is a finger
        // moving up while the content scrolls. That must hide the toolbar; the reverse pair below
        // must show it again.
        list.listView.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 300, 0));
        list.listView.setSelection(6);
        StartApp.idle();
        list.listView.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 100, 0));
        assertFalse(activity.isToolbarVisible());
        list.listView.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 100, 0));
        list.listView.setSelection(0);
        StartApp.idle();
        list.listView.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 300, 0));
        assertTrue(activity.isToolbarVisible());
    }

    @Test
    public void subscribedTabPutsForumsFirstAndOpensThem() throws Exception {
        signIn("fan", "blue-and-white");
        // Signing in first matters here, because the subscribed tab lists the user's forums and
        // topics.
        MainActivity activity = forumTab(1);
        Fragment host = activity.forumTabs[1];
        ForumTopicListFragment list = (ForumTopicListFragment) shown(host, R.id.forum_topic_root_frame);
        // Subscribed forums come before topics, so label 0 is the forum Rumours; it sits at list
        // position 1 because of the leading row.
        assertEquals(List.of("Rumours", "Derby review"), titles(list));
        tap(list.listView, 1);
        assertEquals(List.of("New striker in January?"), titles((ForumTopicListFragment) shown(host, R.id.forum_topic_root_frame)));
        back(activity);
        // Fragment equality is identity, so back must restore the very same list instance and not
        // a rebuilt one.
        assertEquals(list, shown(host, R.id.forum_topic_root_frame));
    }

    @Test
    public void unreadTimelineAndParticipatedTabsListTheUsersTopics() throws Exception {
        signIn("fan", "blue-and-white");
        MainActivity activity = forumTab(2);
        assertEquals(List.of("Favourite stadium food", "New striker in January?", "Away tickets", "Derby review"),
                titles((ForumTopicListFragment) shown(activity.forumTabs[2], R.id.forum_topic_root_frame)));
        activity.tabs.getTabAt(3).select();
        StartApp.settle();
        // For the timeline only the count of six topics is checked.
        assertEquals(6, titles((ForumTopicListFragment) shown(activity.forumTabs[3], R.id.forum_topic_root_frame)).size());
        activity.tabs.getTabAt(4).select();
        StartApp.settle();
        assertEquals(List.of("New striker in January?", "Derby review", "Match day thread"),
                titles((ForumTopicListFragment) shown(activity.forumTabs[4], R.id.forum_topic_root_frame)));
    }

    @Test
    public void profileListsStartedAndRepliedTopics() throws Exception {
        // The profile takes the module id and a member name as extras. Its first tab lists the
        // topics coach started, and the second those coach replied to.
        Intent intent = new Intent(app, ForumProfileActivity.class).putExtra("ARG_MODULE_ID", ForumStandIn.FORUM).putExtra("ARG_USER_NAME", "coach");
        ForumProfileActivity profile = Robolectric.buildActivity(ForumProfileActivity.class, intent).setup().get();
        StartApp.settle();
        ForumTopicListFragment list = (ForumTopicListFragment) profile.getSupportFragmentManager().findFragmentById(R.id.fragment_frame);
        assertEquals(List.of("Away tickets", "Match day thread"), titles(list));
        ((com.google.android.material.tabs.TabLayout) profile.findViewById(R.id.tabs)).getTabAt(1).select();
        StartApp.settle();
        list = (ForumTopicListFragment) profile.getSupportFragmentManager().findFragmentById(R.id.fragment_frame);
        assertEquals(List.of("Derby review"), titles(list));
    }

    @Test
    public void unknownProfileKeepsTheListEmptyWithTheServersMessage() throws Exception {
        Intent intent = new Intent(app, ForumProfileActivity.class).putExtra("ARG_MODULE_ID", ForumStandIn.FORUM).putExtra("ARG_USER_NAME", "nobody");
        ForumProfileActivity profile = Robolectric.buildActivity(ForumProfileActivity.class, intent).setup().get();
        StartApp.settle();
        // The toast carries the server's text for an unknown member, and the list keeps its empty
        // view showing.
        assertEquals("No member is called nobody", ShadowToast.getTextOfLatestToast());
        ForumTopicListFragment list = (ForumTopicListFragment) profile.getSupportFragmentManager().findFragmentById(R.id.fragment_frame);
        assertEquals(View.VISIBLE, list.emptyView.getVisibility());
    }

    @Test
    public void searchFromTheMenuOpensResultsAndATopicOpensItsPosts() throws Exception {
        MainActivity activity = forumTab(3);
        ForumTopicListFragment timeline = (ForumTopicListFragment) shown(activity.forumTabs[3], R.id.forum_topic_root_frame);
        // Submitting a query on the timeline list starts ForumSearchActivity, which is then built
        // from the recorded intent.
        timeline.onQueryTextSubmit("derby");
        Intent intent = shadowOf(app).getNextStartedActivity();
        ForumSearchActivity search = Robolectric.buildActivity(ForumSearchActivity.class, intent).setup().get();
        StartApp.settle();
        ForumTopicListFragment results = (ForumTopicListFragment) search.getSupportFragmentManager().findFragmentById(R.id.fragment_frame);
        assertEquals(List.of("Derby review"), titles(results));

        // Position 1 is Derby review, after the leading row; its topic screen shows two posts, one
        // of them Proud of the team.
        tap(results.listView, 1);
        Intent open = shadowOf(search).getNextStartedActivity();
        ForumTopicActivity topic = Robolectric.buildActivity(ForumTopicActivity.class, open).setup().get();
        StartApp.settle();
        assertEquals("Derby review", topic.getTitle().toString());
        assertEquals(2, topic.listView.getAdapter().getCount());
        assertTrue(StartApp.texts(topic.listView).contains("Proud of the team."));
    }

    /**
     * Supplies the menu info a real long press on that row would give. getChildAt wants a child
     * index, so the first visible position is subtracted: position 3 with first visible 0 reads
     * child 3.
     */
    static RoboMenuItem longPressed(int id, ListView list, int listPosition) {
        return new RoboMenuItem(id) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(list.getChildAt(listPosition - list.getFirstVisiblePosition()), listPosition, 0);
            }
        };
    }

    @Test
    public void longPressTogglesTheSubscriptionOfThePressedRowAndShares() throws Exception {
        signIn("fan", "blue-and-white");
        MainActivity activity = forumTab(0);
        ForumTopicListFragment list = openForum(activity, 0);
        // List position 3 is "Away tickets": the spacer row comes first.
        list.onContextItemSelected(longPressed(R.id.menu_toggle_subscribe, list.listView, 3));
        // The subscribe icon turns visible at once, before settle lets the request finish;
        // afterwards the server lists topic 4 among fan's topics.
        assertEquals(View.VISIBLE, list.listView.getChildAt(3 - list.listView.getFirstVisiblePosition()).findViewById(R.id.subscribe_icon).getVisibility());
        StartApp.settle();
        assertTrue(server.users.get("fan").topics.contains("4"));

        // Sharing position 2, Match day thread, opens a chooser. Its wrapped intent holds the
        // title, a blank line, and the topic's link on the test server.
        list.onContextItemSelected(longPressed(R.id.menu_share, list.listView, 2));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Match day thread\n\nhttp://127.0.0.1:"));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("/topic/2?forum=2"));
    }

    @Test
    public void failedSubscriptionShowsTheServersMessage() throws Exception {
        signIn("fan", "blue-and-white");
        ForumTopicListFragment list = openForum(forumTab(0), 0);
        // A changed server password makes the subscribe request fail, and the server's message is
        // shown as a long toast.
        server.users.get("fan").password = "changed";
        list.onContextItemSelected(longPressed(R.id.menu_toggle_subscribe, list.listView, 3));
        StartApp.settle();
        assertEquals("Wrong name or password", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
    }
}
