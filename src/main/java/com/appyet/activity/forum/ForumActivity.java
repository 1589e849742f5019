/*
 * Base of the forum screens. It reads the module id from the intent, defaulting to 0, and colours
 * the action bar from the theme, with a contrasting title and up arrow. Subclasses must call
 * super.onCreate before they use moduleId or appContext.
 */
package com.appyet.activity.forum;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.appyet.context.ApplicationContext;
import com.saudi.football.Alhilal_News.R;

import app.core.util.ColorUtil;

/**
 * A forum screen opened for the module in ARG_MODULE_ID, with an up button that closes it, under
 * the configured bar colour.
 */
public class ForumActivity extends AppCompatActivity {
    public ApplicationContext appContext;
    public long moduleId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = (ApplicationContext) getApplicationContext();
        moduleId = getIntent().getLongExtra("ARG_MODULE_ID", 0);
        // The theme must supply an action bar, because getSupportActionBar returns null without
        // one.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        String barColor = appContext.themeManager.getTheme().ActionBarBgColor;
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(barColor)));
        int textColor = ColorUtil.getContrastColor(barColor);
        Toolbar bar = findViewById(R.id.action_bar);
        bar.setTitleTextColor(textColor);
        // mutate gives this bar its own copy of the icon drawable, so the tint does not spread to
        // other places that share it.
        bar.getNavigationIcon().mutate().setTint(textColor);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up only closes this screen and returns to whatever started it.
        finish();
        return true;
    }
}
