package com.appyet.activity;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;

import com.saudi.football.Alhilal_News.R;

import app.core.helper.BackgroundTask;

import mediastore.MediaStoreProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * The app's start here: launches MainActivity under Robolectric, prints the texts on screen and
 * writes target/screen.png, with the forum stand-in running. Run with:
 * mvn test -Dtest=StartApp [-Dopen="Module title" [-Dtab=N]]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    /** The texts of the shown text views under view, in layout order. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) return texts;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    /** Taps the row that shows text. */
    static void tapText(View view, String text) throws Exception {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            ((View) view.getParent()).performClick();
            settle();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) tapText(((ViewGroup) view).getChildAt(i), text);
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the background tasks started so far, and those their results start, run to the end. */
    static void settle() throws Exception {
        Field field = BackgroundTask.class.getDeclaredField("executor");
        field.setAccessible(true);
        for (int round = 0; round < 4; round++) {
            idle();
            ((ExecutorService) field.get(null)).submit(() -> { }).get();
            idle();
        }
    }

    /** The shown image views under view that have a request but no image yet. */
    static List<SimpleDraweeView> waitingImages(View view) {
        List<SimpleDraweeView> waiting = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) return waiting;
        if (view instanceof SimpleDraweeView && ((SimpleDraweeView) view).getController() != null
                && !((SimpleDraweeView) view).getHierarchy().hasImage()) waiting.add((SimpleDraweeView) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) waiting.addAll(waitingImages(((ViewGroup) view).getChildAt(i)));
        }
        return waiting;
    }

    /** Waits until the images under view are set, or five seconds have passed. */
    static void awaitImages(View view) throws Exception {
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end && !waitingImages(view).isEmpty(); ) {
            Thread.sleep(50);
            idle();
        }
    }

    /** Starts the app and taps the home row titled title. */
    static MainActivity open(String title) throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        RecyclerView home = activity.findViewById(R.id.home_list);
        for (int i = 0; i < home.getChildCount(); i++) {
            TextView text = home.getChildAt(i).findViewById(R.id.home_item_title);
            if (text != null && text.getText().toString().equals(title)) home.getChildAt(i).performClick();
        }
        settle();
        return activity;
    }

    /** -Dopen=TITLE taps that module on the home first, -Dtab=N then shows that forum tab. */
    @Test
    public void start() throws Exception {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        ForumStandIn.start();
        MainActivity activity = open(System.getProperty("open", ""));
        if (System.getProperty("tab") != null) activity.tabs.getTabAt(Integer.parseInt(System.getProperty("tab"))).select();
        settle();
        View root = activity.getWindow().getDecorView();
        awaitImages(root);
        System.out.println("On screen:");
        for (String text : texts(root)) System.out.println("  " + text);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The first draw starts the images' fade-in; the second, a second later, shows them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screen.png");
    }
}
