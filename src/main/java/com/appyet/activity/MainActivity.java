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
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.appyet.context.ApplicationContext;
import com.appyet.data.Module;
import com.appyet.entity.mediastore.MediaStoreItem;
import com.saudi.football.Alhilal_News.R;

import app.core.ui.CardMenu;
import app.core.util.ColorUtil;
import app.core.util.MimeUtils;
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
 */
public class MainActivity extends AppCompatActivity {
    public ApplicationContext appContext;
    public RecyclerView homeList;
    public HomeModel homeModel;
    public HomeCardAdapter cardAdapter;
    public RecyclerView moduleList;
    public Module module;
    public Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = (ApplicationContext) getApplicationContext();
        setContentView(R.layout.activity_main);
        boolean dark = appContext.themeManager.isDarkTheme();
        findViewById(R.id.main_root).setBackgroundColor(getResources().getColor(dark ? R.color.main_background_dark : R.color.main_background_light));

        toolbar = findViewById(R.id.toolbar);
        String barColor = appContext.themeManager.getTheme().ActionBarBgColor;
        findViewById(R.id.app_bar).setBackgroundColor(Color.parseColor(barColor));
        toolbar.setTitleTextColor(ColorUtil.getContrastColor(barColor));
        setSupportActionBar(toolbar);

        homeModel = new HomeModel(appContext);
        homeList = findViewById(R.id.home_list);
        if ("card".equals(appContext.uiSettings.getHomeStyle())) {
            cardAdapter = new HomeCardAdapter(appContext, CardMenu.getItems(appContext), R.layout.home_card_item, false);
            GridLayoutManager grid = new GridLayoutManager(this, 2);
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return cardAdapter.getItem(position).header ? 2 : 1;
                }
            });
            homeList.setLayoutManager(grid);
            homeList.setAdapter(cardAdapter);
        } else {
            homeList.setLayoutManager(new LinearLayoutManager(this));
            homeModel.adapter = new HomeListAdapter(appContext, homeModel, homeModel.getEntries(), R.layout.home_list_item, false, dark);
            homeList.setAdapter(homeModel.adapter);
        }
        moduleList = findViewById(R.id.module_list);
        moduleList.setLayoutManager(new LinearLayoutManager(this));
        homeList.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                view.setOnClickListener(v -> {
                    int position = homeList.getChildAdapterPosition(v);
                    if (position < 0) return;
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
        homeModel.selectedModuleId = module.id;
        if (homeModel.adapter != null) homeModel.adapter.setItems(homeModel.getEntries());
        setTitle(module.title);
        homeList.setVisibility(View.GONE);
        if ("Downloads".equals(module.type)) {
            showDownloads();
        } else if ("Media".equals(module.type)) {
            showMedia();
        }
    }

    /** Lists the app's download folder; a row's menu opens or deletes its file. */
    public void showDownloads() {
        File[] found = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).listFiles();
        List<File> files = found == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(found));
        Collections.sort(files);
        final FileListAdapter adapter = new FileListAdapter(appContext, files, R.layout.file_list_item);
        adapter.setListener((position, view) -> {
            final File file = adapter.getFile(position);
            PopupMenu popup = new PopupMenu(this, view);
            popup.getMenu().add(0, 1, 0, R.string.open);
            popup.getMenu().add(0, 2, 1, R.string.delete);
            popup.setOnMenuItemClickListener(item -> {
                if (item.getItemId() == 1) {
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
        Map<String, List<MediaStoreItem>> folders = new TreeMap<>();
        String[] columns = {MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.Audio.Media.DURATION};
        for (Uri uri : new Uri[]{MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media.EXTERNAL_CONTENT_URI}) {
            try (Cursor cursor = getContentResolver().query(uri, columns, null, null, null)) {
                while (cursor != null && cursor.moveToNext()) {
                    MediaStoreItem item = new MediaStoreItem();
                    item.type = 1;
                    item.path = cursor.getString(0);
                    item.name = cursor.getString(1);
                    item.duration = cursor.getLong(2);
                    folders.computeIfAbsent(new File(item.path).getParentFile().getName(), k -> new ArrayList<>()).add(item);
                }
            }
        }
        List<MediaStoreItem> items = new ArrayList<>();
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
        if (module != null) {
            showHome();
        } else {
            super.onBackPressed();
        }
    }
}
