/*
 * Uses the shared form with subject and message fields and posts them as a new topic in the forum
 * whose id the intent carries.
 */
package com.appyet.activity.forum;

import com.saudi.football.Alhilal_News.R;

import app.core.service.ForumService.ActionResult;

/**
 * Posts a new topic to the forum in ARG_FORUM_ID.
 */
public class ForumNewTopicActivity extends ForumFormActivity {
    @Override
    public int[] getFieldHints() {
        return new int[]{R.string.subject, R.string.message};
    }

    @Override
    public int getSubmitText() {
        return R.string.send;
    }

    @Override
    public ActionResult submit(String[] values) {
        // The forum id is read in the background at send time; if the extra is missing, newTopic
        // receives null.
        return appContext.forumManager.newTopic(moduleId, getIntent().getStringExtra("ARG_FORUM_ID"), values[0], values[1]);
    }
}
