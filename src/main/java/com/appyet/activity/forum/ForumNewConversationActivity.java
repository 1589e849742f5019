/*
 * Uses the shared form with recipient, subject and message fields and sends them in that order to
 * start a conversation on the intent's module.
 */
package com.appyet.activity.forum;

import com.saudi.football.Alhilal_News.R;

import app.core.service.ForumService.ActionResult;

/**
 * Starts a conversation with another member.
 */
public class ForumNewConversationActivity extends ForumFormActivity {
    @Override
    public int[] getFieldHints() {
        return new int[]{R.string.recipient, R.string.subject, R.string.message};
    }

    @Override
    public int getSubmitText() {
        return R.string.send;
    }

    @Override
    public ActionResult submit(String[] values) {
        // The indices follow the hint order above, so changing one means changing the other.
        return appContext.forumManager.newConversation(moduleId, values[0], values[1], values[2]);
    }
}
