/*
 * The main screen switches between the home list and one opened module. A module shows either a
 * file list or a media list in moduleList, or six forum tabs as fragments in the main frame. The
 * module field holds what is open: openModule sets it and picks the screen by type, while showHome
 * clears it and removes any forum fragments. Tab fragments are created lazily by showTab and kept
 * in forumTabs by tab index; closeForum discards them.
 */
package com.appyet.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.PopupMenu;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.appyet.activity.forum.ForumTopicActivity;
import com.appyet.context.ApplicationContext;
import com.appyet.data.Module;
import com.appyet.entity.mediastore.MediaStoreItem;
import com.google.android.material.tabs.TabLayout;
import com.saudi.football.Alhilal_News.R;

import app.core.callback.FragmentResumeCallback;
import app.core.common.Constants.ForumDisplayMode;
import app.core.ui.CardMenu;
import app.core.util.ColorUtil;
import app.core.util.MimeUtils;
import app.forum.account.AccountFragment;
import app.forum.account.ForumBrowseHostFragment;
import app.forum.account.ForumTopicHostFragment;
import app.forum.account.ForumTopicListFragment;
import app.home.adapter.FileListAdapter;
import app.home.adapter.HomeCardAdapter;
import app.home.adapter.HomeListAdapter;
import app.home.adapter.MediaListAdapter;
import app.main.ui.HomeModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The start: the home list of the app's modules; a tapped module shows its screen, back returns.
 * A forum shows as tabs: its forums, four topic lists and the account.
 */
public class MainActivity extends AppCompatActivity implements ForumTopicListFragment.OnTopicSelectedListener {
    /**
     * Topic tabs 1 to 4 map to these modes in order, at index tab - 1, so tab 2 shows Unread.
     */
    public static final ForumDisplayMode[] TOPIC_TABS = {ForumDisplayMode.Subscribed, ForumDisplayMode.Unread, ForumDisplayMode.Timeline, ForumDisplayMode.Participated};

    public ApplicationContext appContext;
    public RecyclerView homeList;
    public HomeModel homeModel;
    public HomeCardAdapter cardAdapter;
    public RecyclerView moduleList;
    public Module module;
    public Toolbar toolbar;
    public View appBar;
    public TabLayout tabs;
    /**
     * Indexed by tab position: 0 is forums, 1 to 4 are topic lists and 5 is the account. The size
     * must match the six tabs added in onCreate.
     */
    public Fragment[] forumTabs = new Fragment[6];
    /**
     * Set by a resumed tab fragment and cleared by closeForum; onBackPressed asks it first.
     */
    public FragmentResumeCallback resumeCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = (ApplicationContext) getApplicationContext();
        setContentView(R.layout.activity_main);
        boolean dark = appContext.themeManager.isDarkTheme();
        findViewById(R.id.main_root).setBackgroundColor(getResources().getColor(dark ? R.color.main_background_dark : R.color.main_background_light));

        toolbar = findViewById(R.id.toolbar);
        String barColor = appContext.themeManager.getTheme().ActionBarBgColor;
        appBar = findViewById(R.id.app_bar);
        // Color.parseColor throws IllegalArgumentException if the theme colour string is
        // malformed.
        appBar.setBackgroundColor(Color.parseColor(barColor));
        toolbar.setTitleTextColor(ColorUtil.getContrastColor(barColor));
        setSupportActionBar(toolbar);

