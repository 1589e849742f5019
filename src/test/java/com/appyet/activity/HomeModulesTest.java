/*
 * Robolectric tests that start MainActivity through StartApp.open and check the home list, the
 * Downloads module and the media module. Each test first puts UI settings or files in place, then
 * opens the app, so the activity starts with that state already there. The texts helper forces a
 * layout so the RecyclerView has row views, then reads the texts of chosen view ids row by row.
 * The file helper makes files of an exact size without writing content, which is enough to test
 * names, sizes and icons. Pauses for main-thread work go through StartApp.idle.
 */
package com.appyet.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.appyet.context.ApplicationContext;
import com.appyet.context.UiSettings;
import com.facebook.drawee.view.SimpleDraweeView;
import com.saudi.football.Alhilal_News.R;

import mediastore.MediaStoreProvider;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeModulesTest {
    /**
     * Lays the list out at exactly 480 by 2000 pixels so it creates row views; only rows that fit
     * in that height are read. Results come row by row and, within a row, in the order the ids are
     * given; an id missing from a row is skipped. For example, ids (title, size) give "a
     * song.mp3", "1.5 KB", "b notes.txt", "10 bytes".
     */
    static List<String> texts(RecyclerView list, int... ids) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            for (int id : ids) {
                TextView text = list.getChildAt(i).findViewById(id);
                if (text != null) texts.add(text.getText().toString());
            }
        }
        return texts;
    }

    /**
     * mkdirs runs first so the folder exists; setLength then gives the file exactly size bytes
     * without writing any content.
     */
    static File file(File folder, String name, long size) throws Exception {
        folder.mkdirs();
        File file = new File(folder, name);
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.setLength(size);
        }
        return file;
    }

    static ApplicationContext app() {
        return (ApplicationContext) RuntimeEnvironment.getApplication();
    }

    @Test
    public void cardHomeShowsModulesAsCardsWithBadgeAndRoundThumbnails() throws Exception {
        app().uiSettings = new UiSettings(new JSONObject("{\"homeStyle\": \"card\", \"thumbnailStyle\": 1}"));
        MainActivity activity = StartApp.open("Downloads");
        assertEquals("Downloads", activity.getTitle().toString());
        // The test checks the module's title first, then goes back so that the home list is the
        // one read.
        activity.onBackPressed();
        RecyclerView home = activity.findViewById(R.id.home_list);
        assertEquals(List.of("New", "Fan Forum", "Downloads", "Music and Videos"), StartApp.texts(home));
        SimpleDraweeView thumb = home.getChildAt(1).findViewById(R.id.home_item_thumb);
        assertTrue(thumb.getHierarchy().getRoundingParams().getRoundAsCircle());
    }

    @Test
    public void otherThumbnailStylesRoundTenDpCorners() throws Exception {
        app().uiSettings = new UiSettings(new JSONObject("{\"homeStyle\": \"card\", \"thumbnailStyle\": 0}"));
        MainActivity activity = StartApp.open("");
        SimpleDraweeView thumb = ((RecyclerView) activity.findViewById(R.id.home_list)).getChildAt(1).findViewById(R.id.home_item_thumb);
        assertFalse(thumb.getHierarchy().getRoundingParams().getRoundAsCircle());
        float density = activity.getResources().getDisplayMetrics().density;
        // The expected radius is 10 dp rounded to pixels, such as 10 at density 1.0 or 15 at
        // density 1.5. Index 0 is the first of the corner radii.
        assertEquals(Math.round(10 * density), thumb.getHierarchy().getRoundingParams().getCornersRadii()[0], 0.01);
    }

    @Test
    public void downloadsListFilesAndDeleteRemovesOne() throws Exception {
        File folder = app().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        File song = file(folder, "a song.mp3", 1536);
        file(folder, "b notes.txt", 10);
        MainActivity activity = StartApp.open("Downloads");
        RecyclerView list = activity.findViewById(R.id.module_list);
        // 1536 bytes is 1.5 × 1024, so it shows as "1.5 KB"; 10 bytes stays in bytes.
        assertEquals(List.of("a song.mp3", "1.5 KB", "b notes.txt", "10 bytes"), texts(list, R.id.title, R.id.size));

        // The first row's context button opens a popup. The test expects menu item id 2 to delete
        // that row's file.
        list.getChildAt(0).findViewById(R.id.context).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertNotNull(popup);
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(2));
        // Runs the work queued on the main looper, so the checks see the file gone and the list
        // refreshed.
        StartApp.idle();
        assertFalse(song.exists());
        assertEquals(List.of("b notes.txt"), texts(list, R.id.title));
    }

    @Test
    public void emptyDownloadsFolderShowsNoRows() throws Exception {
        // No files are made here, so the list stays visible but has zero items.
        MainActivity activity = StartApp.open("Downloads");
        RecyclerView list = activity.findViewById(R.id.module_list);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void fileSizesSwitchUnitsAboveEachBoundary() throws Exception {
        File folder = app().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        // Units switch only strictly above each boundary. 1024 bytes stays "1024 bytes", 1025
        // becomes "1 KB", and 1048576 (1024 × 1024) is still "1024 KB". 1048576 + 104858 is about
        // 1.1 × 1048576, so it shows as "1.1 MB". The names "1" to "4" fix the expected row order.
        file(folder, "1", 1024);
        file(folder, "2", 1025);
        file(folder, "3", 1048576);
        file(folder, "4", 1048576 + 104858);
        RecyclerView list = StartApp.open("Downloads").findViewById(R.id.module_list);
        assertEquals(List.of("1024 bytes", "1 KB", "1024 KB", "1.1 MB"), texts(list, R.id.size));
    }

    @Test
    public void fileIconFollowsMimeType() throws Exception {
        File folder = app().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        file(folder, "a.mp3", 1);
        file(folder, "b.png", 1);
        file(folder, "c.unknownext", 1);
        RecyclerView list = StartApp.open("Downloads").findViewById(R.id.module_list);
        // Called only to lay the list out so the three rows exist; its result is not used.
        texts(list);
        SimpleDraweeView audio = list.getChildAt(0).findViewById(R.id.icon);
        SimpleDraweeView image = list.getChildAt(1).findViewById(R.id.icon);
        SimpleDraweeView other = list.getChildAt(2).findViewById(R.id.icon);
        assertEquals(R.drawable.ic_audio, shadowOf(audio.getDrawable()).getCreatedFromResId());
        // The image file is checked for a load request (a controller), not for a fixed drawable.
        assertNotNull(image.getController());
        assertEquals(R.drawable.ic_insert_drive_file_grey600_24dp, shadowOf(other.getDrawable()).getCreatedFromResId());
        assertNotNull(other.getColorFilter());
    }

    @Test
    public void mediaListsAudioAndVideoGroupedByFolder() throws Exception {
        // Registers the test MediaStoreProvider under the "media" authority so the module's media
        // queries get answers.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        File music = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        // The file is a 44-byte header plus 2 × 176400 bytes of data. The RIFF and WAVE tags mark
        // it as WAV, and offset 28 of a WAV header is its byte-rate field. The test sets that rate
        // so the data lasts two seconds, which is expected to show as "0:02".
        File wav = file(music, "song.wav", 44 + 2 * 176400);
        try (RandomAccessFile out = new RandomAccessFile(wav, "rw")) {
            out.write(new byte[]{'R', 'I', 'F', 'F', 0, 0, 0, 0, 'W', 'A', 'V', 'E'});
            out.seek(28);
            out.write(new byte[]{(byte) 0x10, (byte) 0xb1, 2, 0});
        }
        // The 100-byte clip has no real media content and is expected to show "0:00". notes.txt is
        // neither audio nor video, so no row is expected for it.
        file(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "clip.mp4", 100);
        file(music, "notes.txt", 5);
        RecyclerView list = StartApp.open("Music and Videos").findViewById(R.id.module_list);
        assertEquals(List.of("Movies", "clip.mp4", "0:00", "Music", "song.wav", "0:02"),
                texts(list, R.id.group_ba_title, R.id.media_file_name, R.id.media_folder_duration));
    }
}
