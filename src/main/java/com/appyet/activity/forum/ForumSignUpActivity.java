/*
 * Registers a member with the name, password and email from three fields, then signs in with the
 * first two through the inherited submit.
 */
package com.appyet.activity.forum;

import com.saudi.football.Alhilal_News.R;

import app.core.service.ForumService.ActionResult;

/**
 * Registers a new member, then signs in as them.
 */
public class ForumSignUpActivity extends ForumSignInActivity {
    @Override
    public int[] getFieldHints() {
        return new int[]{R.string.user_name, R.string.password, R.string.email};
    }

    @Override
    public int getSubmitText() {
        return R.string.sign_up;
    }

    @Override
    public ActionResult submit(String[] values) {
        ActionResult result = appContext.forumManager.signUp(moduleId, values[0], values[1], values[2]);
        // A refused registration returns its own result and message without trying to sign in.
        return result.success ? super.submit(values) : result;
    }
}
