package com.appyet.activity.forum;

import android.os.Bundle;
import android.widget.TextView;

import com.saudi.football.Alhilal_News.R;

/**
 * A plain screen for the forum's settings; the forum has none to change yet.
 */
public class ForumSettingsActivity extends ForumActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText(R.string.settings);
        setContentView(text);
    }
}
