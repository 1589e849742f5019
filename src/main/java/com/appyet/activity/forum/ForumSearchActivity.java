/*
 * Opens a topic search screen titled with the intent's ARG_SEARCH_QUERY, whose one
 * ForumTopicListFragment in Search mode gets the module id and query as arguments. Tapping a
 * result opens ForumTopicActivity with only the module id, and that screen takes its topic from
 * the forum session.
 */
package com.appyet.activity.forum;

import android.content.Intent;
import android.os.Bundle;

import com.saudi.football.Alhilal_News.R;

import app.core.common.Constants.ForumDisplayMode;
import app.forum.account.ForumTopicListFragment;

/**
 * The topics whose title holds ARG_SEARCH_QUERY.
 */
public class ForumSearchActivity extends ForumActivity implements ForumTopicListFragment.OnTopicSelectedListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forum_host);
        String query = getIntent().getStringExtra("ARG_SEARCH_QUERY");
        setTitle(query);
        // Skipped when state is restored, since the fragment manager brings back the existing
        // result list instead of stacking a second one.
        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            args.putLong("ARG_MODULE_ID", moduleId);
            args.putString("ARG_SEARCH_QUERY", query);
            args.putSerializable("ARG_DISPLAY_MODE", ForumDisplayMode.Search);
            ForumTopicListFragment fragment = new ForumTopicListFragment();
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_frame, fragment).commit();
        }
    }

    @Override
    public void onTopicSelected(Long moduleId, String forumId, String topicId) {
        startActivity(new Intent(this, ForumTopicActivity.class).putExtra("ARG_MODULE_ID", moduleId.longValue()));
    }
}
