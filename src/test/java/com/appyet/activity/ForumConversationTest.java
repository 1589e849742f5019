/*
 * Robolectric tests of the forum's private conversation screens, each run against a ForumServer
 * that ForumStandIn starts before every test and stops after it. Most tests store fan's
 * credentials with ForumTopicsTest.signIn and open the Conversations row of the account card on
 * tab 5 of MainActivity. Robolectric only records started activities, so each next screen is built
 * by hand from the recorded intent. Results travel back the same way: a form activity is built,
 * submitted, and its result code is handed to the list activity through receiveResult.
 * StartApp.settle follows each step that may queue work, before the next assertion reads the
 * screen.
 */
package com.appyet.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupMenu;

import com.appyet.activity.forum.ForumConversationActivity;
import com.appyet.activity.forum.ForumConversationViewActivity;
import com.appyet.activity.forum.ForumNewConversationActivity;
import com.appyet.activity.forum.ForumSignInActivity;
import com.appyet.context.ApplicationContext;
import com.saudi.football.Alhilal_News.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import app.core.data.forum.ForumConversation;
import app.forum.account.ForumConversationBoxFragment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ForumConversationTest extends ForumStandIn {
    /**
     * Collects the title of every conversation in the box's adapter, in adapter order.
     */
    static List<String> titles(ForumConversationBoxFragment box) {
        List<String> titles = new ArrayList<>();
        // The null check sits in the loop condition, so a missing adapter ends the loop at once
        // and the result is an empty list rather than a NullPointerException.
        for (int i = 0; box.conversationAdapter != null && i < box.conversationAdapter.getCount(); i++) {
            titles.add(box.conversationAdapter.getItem(i).title);
        }
        return titles;
    }

    /** Signs in as fan, then opens the Conversations row of the account card. */
    ForumConversationActivity openConversations() throws Exception {
        // The credentials are stored before the tab is opened, so the conversation list is reached
        // as a signed-in user; guestsAreSentToSignIn leaves this step out to get guest behaviour.
        ForumTopicsTest.signIn("fan", "blue-and-white");
        MainActivity activity = ForumTopicsTest.forumTab(5);
        StartApp.tapText(activity.findViewById(R.id.card_account), "Conversations");
        // Tapping the row only records the intent; building from getNextStartedActivity is what
        // runs ForumConversationActivity, and setup takes it through create, start and resume.
        ForumConversationActivity conversations = Robolectric.buildActivity(ForumConversationActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        StartApp.settle();
        return conversations;
    }

    @Test
    public void listsOpensAndStartsConversations() throws Exception {
        ForumConversationActivity conversations = openConversations();
        ForumConversationBoxFragment box = conversations.boxFragment;
        assertEquals(List.of("Moderation", "Training visit"), titles(box));
        List<String> shown = StartApp.texts(box.listView);
        assertTrue(shown.containsAll(List.of("Moderation", "admin", "Training visit", "coach")));

        // Position 2 opens Training visit, the second data item, because the list puts one row
        // ahead of the data: data index i sits at list position i + 1.
        box.listView.performItemClick(null, 2, 0);
        ForumConversationViewActivity view = Robolectric.buildActivity(ForumConversationViewActivity.class, shadowOf(conversations).getNextStartedActivity()).setup().get();
        StartApp.settle();
        assertEquals("Training visit", view.getTitle().toString());
        assertTrue(StartApp.texts(view.listView).contains("Come on Thursday."));

        // The menu item is passed straight to the fragment, skipping menu inflation; the fragment
        // starts the form for a result, which is why getNextStartedActivityForResult is read.
        box.onOptionsItemSelected(new RoboMenuItem(R.id.menu_new_conversation));
        Intent intent = shadowOf(conversations).getNextStartedActivityForResult().intent;
        ForumNewConversationActivity form = Robolectric.buildActivity(ForumNewConversationActivity.class, intent).setup().get();
        // The fields hold recipient, title and message in that order; anEmptyRecipientIsRefused
        // leaves the first one blank.
        form.fields[0].setText("coach");
        form.fields[1].setText("Tickets");
        form.fields[2].setText("Any left?");
        form.findViewById(R.id.submit).performClick();
        StartApp.settle();
        // The form's result code is delivered by hand; after it the box reloads, the new Tickets
        // conversation heads the list, and two rows become three.
        shadowOf(conversations).receiveResult(intent, shadowOf(form).getResultCode(), null);
        StartApp.settle();
        assertEquals("Tickets", titles(box).get(0));
        assertEquals(3, titles(box).size());
    }

    @Test
    public void authorAndTimeComeFromExtrasAndTheDate() throws Exception {
        ForumConversationBoxFragment box = openConversations().boxFragment;
        // The row's data is edited in place and notifyDataSetChanged rebinds it, so the row
        // binding is checked without another server round trip.
        ForumConversation first = box.conversationAdapter.getItem(0);
        first.authorName = "admin";
        ((HashMap<String, Object>) first.extras.get("admin")).put("username", "The Admin".getBytes());
        first.date = new Date();
        box.conversationAdapter.notifyDataSetChanged();
        StartApp.idle();
        // Child 1 is the first data row, since child 0 is the leading row; among its texts, index
        // 1 is the author and index 2 the time.
        List<String> shown = StartApp.texts(box.listView.getChildAt(1));
        assertEquals("The Admin", shown.get(1));
        // A date of now is shown as a clock time such as 9:05 or 21:05, and the trailing .* allows
        // any suffix after the minutes.
        assertTrue(shown.get(2).matches("\\d{1,2}:\\d{2}.*"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void menuIconsAreWhiteOnTheDarkActionBar() throws Exception {
        ForumConversationActivity conversations = openConversations();
        // The PopupMenu only supplies an empty Menu for the fragment to inflate into.
        Menu menu = new PopupMenu(conversations, conversations.findViewById(R.id.fragment_frame)).getMenu();
        conversations.boxFragment.onCreateOptionsMenu(menu, conversations.getMenuInflater());
        // With native graphics the icon is really drawn into a 48 by 48 bitmap, and the pixel at x
        // 24, y 6, near the top centre, must be pure white.
        Bitmap bitmap = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        Drawable icon = menu.findItem(R.id.menu_refresh).getIcon();
        icon.setBounds(0, 0, 48, 48);
        icon.draw(new Canvas(bitmap));
        assertEquals(Color.WHITE, bitmap.getPixel(24, 6));
    }

    @Test
    public void guestsAreSentToSignIn() throws Exception {
        // signIn is not called, so the activity opens as a guest; the module id extra picks the
        // forum module.
        Intent intent = new Intent(app, ForumConversationActivity.class).putExtra("ARG_MODULE_ID", ForumStandIn.FORUM);
        ForumConversationActivity conversations = Robolectric.buildActivity(ForumConversationActivity.class, intent).setup().get();
        StartApp.settle();
        assertEquals("Please sign in first", ShadowToast.getTextOfLatestToast());
        // A guest gets the toast and the empty view, and the new-conversation action leads to
        // ForumSignInActivity instead of the form.
        assertEquals(View.VISIBLE, conversations.boxFragment.emptyView.getVisibility());
        conversations.boxFragment.onOptionsItemSelected(new RoboMenuItem(R.id.menu_new_conversation));
        assertEquals(ForumSignInActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aShortPageStopsPaging() throws Exception {
        // Nineteen new conversations plus the two seeded ones make 21. The first load shows 20, so
        // hasMore is still true.
        for (int i = 0; i < 19; i++) server.newConversation("fan", "blue-and-white", "coach", "Note " + i, "Hi");
        ForumConversationBoxFragment box = openConversations().boxFragment;
        assertEquals(20, titles(box).size());
        assertTrue(box.hasMore);
        // Selecting the second-to-last position brings the end of the list into view and loads the
        // next page. That page holds only the 21st item, and a short page clears hasMore and
        // removes the footer.
        box.listView.setSelection(box.listView.getCount() - 2);
        StartApp.settle();
        assertEquals(21, titles(box).size());
        assertFalse(box.hasMore);
        assertEquals(0, box.listView.getFooterViewsCount());

        // After a refresh starts again from the first page, paging to the end must still give
        // exactly 21 titles, with no duplicates.
        box.onOptionsItemSelected(new RoboMenuItem(R.id.menu_refresh));
        StartApp.settle();
        box.listView.setSelection(box.listView.getCount() - 2);
        StartApp.settle();
        assertEquals(21, titles(box).size());
    }

    @Test
    public void aFailedLaterPageKeepsTheListAndTheFooterIsNoRow() throws Exception {
        for (int i = 0; i < 19; i++) server.newConversation("fan", "blue-and-white", "coach", "Note " + i, "Hi");
        ForumConversationBoxFragment box = openConversations().boxFragment;
        // Changing the password on the server makes the next page request fail while the first
        // page stays loaded.
        server.users.get("fan").password = "changed";
        box.listView.setSelection(box.listView.getCount() - 2);
        StartApp.settle();
        assertEquals("Wrong name or password", ShadowToast.getTextOfLatestToast());
        // The failed page keeps the 20 loaded rows and leaves the list visible instead of
        // switching to the empty view.
        assertEquals(View.VISIBLE, box.listView.getVisibility());
        assertEquals(20, titles(box).size());

        // A finger on the loading row opens nothing.
        View footer = box.footerView;
        long now = SystemClock.uptimeMillis();
        // A down and an up two pixels below the footer's top edge form a tap on the footer. Idling
        // a second lets any click timers run before the test checks that no activity was started.
        box.listView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, footer.getTop() + 2, 0));
        box.listView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, footer.getTop() + 2, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void anEmptyRecipientIsRefused() throws Exception {
        // Only title and message are filled, leaving fields[0], the recipient, empty; the form
        // must stay open and show the toast.
        ForumTopicsTest.signIn("fan", "blue-and-white");
        Intent intent = new Intent(app, ForumNewConversationActivity.class).putExtra("ARG_MODULE_ID", ForumStandIn.FORUM);
        ForumNewConversationActivity form = Robolectric.buildActivity(ForumNewConversationActivity.class, intent).setup().get();
        form.fields[1].setText("Tickets");
        form.fields[2].setText("Any left?");
        form.findViewById(R.id.submit).performClick();
        assertFalse(form.isFinishing());
        assertEquals("Please fill in every field.", ShadowToast.getTextOfLatestToast());
    }
}
