/*
 * Robolectric tests of MainActivity's home list, run without a ForumServer. They cover filtering
 * modules by search text and clearing the filter, loading row thumbnails, and the legibility of
 * row titles in the dark theme. Rows are read from the RecyclerView's laid-out children, so the
 * list is measured and laid out again after a filter change before titles are read. The two
 * drawing tests use native graphics so that pixels and images are really produced.
 */
package com.appyet.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.appyet.context.ApplicationContext;
import com.appyet.context.ThemeManager;
import com.appyet.view.ClearableEditText;
import com.facebook.drawee.view.SimpleDraweeView;
import com.saudi.football.Alhilal_News.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeListTest {
    static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        // Only attached children are visited, so rows scrolled out of view are not counted.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.home_item_title);
            // Children without a home_item_title view, such as the search row, are skipped, so
            // only module titles are collected, in screen order.
            if (title != null) titles.add(title.getText().toString());
        }
        return titles;
    }

    @Test
    public void searchFiltersModulesAndClearRestoresThem() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.home_list);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("Fan Forum", "Downloads", "Music and Videos"), titles(list));
        // The unselected Fan Forum row shows its count badge.
        assertTrue(StartApp.texts(list).contains("New"));

        ClearableEditText search = list.findViewById(R.id.search_edittext);
        // The query has surrounding spaces and is in lower case, so matching must trim and ignore
        // case for Music and Videos to remain.
        search.setText("  music ");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        shadowOf(Looper.getMainLooper()).idle();
        // A fixed 480 by 800 measure and layout rebinds the children to the filtered data before
        // the titles are read.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        assertEquals(List.of("Music and Videos"), titles(list));

        long now = SystemClock.uptimeMillis();
        // An ACTION_UP two pixels from the right edge lands on ClearableEditText's clear area; it
        // must empty the text and bring back all three modules.
        search.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, search.getWidth() - 2, 5, 0));
        shadowOf(Looper.getMainLooper()).idle();
        list.layout(0, 0, 480, 800);
        assertEquals("", search.getText().toString());
        assertEquals(List.of("Fan Forum", "Downloads", "Music and Videos"), titles(list));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void homeRowThumbnailGetsItsImage() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.home_list);
        SimpleDraweeView thumb = list.findViewById(R.id.home_item_thumb);
        // Images load asynchronously, so the test waits on StartApp.awaitImages before asking the
        // drawee hierarchy whether an image was set.
        StartApp.awaitImages(thumb);
        assertTrue(thumb.getHierarchy().hasImage());
    }

    /** The WCAG contrast ratio of two colours: 1 for the same, 21 for black on white. */
    static double contrast(int a, int b) {
        // Each relative luminance gets 0.05 added, and the larger is divided by the smaller; for
        // white and black that is 1.05 / 0.05 = 21.
        double la = Color.luminance(a) + 0.05, lb = Color.luminance(b) + 0.05;
        return Math.max(la, lb) / Math.min(la, lb);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void darkThemeRowTitleContrastsWithTheRowBehindIt() throws Exception {
        ApplicationContext app = (ApplicationContext) RuntimeEnvironment.getApplication();
        // The theme manager is replaced before MainActivity is built, so the activity starts with
        // the dark theme from this JSON.
        app.themeManager = new ThemeManager(new JSONObject("{\"dark\": true}"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.home_list);
        TextView title = list.findViewById(R.id.home_item_title);
        ViewGroup row = (ViewGroup) list.findContainingItemView(title);
        // The whole row is drawn to a bitmap, so the colour behind the title is sampled as
        // rendered rather than read from a style.
        Bitmap bitmap = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
        row.draw(new Canvas(bitmap));
        Rect box = new Rect(0, 0, title.getWidth(), title.getHeight());
        // The title's bounds are moved into row coordinates. The pixel two in from the title's
        // right edge at mid-height is taken as the colour behind it, and the ratio against the
        // text colour must be at least 3.
        row.offsetDescendantRectToMyCoords(title, box);
        int behind = bitmap.getPixel(box.right - 2, box.centerY());
        assertTrue(contrast(title.getCurrentTextColor(), behind) >= 3);
    }
}
