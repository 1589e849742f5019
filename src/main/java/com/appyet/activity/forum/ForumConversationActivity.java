/*
 * Hosts the conversation box fragment for the intent's module and opens the message view when a
 * conversation is picked. The fragment is looked up in its frame first, so one restored by the
 * fragment manager after recreation is reused rather than duplicated.
 */
package com.appyet.activity.forum;

import android.content.Intent;
import android.os.Bundle;

import com.saudi.football.Alhilal_News.R;

import app.forum.account.ForumConversationBoxFragment;

/**
 * The signed-in member's conversations; a tapped one opens its messages.
 */
public class ForumConversationActivity extends ForumActivity implements ForumConversationBoxFragment.OnConversationSelectedListener {
    public ForumConversationBoxFragment boxFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forum_host);
        boxFragment = (ForumConversationBoxFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_frame);
        if (boxFragment == null) {
            boxFragment = new ForumConversationBoxFragment();
            Bundle args = new Bundle();
            args.putLong("ARG_MODULE_ID", moduleId);
            boxFragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_frame, boxFragment).commit();
        }
    }

    /** The box starts the new-conversation screen through this activity; its result goes on to it. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // boxFragment is always set in onCreate, before any result can arrive.
        boxFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConversationSelected(Long moduleId, String conversationId) {
        // Only the module id travels in the intent; the view screen reads the conversation from
        // the shared forum session.
        startActivity(new Intent(this, ForumConversationViewActivity.class).putExtra("ARG_MODULE_ID", moduleId.longValue()));
    }
}