        homeModel = new HomeModel(appContext);
        homeList = findViewById(R.id.home_list);
        // The card style uses a grid and the card adapter; any other style uses the home model's
        // list adapter. Exactly one of cardAdapter and homeModel.adapter is set, and the row click
        // handler below chooses by that.
        if ("card".equals(appContext.uiSettings.getHomeStyle())) {
            cardAdapter = new HomeCardAdapter(appContext, CardMenu.getItems(appContext), dark ? R.layout.home_card_item_dark : R.layout.home_card_item, false);
            GridLayoutManager grid = new GridLayoutManager(this, 2);
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Header cards span both columns of the two-column grid; every other card
                    // takes one.
                    return cardAdapter.getItem(position).header ? 2 : 1;
                }
            });
            homeList.setLayoutManager(grid);
            homeList.setAdapter(cardAdapter);
        } else {
            homeList.setLayoutManager(new LinearLayoutManager(this));
            homeModel.adapter = new HomeListAdapter(appContext, homeModel, homeModel.getEntries(), dark ? R.layout.home_list_item_dark : R.layout.home_list_item, false, dark);
            homeList.setAdapter(homeModel.adapter);
        }
        moduleList = findViewById(R.id.module_list);
        tabs = findViewById(R.id.tabs);
        // This tab order must match the indices used by showTab and TOPIC_TABS.
        for (int title : new int[]{R.string.forums, R.string.subscribed, R.string.unread, R.string.timeline, R.string.participated, R.string.account}) {
            tabs.addTab(tabs.newTab().setText(title));
        }
        // Only a newly selected tab reaches showTab here; showForum calls showTab directly when
        // the wanted tab is already selected.
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        moduleList.setLayoutManager(new LinearLayoutManager(this));
        // The click listener is set on each row view as it attaches, so recycled views get it
        // again. The position is read at click time, so it follows later list changes.
        homeList.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                view.setOnClickListener(v -> {
                    int position = homeList.getChildAdapterPosition(v);
                    // A negative position means the view is no longer bound to an adapter row.
                    if (position < 0) return;
                    // A card's id may be null, which opens nothing. List rows pass their moduleId,
                    // which is the default 0 for header, search and group rows.
                    Long id = cardAdapter != null ? cardAdapter.getItem(position).id : (Long) homeModel.adapter.getItem(position).moduleId;
                    openModule(id == null ? null : appContext.moduleManager.getModule(id));
                });
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });
        showHome();
    }

    public void showHome() {
        // closeForum commits at once, so the forum fragments are gone before the home list shows.
        closeForum();
        // Undoes any toolbar slide left over from a module screen.
        showToolbar(null);
        module = null;
        setTitle(R.string.app_name);
        homeList.setVisibility(View.VISIBLE);
        findViewById(R.id.main_frame).setVisibility(View.GONE);
        moduleList.setVisibility(View.GONE);
    }

    /** Shows a module's screen in place of the home; rows that are no module are ignored. */
    public void openModule(Module module) {
        if (module == null) return;
        this.module = module;
        // Rebuilding the entries marks the opened module as selected in the list style; the card
        // adapter is not updated.
        homeModel.selectedModuleId = module.id;
        if (homeModel.adapter != null) homeModel.adapter.setItems(homeModel.getEntries());
        setTitle(module.title);
        homeList.setVisibility(View.GONE);
        // Any other type hides the home and sets the title but shows no module screen.
        if ("Downloads".equals(module.type)) {
            showDownloads();
        } else if ("Media".equals(module.type)) {
            showMedia();
        } else if ("Forum".equals(module.type)) {
            showForum(0);
        }
    }

    public void showForum(int tab) {
        findViewById(R.id.main_frame).setVisibility(View.VISIBLE);
        tabs.setVisibility(View.VISIBLE);
        // Selecting a tab that is already selected fires no selection event, so that case calls
        // showTab directly.
        if (tabs.getSelectedTabPosition() == tab) {
            showTab(tab);
        } else {
            tabs.getTabAt(tab).select();
        }
    }

    /** Shows a forum tab, made the first time; the others are hidden and paused. */
    public void showTab(int index) {
        // Tab events can arrive while no module is open; no fragment is made then.
        if (module == null) return;
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        for (Fragment tab : forumTabs) {
            // Hidden tabs are capped at STARTED, so they leave the resumed state while they stay
            // in the manager.
            if (tab != null && tab != forumTabs[index]) ft.hide(tab).setMaxLifecycle(tab, Lifecycle.State.STARTED);
        }
        if (forumTabs[index] == null) {
            Bundle args = new Bundle();
            args.putLong("ModuleId", module.id);
            // The module id is stored under both keys, so a tab fragment can read either one.
            args.putLong("ARG_MODULE_ID", module.id);
            if (index == 0) {
                forumTabs[index] = new ForumBrowseHostFragment();
            } else if (index == 5) {
                forumTabs[index] = new AccountFragment();
            } else {
                forumTabs[index] = new ForumTopicHostFragment();
                // For example, index 3 gets TOPIC_TABS[2], which is Timeline.
                args.putSerializable("ARG_DISPLAY_MODE", TOPIC_TABS[index - 1]);
            }
            forumTabs[index].setArguments(args);
            // add rather than replace keeps the earlier tabs in the frame, so switching back shows
            // them with their state intact.
            ft.add(R.id.main_frame, forumTabs[index]);
        } else {
            // Lifting the cap back to RESUMED resumes the tab, and a topic host then registers its
            // resume callback again.
            ft.show(forumTabs[index]).setMaxLifecycle(forumTabs[index], Lifecycle.State.RESUMED);
        }
        ft.commit();
    }

    public void closeForum() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        for (Fragment tab : forumTabs) {
            if (tab != null) ft.remove(tab);
        }
        // commitNow removes the old fragments before returning, so the showForum that follows in
        // refreshModule adds new ones onto an empty frame.
        ft.commitNow();
        // A fresh array makes showTab create every tab anew.
        forumTabs = new Fragment[6];
        resumeCallback = null;
        tabs.setVisibility(View.GONE);
    }

    /** Builds the forum's screens again, on the same tab or the first; reload drops its forums. */
    public void refreshModule(boolean reload, boolean firstTab, long moduleId) {
        // Requests for any module other than the open forum are ignored.
        if (module == null || module.id != moduleId || !"Forum".equals(module.type)) return;
        if (reload) appContext.forumManager.getForumData(moduleId).forumTree = null;
        // The selected position survives closeForum, so showForum finds that tab already selected
        // and calls showTab directly.
        int tab = firstTab ? 0 : tabs.getSelectedTabPosition();
        closeForum();
        showForum(tab);
    }

    public void setResumeCallback(FragmentResumeCallback resumeCallback) {
        this.resumeCallback = resumeCallback;
    }

    public boolean isToolbarVisible() {
        // Any offset from the resting position, even a partial one, counts as hidden.
        return appBar.getTranslationY() == 0;
    }

    /** Slides the toolbar up out of sight; the tabs stay. */
    public void hideToolbar(View view) {
        // Moves the bar up by exactly the toolbar's height.
        appBar.setTranslationY(-toolbar.getHeight());
    }

    public void showToolbar(View view) {
        appBar.setTranslationY(0);
    }

    @Override
    public void onTopicSelected(Long moduleId, String forumId, String topicId) {
        // moduleId is unboxed here, so it must not be null.
        startActivity(new Intent(this, ForumTopicActivity.class).putExtra("ARG_MODULE_ID", moduleId.longValue()));
    }

    /** Sign-in (3) and sign-up (7) change who is signed in: the forum's screens load again. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 1 is what the form screens set on success; any other code leaves the forum
        // as it is.
        if ((requestCode == 3 || requestCode == 7) && resultCode == 1 && module != null) {
            // true reloads the forum data; false keeps the current tab.
            refreshModule(true, false, module.id);
        }
    }

    /** Lists the app's download folder; a row's menu opens or deletes its file. */
    public void showDownloads() {
        File[] found = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).listFiles();
        List<File> files = found == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(found));
        // Files are sorted lexicographically by path.
        Collections.sort(files);
        final FileListAdapter adapter = new FileListAdapter(appContext, files, R.layout.file_list_item);
        adapter.setListener((position, view) -> {
            final File file = adapter.getFile(position);
            PopupMenu popup = new PopupMenu(this, view);
            popup.getMenu().add(0, 1, 0, R.string.open);
            popup.getMenu().add(0, 2, 1, R.string.delete);
            popup.setOnMenuItemClickListener(item -> {
                if (item.getItemId() == 1) {
                    // The authority, package name plus ".files", must match a FileProvider
                    // declared by the app, or getUriForFile throws.
                    Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".files", file);
                    Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, MimeUtils.getMimeType(file.getPath()));
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(Intent.createChooser(intent, file.getName()));
                } else if (file.delete()) {
                    adapter.removeFile(file);
                }
                return true;
            });
            popup.show();
        });
        moduleList.setAdapter(adapter);
        moduleList.setVisibility(View.VISIBLE);
    }

    /** Lists the audio and video of the device's media store, a header before each folder. */
    public void showMedia() {
        // A TreeMap orders folders by name, so the headers come out sorted; items keep the order
        // in which the query returned them.
        Map<String, List<MediaStoreItem>> folders = new TreeMap<>();
        // Audio and video tables share the duration column name, so one projection serves both
        // queries.
        String[] columns = {MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.Audio.Media.DURATION};
        for (Uri uri : new Uri[]{MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media.EXTERNAL_CONTENT_URI}) {
            try (Cursor cursor = getContentResolver().query(uri, columns, null, null, null)) {
                // A null cursor simply yields no items for that table.
                while (cursor != null && cursor.moveToNext()) {
                    MediaStoreItem item = new MediaStoreItem();
                    // Media rows get type 1, while the folder header rows built below keep the
                    // default value.
                    item.type = 1;
                    item.path = cursor.getString(0);
                    item.name = cursor.getString(1);
                    item.duration = cursor.getLong(2);
                    // Items are keyed by folder name only, so same-named folders at different
                    // paths merge under one header.
                    folders.computeIfAbsent(new File(item.path).getParentFile().getName(), k -> new ArrayList<>()).add(item);
                }
            }
        }
        List<MediaStoreItem> items = new ArrayList<>();
        // For example, Music with two songs and Movies with one clip give: Movies, clip, Music,
        // song, song.
        for (Map.Entry<String, List<MediaStoreItem>> folder : folders.entrySet()) {
            MediaStoreItem header = new MediaStoreItem();
            header.name = folder.getKey();
            items.add(header);
            items.addAll(folder.getValue());
        }
        moduleList.setAdapter(new MediaListAdapter(appContext, items, R.layout.media_list_item));
        moduleList.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // If the callback handles back, nothing else happens. Otherwise an open module returns to
        // the home, and only the home passes back to the system.
        if (resumeCallback != null && resumeCallback.onBackPressed()) return;
        if (module != null) {
            showHome();
        } else {
            super.onBackPressed();
        }
    }
}
