/*
 * Shows the topics of the member in the intent's ARG_USER_NAME and ARG_USER_ID extras on two tabs,
 * started and replied. Each tab switch builds a new ForumTopicListFragment with the matching
 * display mode and swaps it into fragment_frame. A tapped topic opens ForumTopicActivity, which
 * takes its topic from forumSession.selectedItem, not from this intent.
 */
package com.appyet.activity.forum;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.android.material.tabs.TabLayout;
import com.saudi.football.Alhilal_News.R;

import app.core.common.Constants.ForumDisplayMode;
import app.forum.account.ForumTopicListFragment;

/**
 * A member's topics: those they started and those they replied to, on two tabs.
 */
public class ForumProfileActivity extends ForumActivity implements ForumTopicListFragment.OnTopicSelectedListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forum_host);
        setTitle(getIntent().getStringExtra("ARG_USER_NAME"));
        TabLayout tabs = findViewById(R.id.tabs);
        tabs.setVisibility(View.VISIBLE);
        tabs.addTab(tabs.newTab().setText(R.string.started));
        tabs.addTab(tabs.newTab().setText(R.string.replied));
        // Registered after both tabs exist. Adding the first tab already selects it, so no
        // callback fires for it, and the first list comes from the explicit call below.
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showTopics(tab.getPosition() == 0 ? ForumDisplayMode.StartedBy : ForumDisplayMode.RepliedBy);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // On recreation the fragment manager restores the last fragment, so only a fresh start
        // adds one.
        if (savedInstanceState == null) showTopics(ForumDisplayMode.StartedBy);
    }

    public void showTopics(ForumDisplayMode mode) {
        Bundle args = new Bundle();
        args.putLong("ARG_MODULE_ID", moduleId);
        args.putString("ARG_USER_NAME", getIntent().getStringExtra("ARG_USER_NAME"));
        args.putString("ARG_USER_ID", getIntent().getStringExtra("ARG_USER_ID"));
        args.putSerializable("ARG_DISPLAY_MODE", mode);
        ForumTopicListFragment fragment = new ForumTopicListFragment();
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_frame, fragment).commit();
    }

    @Override
    public void onTopicSelected(Long moduleId, String forumId, String topicId) {
        startActivity(new Intent(this, ForumTopicActivity.class).putExtra("ARG_MODULE_ID", moduleId.longValue()));
    }
}
