/*
 * Drives the forum account screens in Robolectric: the account and forum cards of forum tab 5, the
 * sign-in and sign-up forms, sign-out, search, and the message, people and statistics lists. The
 * tests check what the cards show, what the server and preferences hold, and which toasts appear.
 * Screens started for a result are built by hand from the recorded intent, and their result is fed
 * back to MainActivity.
 */
package com.appyet.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.appyet.activity.forum.ForumMessageActivity;
import com.appyet.activity.forum.ForumPeopleActivity;
import com.appyet.activity.forum.ForumSearchActivity;
import com.appyet.activity.forum.ForumSignInActivity;
import com.appyet.activity.forum.ForumSignUpActivity;
import com.appyet.activity.forum.ForumStatisticsActivity;
import com.appyet.context.ApplicationContext;
import com.saudi.football.Alhilal_News.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.core.data.forum.ForumData;
import app.forum.account.AccountFragment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ForumAccountTest extends ForumStandIn {
    static List<String> card(MainActivity activity, int id) {
        // The texts shown in the card with the given id.
        return StartApp.texts(activity.findViewById(id));
    }

    /** Fills in and sends the form that the activity started for a result, and hands the result back. */
    static ForumSignInActivity sendForm(MainActivity activity, String... values) throws Exception {
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Two values mean the sign-in form and three the sign-up form, matching their field hints.
        Class<? extends ForumSignInActivity> type = values.length == 2 ? ForumSignInActivity.class : ForumSignUpActivity.class;
        ForumSignInActivity form = Robolectric.buildActivity(type, intent).setup().get();
        // Field i takes values[i], so the order must follow the form's hints.
        for (int i = 0; i < values.length; i++) form.fields[i].setText(values[i]);
        form.findViewById(R.id.submit).performClick();
        StartApp.settle();
        // Only a finished form has a result; an open one means the submit was refused, and
        // MainActivity gets nothing.
        if (form.isFinishing()) {
            // Only the result code goes back; the data intent is null.
            shadowOf(activity).receiveResult(intent, shadowOf(form).getResultCode(), null);
            StartApp.settle();
        }
        return form;
    }

    @Test
    public void guestSeesSignInAndTheForumsFeatures() throws Exception {
        MainActivity activity = ForumTopicsTest.forumTab(5);
        // A guest's account card offers only sign-in and sign-up.
        assertEquals(List.of("Account", "Sign in", "Sign up"), card(activity, R.id.card_account));
        assertEquals(List.of("Forum", "People", "Statistics"), card(activity, R.id.card_forum));
    }

    @Test
    public void signInRefusesAnEmptyFieldAndAWrongPasswordThenShowsTheUser() throws Exception {
        MainActivity activity = ForumTopicsTest.forumTab(5);
        StartApp.tapText(activity.findViewById(R.id.card_account), "Sign in");
        // A blank password counts as empty, so the form stays open and asks for every field.
        assertFalse(sendForm(activity, "fan", " ").isFinishing());
        assertEquals("Please fill in every field.", ShadowToast.getTextOfLatestToast());

        StartApp.tapText(activity.findViewById(R.id.card_account), "Sign in");
        // A wrong password also keeps the form open, with the server's message as the toast.
        assertFalse(sendForm(activity, "fan", "wrong").isFinishing());
        assertEquals("Wrong name or password", ShadowToast.getTextOfLatestToast());

        StartApp.tapText(activity.findViewById(R.id.card_account), "Sign in");
        assertTrue(sendForm(activity, "fan", "blue-and-white").isFinishing());
        // Once signed in, the card shows the member's name and member rows, and the name is stored
        // for the module.
        assertEquals(List.of("fan", "Messages", "Conversations", "Profile", "Sign out"), card(activity, R.id.card_account));
        assertEquals("fan", app.preferences.getForumUserName(app.forumManager.getForumData(ForumStandIn.FORUM)));
    }

    @Test
    public void signUpRegistersAndSignsIn() throws Exception {
        MainActivity activity = ForumTopicsTest.forumTab(5);
        StartApp.tapText(activity.findViewById(R.id.card_account), "Sign up");
        // Sign-up registers with the server and then signs in, so the card leads with the new
        // name.
        assertTrue(sendForm(activity, "newfan", "secret", "new@example.org").isFinishing());
        assertTrue(server.users.containsKey("newfan"));
        assertEquals("newfan", card(activity, R.id.card_account).get(0));
    }

    @Test
    public void signOutAsksThenLeavesAGuest() throws Exception {
        // Signs in before the tab is opened, so the card starts as a member's.
        ForumTopicsTest.signIn("fan", "blue-and-white");
        MainActivity activity = ForumTopicsTest.forumTab(5);
        assertEquals("fan", card(activity, R.id.card_account).get(0));
        StartApp.tapText(activity.findViewById(R.id.card_account), "Sign out");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartApp.settle();
        // After the sign-out dialog is confirmed, the card is a guest's again, the stored name is
        // cleared and the server marks the member offline.
        assertEquals(List.of("Account", "Sign in", "Sign up"), card(activity, R.id.card_account));
        ForumData data = app.forumManager.getForumData(ForumStandIn.FORUM);
        assertNull(app.preferences.getForumUserName(data));
        assertFalse(server.users.get("fan").online);
    }

    @Test
    public void searchFromTheAccountOpensTheResults() throws Exception {
        MainActivity activity = ForumTopicsTest.forumTab(5);
        ((AccountFragment) activity.forumTabs[5]).onQueryTextSubmit("rules");
        // The intent is read from the application's shadow, where the search start is recorded.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(ForumSearchActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("rules", intent.getStringExtra("ARG_SEARCH_QUERY"));
    }

    @Test
    public void rowsOpenMessagesPeopleAndStatistics() throws Exception {
        ForumTopicsTest.signIn("fan", "blue-and-white");
        MainActivity activity = ForumTopicsTest.forumTab(5);
        StartApp.tapText(activity.findViewById(R.id.card_account), "Messages");
        // Each row click starts a screen through the application, and the test then builds that
        // screen from the recorded intent.
        ForumMessageActivity inbox = Robolectric.buildActivity(ForumMessageActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        StartApp.tapText(activity.findViewById(R.id.card_forum), "People");
        ForumPeopleActivity people = Robolectric.buildActivity(ForumPeopleActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        StartApp.tapText(activity.findViewById(R.id.card_forum), "Statistics");
        ForumStatisticsActivity totals = Robolectric.buildActivity(ForumStatisticsActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        StartApp.settle();
        // An inbox row is the conversation title, then the sender and text.
        assertEquals(List.of("Welcome", "admin: Welcome to the forum."), StartApp.texts(inbox.listView));
        // Only fan, the signed-in member, has the Online cell; offline members show only their
        // name.
        assertEquals(List.of("admin", "fan", "Online", "coach"), StartApp.texts(people.listView));
        // Statistics rows come sorted by name and capitalized, each followed by its value.
        assertEquals(List.of("Members", "3", "Online", "1", "Posts", "8", "Topics", "6"), StartApp.texts(totals.listView));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void forumScreensTakeTheConfiguredBarColour() throws Exception {
        // getTheme returns the stored Theme instance, so this change reaches screens built
        // afterwards.
        app.themeManager.getTheme().ActionBarBgColor = "#FFFFFF";
        MainActivity activity = ForumTopicsTest.forumTab(5);
        StartApp.tapText(activity.findViewById(R.id.card_forum), "Statistics");
        ForumStatisticsActivity totals = Robolectric.buildActivity(ForumStatisticsActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        Toolbar bar = totals.findViewById(R.id.action_bar);
        View container = (View) bar.getParent();
        // Native graphics mode makes the draw produce real pixels to sample.
        Bitmap bitmap = Bitmap.createBitmap(container.getWidth(), container.getHeight(), Bitmap.Config.ARGB_8888);
        container.draw(new Canvas(bitmap));
        // Samples the middle of the bar two pixels down, which must be white; the title text is
        // then checked as black, readable on it.
        assertEquals(Color.WHITE, bitmap.getPixel(container.getWidth() / 2, 2));
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof TextView) assertEquals(Color.BLACK, ((TextView) bar.getChildAt(i)).getCurrentTextColor());
        }
    }

    @Test
    public void aFailedLoadShowsAToast() throws Exception {
        // With the server down, the statistics load fails and the failure's message reaches the
        // toast.
        server.stop();
        Intent intent = new Intent(app, ForumStatisticsActivity.class).putExtra("ARG_MODULE_ID", ForumStandIn.FORUM);
        ForumStatisticsActivity totals = Robolectric.buildActivity(ForumStatisticsActivity.class, intent).setup().get();
        StartApp.settle();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Connection refused"));
        // A failed load leaves the list empty.
        assertEquals(0, totals.listView.getCount());
        // Restarts the server so later tests find it running.
        server.start(0);
    }
}
