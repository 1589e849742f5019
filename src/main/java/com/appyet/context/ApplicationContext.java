/*
 * Builds the app's shared services once at process start from the JSON in assets/app.json and
 * keeps them as public fields that screens read through the application context. The forum service
 * is made from the module manager, so the modules are parsed first, and any failure to read or
 * parse the config stops start-up with an IllegalStateException. Activity starts made through this
 * context go into a new task, and isRtl reports the layout direction.
 */
package com.appyet.context;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.saudi.football.Alhilal_News.R;

import org.json.JSONObject;

import app.core.service.ForumService;

import java.io.InputStream;
import java.util.Scanner;

/**
 * The app's shared state, created once from the config in assets/app.json.
 */
public class ApplicationContext extends Application {
    public ThemeManager themeManager;
    public UiSettings uiSettings;
    public ModuleManager moduleManager;
    public ForumService forumManager;
    public Preferences preferences;
    public ForumSession forumSession;
    public Analytics analytics;
    public ToolbarTracker toolbarTracker;

    @Override
    public void onCreate() {
        super.onCreate();
        // Java memory chunks and no native code: the pipeline runs where Fresco's native libraries can't load.
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .experiment().setNativeCodeDisabled(true)
                .build());
        try (InputStream in = getAssets().open("app.json"); Scanner scanner = new Scanner(in, "UTF-8")) {
            // The \A delimiter makes the first token the whole stream, so next() returns the
            // entire file.
            JSONObject config = new JSONObject(scanner.useDelimiter("\\A").next());
            themeManager = new ThemeManager(config.getJSONObject("theme"));
            uiSettings = new UiSettings(config);
            moduleManager = new ModuleManager(config.getJSONArray("modules"));
            forumManager = new ForumService(moduleManager);
            preferences = new Preferences(this);
            forumSession = new ForumSession();
            analytics = new Analytics();
            toolbarTracker = new ToolbarTracker();
        } catch (Exception ex) {
            // A missing asset, bad JSON, or a missing "theme" or "modules" key all end here.
            throw new IllegalStateException("app.json", ex);
        }
    }

    /** The screens start activities through this context, which has no task of its own. */
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public boolean isRtl() {
        // True when the current configuration lays out right to left, as for Arabic.
        return getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    public String getDefaultImageUrl(String name) {
        return "res:///" + R.drawable.default_image;
    }
}
